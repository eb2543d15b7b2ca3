package store;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * readFields must read the same fields, in the same order and types, that writeFields wrote.
 */
public interface Storable	
{
	// Called when forced to save
	void writeFields(DataOutputStream os) throws IOException;

	// Called when forced to load
	void readFields(DataInputStream is) throws IOException;
}

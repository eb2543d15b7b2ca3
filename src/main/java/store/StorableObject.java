package store;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Binds one Storable to a single record of a named RecordStore.
 */
public class StorableObject
{	
	private String storeName;
	private int recordID;
	private Storable userdata;
	
	public StorableObject(String s, int id, Storable data)
	{
		storeName = s;
		// An id of 0 makes the first write add a new record and keep the id it gets.
		recordID = id;
		userdata = data;
	}
	
	public String getStoreName()
	{
		return storeName;
	}

	public int getRecordID()
	{
		return recordID;
	}
	
	public Storable getUserData()
	{
		return userdata;
	}
	
	/**
	 * The store must already exist, since it is opened with create set to false; otherwise a
	 * RecordStoreException is thrown.
	 */
	public void readUserDataObject() throws RecordStoreException, IOException
	{
		// An empty record comes back as null and leaves userdata unchanged
		RecordStore rs = RecordStore.openRecordStore(storeName, false);
		byte[] b;
		try {
			b = rs.getRecord(recordID);
		} finally {
			// Closed before parsing, so the store is not held open while readFields runs, and
			// closed too when the record cannot be read.
			rs.closeRecordStore();
		}
		if (b == null)	return;

		ByteArrayInputStream bais = new ByteArrayInputStream(b);
		DataInputStream dis = new DataInputStream(bais);
		userdata.readFields(dis);
		dis.close();
	}		


	public void writeUserDataObject() throws RecordStoreException, IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos); 
		userdata.writeFields(dos);
		byte[] b = baos.toByteArray();
		dos.close();
		
		// Record ID 0 means the record has not been stored yet
		RecordStore rs = null;
		try {
			if (recordID==0)
			{
				rs = RecordStore.openRecordStore(storeName, true);
				// Later writes overwrite this record instead of adding another.
				recordID = rs.addRecord(b, 0, b.length);
			}
			else
			{
				// Not created here, because a record in this store already exists.
				rs = RecordStore.openRecordStore(storeName, false);
				rs.setRecord(recordID, b, 0, b.length);
			}
		} finally {
			// Closed even when the record cannot be added or set.
			if (rs != null)
				rs.closeRecordStore();
		}
	}
 
}

package menu;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * This class just makes life simpler;  not every MIDlet has to be 
 * Quitable, but it comes in handy for developers who are expecting
 * their MIDlet to exit through the PageMgr.
 */
public abstract class QuitableMIDlet extends MIDlet
{
	public void quitApp() throws MIDletStateChangeException
	{
		// If destroyApp throws, notifyDestroyed is not reached and the MIDlet keeps running.
		destroyApp(true);
		notifyDestroyed();
	}
	
}

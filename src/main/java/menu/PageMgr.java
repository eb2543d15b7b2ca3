/*
 * Routes every command from the shown Displayable to the current Page and moves between pages
 * based on the code it returns. showRoot must be called first, since commandAction reads
 * currentPage. LINK asks the page for its linked page and records the current page as that page's
 * previous one; BACK and CANCEL follow that link back, ROOT returns to the root, EXIT quits the
 * MIDlet. showPage registers this manager as listener and starts the page's thread when the page
 * is Runnable.
 */
package menu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The PageMgr class is a CommandListener;  
 * it masks the GUI-level details in place-shifting
 * between Page Contexts (MenuPages, Forms, etc.)  
 * and keeps track of the path back through previous Pages.
 */
public class PageMgr implements CommandListener
{
	//--------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------

	public PageMgr(QuitableMIDlet m)
	{
		midlet = m;
	}		

	//--------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------

	public void showRoot(Page p)
	{
		root = p;
		// With no previous page, Back and Cancel from the root do nothing.
		root.setPrevious(null);
		showPage(root);
	}
	
	private void showPage(Page p)
	{
		currentPage = p;
		Displayable dsp = p.getDisplayable();
		// The listener is set before the Displayable becomes current so its commands arrive here.
		dsp.setCommandListener(this);
		Display.getDisplay(midlet).setCurrent(dsp);
		// Page.start throws if the page's thread is still set, so a Runnable page can only be
		// reshown after its thread has cleared theThread.
		if (p instanceof Runnable)
		{
			p.start();
		}
	}
	
	public void commandAction(Command c, Displayable d)
	{
		int pageAction = currentPage.doCommandAction(c, d);
		switch (pageAction)
		{
			case ROOT:
				showPage(root);
				break;
			
			case BACK:
			case CANCEL:
				// When there is no previous page the screen stays as it is, even though the page
				// has already stopped its work.
				Page p = currentPage.getPrevious();
				if (p != null)
				{
					showPage(p);
				}
				break;
				
			case EXIT:
				try
				{
					midlet.quitApp();
				}
				catch (MIDletStateChangeException e)
				{
					// A failed quit is only printed; the current page stays on screen.
					e.printStackTrace();
				}
				break;
				
			case LINK:
				p = currentPage.getLinkedPage();
				// Previous is reset on every link, so reaching a page by a different path changes
				// where Back leads.
				p.setPrevious(currentPage);
				showPage(p);
				break;
					
			case NONE:
				break;
			default:
				throw new IllegalArgumentException("Unrecognized pageAction in PageMgr: "+
									Integer.toString(pageAction));
		}
	}	

	//--------------------------------------------------------------
	// Members, return values and standard Commands used by Page subclasses
	//--------------------------------------------------------------

	private QuitableMIDlet midlet;
	private Page currentPage = null;
	private Page root;
	
	//  Possible Return values from doCommandAction
	public static final int ROOT   = 1;
	/**
	 * Each code is distinct; any other value returned by a page makes commandAction throw.
	 */
	public static final int BACK   = 2;
	public static final int CANCEL = 3;
	public static final int EXIT   = 4;
	public static final int LINK   = 5;
	public static final int NONE   = 6;
	
	/**
	 * Pages compare commands with ==, so they must attach these shared instances rather than equal
	 * copies.
	 */
	public static final Command BACK_COMMAND = new Command("Back",   Command.BACK,     2);
	public static final Command CANCEL_COMMAND = new Command("Cancel", Command.CANCEL,   1);
	public static final Command EXIT_COMMAND = new Command("Exit",   Command.EXIT,     2);
	public static final Command HELP_COMMAND = new Command("Help",   Command.HELP,     2);
	public static final Command OK_COMMAND = new Command("OK",     Command.OK,       1);
	public static final Command STOP_COMMAND = new Command("Stop",   Command.STOP,     2);
}

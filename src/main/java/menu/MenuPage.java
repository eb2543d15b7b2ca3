/*
 * Presents child Pages as entries of an implicit List and reports the user's choice back to
 * PageMgr. addChild keeps a Vector of pages and the List's entries in the same order, so a
 * selected list index also indexes the page Vector. On a selection, doCommandAction stores the
 * chosen page and returns LINK; PageMgr then calls getLinkedPage to fetch it. getDisplayable is
 * re-run on each showing to set the title and the Exit and Back commands from current state.
 */
package menu;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A MenuPage displays a choice type List 
 * using the items supplied through
 * addChild().  
 */
public class MenuPage extends Page
{
	//--------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------

	public MenuPage(String label,
					String title,
					Image icon,
					boolean hasExit)
	{
		super(label, title, icon);
		this.hasExit = hasExit;
	}	

	public MenuPage(String label, boolean hasExit)
	{
		this(label, null, null, hasExit);
	}	

	public MenuPage(String label)
	{
		this(label, null, null, false);
	}	

	//--------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------

	public synchronized void addChild(Page p)
	{
		// Both appends must happen together; doCommandAction relies on index i of the List naming
		// child element i.
		child.addElement(p);
		template.append(p.getLabel(), p.getIcon());
	}
	
	public synchronized void removeAllChildren()
	{
		// Deleting from the end keeps every lower index valid in both collections; the loop takes
		// its count from the List and assumes the Vector has the same size.
		for (int i=template.size()-1; i>=0; i--)
		{
			child.removeElementAt(i);
			template.delete(i);
		}
	}
	
	public int doCommandAction(Command c, Displayable d)
	{
		int i;
		// Only the List owned by this page is accepted; a Displayable from another page is an
		// error.
		if (d != template)
			throw new IllegalArgumentException("Unknown Displayable received in "+
								getClass().getName());
	
		synchronized(this)
		{
			if (c == List.SELECT_COMMAND)
			{
				int idx = template.getSelectedIndex();
				// getSelectedIndex gives -1 when the List is empty, which yields NONE so PageMgr
				// stays put.
				if (idx >= 0)
				{
					linkedPage = (Page)(child.elementAt(idx));
					run = false;
					i = PageMgr.LINK;
				}
				else
				{
					i = PageMgr.NONE;
				}
			}
			else if (c == PageMgr.BACK_COMMAND)
			{
				run = false;
				i = PageMgr.BACK;
			}
			else if (c == PageMgr.EXIT_COMMAND)
			{
				run = false;
				i = PageMgr.EXIT;
			}
			else if (c == PageMgr.CANCEL_COMMAND)
			{
				// Cancel returns NONE rather than BACK, so PageMgr keeps showing this menu.
				run = false;
				i = PageMgr.NONE;
			}
			else
			{
				throw new IllegalArgumentException("Unknown Command received in "+
									getClass().getName());
			}
		}

		return i;	
	}
	
	public synchronized Page getLinkedPage()
	{
		return linkedPage;
	}


	public synchronized Displayable getDisplayable()
	{
		// A page built as MenuPage("Main") has a null title and shows "Main".
		String t = (getTitle()==null) ? getLabel() : getTitle();
		
		template.setTitle(t);
		
		// Commands are added or removed on every call because the same List is reused and hasExit
		// or the previous page may differ between showings.
		if (hasExit)
		{
			template.addCommand(PageMgr.EXIT_COMMAND);
		}
		else
		{
			template.removeCommand(PageMgr.EXIT_COMMAND);
		}
		// PageMgr sets a previous page on LINK and clears it for the root, so the root menu never
		// offers Back.
		if (getPrevious() != null)
		{
			template.addCommand(PageMgr.BACK_COMMAND);
		}
		else
		{
			template.removeCommand(PageMgr.BACK_COMMAND);
		}
		return template;
	}

	//--------------------------------------------------------------
	// Private and Protected Members
	//--------------------------------------------------------------
			
	protected MenuPageScreen template = new MenuPageScreen(this);
	private Vector child = new Vector();
	private Page linkedPage;
	private boolean hasExit;
	
	
	//--------------------------------------------------------------
	// Subclasses
	//--------------------------------------------------------------
		
	protected static class MenuPageScreen extends List
	{
		MenuPageScreen(MenuPage page)
		{
			// This title is a placeholder that getDisplayable overwrites before the List is shown.
			super("Menu Template", List.IMPLICIT);
		}
	}

}

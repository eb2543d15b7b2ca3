package menu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * This class supports paging of menus, forms, treeNodes, 
 * or any other Screen or Displayable objects.
 * <p>
 * Each concrete subclass provides an implementation of
 * the doCommandAction and getDisplayable methods.
 * 
*/
public abstract class Page
{
	//--------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------

	public Page(String label, String title, Image icon)
	{
		// Only the label is required; getTitle and getIcon may return null.
		if (label == null)
			throw new IllegalArgumentException("null Page label not allowed.");

		this.label = label;
		this.title = title;
		this.icon = icon;
	}
	
	//--------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------
	
	/**
	 * Used by PageMgr to get a Displayable associated with subclass.
	 * Implementations should use the supplied functions getLabel(), 
	 * getTitle(), getIcon() to fill in the text&images.
	 * Even if a particular subclass has a static Displayable set 
	 * header&footer text&images etc. at construction time, beware 
	 * that another subclass might share that Displayable object and
	 * intend to change text&images.
	 */
	public abstract Displayable getDisplayable();

	/**
	 * Receives action events when a command occurs on the 
	 * Displayable returned by getDisplayable.  Subclasses
	 * must implement this since each subclass knows which 
	 * parts of its interface can trigger events and what
	 * appropriate responses are.
	 */
	public abstract int doCommandAction(Command c, Displayable d);

	/**
	 * Default behavior for subclasses that are Runnable objects.
	 * For other subclasses which are event driven, i.e. not 
	 * Runnable, this function should not be called.
	 */
	public synchronized void start()
	{
		// start is only for Runnable subclasses; PageMgr calls it each time such a page is shown.
		if (!(this instanceof Runnable))
			throw new ClassCastException(getClass().getName()+" is not Runnable.");
	
		// run stays true until the thread or a command handler clears it.
		if (run)
			throw new IllegalStateException("Page thread already running.");
			
		// The subclass thread must set theThread back to null when it ends, or the next start on
		// this page fails here.
		if (theThread != null)
			throw new IllegalStateException("Page thread still running.");
				
		// Set before the thread starts, so its first check of run sees true.
		run = true;
		theThread = new Thread((Runnable)this);
		theThread.start();
	}

	/**
	 * Optionally implemented by subclasses such as MenuPage
	 * that need to branch deeper in the Page DAG.
	 */
	public Page getLinkedPage()
	{
		// Only pages that return PageMgr.LINK need to override this.
		throw new IllegalStateException("getLinkedPage() not implemented in "+
						getClass().getName());
	}

	
	//--------------------------------------------------------------
	// Accessor Methods
	//--------------------------------------------------------------
		
	public String getLabel()
	{
		return label;
	}

	public String getTitle()
	{
		return title;
	}

	public Image getIcon()
	{
		return icon;
	}

	public Page getPrevious()
	{
		return previous;
	}

	public void setPrevious(Page p)
	{
		// PageMgr sets this to the linking page on LINK and to null for the root.
		previous = p;
	}

	//--------------------------------------------------------------
	// Private and Protected Members
	//--------------------------------------------------------------
		
	private Page previous = null;
	private String label;
	private String title;
	private Image icon;

	/** Subclasses that are also Runnable should respect run 
	    flags, allowing it to be set to false from outside
	    a safe loop point. */
	protected boolean run = false;
	
	protected Thread theThread = null;

}

package appmain;

import menu.MenuPage;
import menu.PageMgr;
import menu.QuitableMIDlet;

/**
 * 
 *	A simple MIDlet that uses the menu package to create
 *	pages and deliver screens.
 */

public class MidletBeta extends QuitableMIDlet{

	
	/**
	 * Empty until startApp runs. ModuleListPage and ModulePage prefix every module URL they build
	 * with this value.
	 */
	public static String appURL="";
	private PageMgr pager = new PageMgr(this);
	/**
	 * Initialize this MIDlet by building a hierarchy of pages.
	 */
	
	public void startApp() {
		// This must be set before the root page is built, because the module URLs are made from
		// it.
		appURL = this.getAppProperty("Module-App-URL");
		
	    MenuPage root;

	    //The home page, listing the modules fetched from the module list URL
	    root = new ModuleListPage("PocketWeb", this.getAppProperty("Module-List-URL"));

	    // Deliver the root page to the Display that is
	    // associated with this PageMgr.
	    pager.showRoot(root);
	}

	protected void pauseApp()   {}
	protected void destroyApp(boolean unconditional) {}

}

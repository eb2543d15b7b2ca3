package appmain;

import com.alsutton.xmlparser.objectmodel.Node;
import com.alsutton.xmlparser.objectmodel.TreeBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

import menu.MenuPage;
import menu.PageMgr;

import util.StringReader;

/** 
 * 
 * ∞ Menus can have links to pages, either
 * modules or other menus
 * ∞ From here, we link directly
 * 
 */

public class ModuleListPage extends MenuPage implements Runnable {

    public ModuleListPage(String label, String url)  {
        super(label, true);
        System.out.println("HELLO "+url);
        this.urlString = url;
        
    }
    
    /**
     * This thread function is called by starting the
     * thread theThread.  The thread
     * first gets a connection (HttpConnection) and
     * then gets an input stream (InputStream) so that
     * it can read the module list and build the child pages
     * from it.
     * 
     * This thread finishes after calling its
     * method cleanUpForExit, which also makes it okay to interrupt
     * the thread inside this method -- this method sets theThread
     * to null.
     */
    public void run() {
	// Both start as null so that the cleanup calls before they are opened close only what exists.
	HttpConnection    connection    = null;
	InputStream       inputStream   = null;

	// Before each blocking step the run flag is checked. If the page was stopped, nextStep cleans
	// up and the thread ends here.
	if ( ! nextStep("Opening connection", connection, inputStream) )
		return;
	
	try {
	    connection = (HttpConnection) Connector.open(urlString);
	} catch(IOException ioe) {
	    cleanUpForExit(ioe.getMessage(), connection, inputStream);
	    return;
	} 

	
	if ( ! nextStep("Opening input stream", connection, inputStream) )
		return;
	    
	try {
		inputStream = connection.openInputStream();
	} catch(IOException ioe) {
	    cleanUpForExit(ioe.getMessage(), connection, inputStream);
	    return;
	}
	   
	int ch;
	StringBuffer sbuf = new StringBuffer();
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();

	if ( ! nextStep("Reading Data", connection, inputStream) )
		return;

	try {
	    // The bytes are decoded as UTF-8 once they are all read, so multi-byte characters are
	    // reassembled.
	    while ((ch = inputStream.read()) != -1 )
	    	bytes.write(ch);
	    sbuf.append(new String(bytes.toByteArray(), "UTF-8"));
	} catch(IOException ioe) {
	    cleanUpForExit(ioe.getMessage(), connection, inputStream);
	    return;
	}

	// Grab the lock so that the page is not stopped
        // while the contents are being parsed.
        synchronized(this) {
            // A stop that arrived during the read leaves run false, and the downloaded list is
            // then dropped unparsed.
            if (run) {
            	parseContents(sbuf.toString());
            }
        }

        // This is reached whether or not parsing ran, so the stream and connection are closed on
        // this path too.
        cleanUpForExit("Done", connection, inputStream);
    }
    
    
    private void parseContents(String contents)  {
     // doneFlag lets the children be added only once. Later runs of the thread fetch the list but
     // add nothing.
     if(!doneFlag) {
          //<webmodule_list><menu title="c" id="1">c1</menu><webmodule id="2">c2</webmodule></webmodule_list>
          
                  //Fill the children list of this class
          TreeBuilder tb = new TreeBuilder();
          StringReader xmlReader= new StringReader(contents);
          Node xmlModel = null; //this object contains the entire XML "root" , after parsing
          Node moduleNode = null;
          int i=0;
          
          //pass the XML to the TreeBuilder, parsing begins and we get root node
          //that node has a vector that contains children..
          try {
              xmlModel = tb.createTree(xmlReader);
          } catch (Exception e) {
              System.out.println("Exception creating tree:"+e.getMessage());
              // On a parse error xmlModel stays null, so no module pages are added, but the test
              // page below still is.
              ticker.setString("Error Loading XML File");
          }
          
          //note: this not currently prepared for menus, but it is sufficient for mere module lists
          if(xmlModel!=null) {
            for(i=0;i<xmlModel.children.size();i++) {
                //URL for this particular child
                moduleNode = (Node)xmlModel.children.elementAt(i);
                // For example, appURL "base" and id "2" give "base?module_id=2".
                String url = MidletBeta.appURL+"?module_id="+moduleNode.getAttribute("id");
                
                // **add new page to Menu list [ModuleListPage]
                DebugLogger.Debug(moduleNode.getText()+" : "+moduleNode.getAttribute("id"));
                ModulePage newPage = new ModulePage(moduleNode.getText(), url);
                // setModule_id ignores null, so a node without an id leaves the page's empty
                // default.
                newPage.setModule_id(moduleNode.getAttribute("id")); //we need id to make URL at GET
                addChild(newPage);
            }
          }
        
        //TEST DISPLAYS
        {
            ModulePage testNewPage = new ModulePage("XML Test", "http://www.host.example/testscreen.xml");
            testNewPage.setModule_id("ID!");
            addChild(testNewPage);
        }

        // Set even after a failed parse, so a later call never adds the pages a second time.
        doneFlag = true;
    }
    }

    // Executes a synchronized operation under the theThread
    // lock.  Returns true if this page is still running
    // as a result of this operation, false, otherwise.
    private synchronized boolean
    nextStep(String msg,
	     HttpConnection connection, InputStream inputStream)
    {
	System.out.println(msg);
    	// The check runs under the same lock as cleanUpForExit, so a stop cannot slip in between
    	// the check and the ticker update.
    	if ( ! run ) {
    		cleanUpForExit("", connection, inputStream);
    		return false;
    	}
    	ticker.setString(msg);
    	return true;
    }

    // Cleans up this page after the theThread has
    // been called to a stop or natural death.  The
    // connection and inputStream are closed. 
    private synchronized void
    cleanUpForExit(String msg, HttpConnection connection, InputStream inputStream)
    {
        // First of all, if we're moving the page off
        // the screen then we must replace the cancel
        // command with the back command.
        if (run) {
            // Only the first cleanup switches the commands and clears run. Later calls only close
            // what they are given.
            ticker.setString(msg);  // "Done" or exception message

        	// Move the display buttons from the Cancel Command
            // to the Back Command.
            template.removeCommand(PageMgr.CANCEL_COMMAND);
            template.addCommand(PageMgr.BACK_COMMAND);

            run = false;
        }

        try { if(inputStream != null) inputStream.close(); } catch(IOException ignored) {}
        try { if(connection != null)  connection.close(); } catch(IOException ignored) {}

        // Cleared on every exit path, including the stop and error returns.
        theThread = null;
    }

    // Form whose commands are switched from Cancel to Back when loading ends.
    private ActiveMenuPageScreen template = new ActiveMenuPageScreen(this);
    
    private static class ActiveMenuPageScreen extends Form {
    final ModuleListPage owner;
        ActiveMenuPageScreen(ModuleListPage owner)  {
            super("URL Template");
            this.owner = owner;
            append(new StringItem(null, ""));
            
        }

    }

    /**
     * Starts as "Idle". Each nextStep message, then "Done" or the error text, replaces it.
     */
    private Ticker ticker = new Ticker("Idle");
    private   String urlString;
    private boolean doneFlag=false;
}

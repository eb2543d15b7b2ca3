package active;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

import pref.PreferencesDB;

/**
 * The PizzletMIDlet MIDlet fetches the user's emails
 * from the server, using the stored preferences, and
 * lists them by subject so each one can be viewed.
 *
 */
public class PizzletMIDlet extends MIDlet
	implements CommandListener, Runnable
{
    	Display display=null;
    	List menu=null;
    	static final Command exitCommand = new Command( "Exit", Command.STOP, 3 );
    	static final Command backCommand = new Command( "Back", Command.OK, 3 );

	// The URL on which we connect to the server
	String url;

	// The Database in which we store our preferences
	PreferencesDB db = null;

	// Did we have a database error?
	boolean dbConflict = false;

	// The vector to hold all of the inbox emails
	Vector pages;

	public PizzletMIDlet()
	{
		pages = new Vector();

		// The query string is only added after the database opens; if it fails, url stays bare and
		// startApp shows an error instead of connecting.
		url = getAppProperty( "ARG-URL" );
		
		// Open the preferences database, and set up the URL using the parameters
		RecordEnumeration enumeration = null;
		try
		{	
			db = new PreferencesDB( getAppProperty( "ARG-PREF-DB" ), false );
			enumeration = db.enumerate();
		}
		catch( Exception e )
		{
			dbConflict = true;
			return;
		}
			
		// The query begins with '?', so every later parameter is joined with '&'.
		url = url + "?fullresults=true";
		url = url + "&conf_level=5";

		try
		{
			while( enumeration.hasNextElement() )
			{
				String nr = PreferencesDB.parse( new String( enumeration.nextRecord() ) );
				// A record starting with the ARG-0 value carries a timeframe: the rest must be an
				// integer, sent multiplied by 60, so 2 becomes timeframe=120. Any other record is
				// sent as a flag set to true.
				if( !nr.startsWith( getAppProperty( "ARG-0" ) ) )
				{
					url = url + "&" + nr + "=true";
				}
				else
				{
					nr = nr.substring( getAppProperty( "ARG-0" ).length() );
				
					try
					{
						// A non-numeric rest is ignored and adds no timeframe parameter.
						int i = Integer.parseInt( nr );
						url = url + "&timeframe=" + (i*60);
					}
					catch( Exception e )
					{
					
					}
				}
			}
		}
		catch( Exception e )
		{

		}
		
		if( getAppProperty( "Debug-Arg" ).equals( "true" ) )
		{
			url = url + "&debug=test";
		}

	}

	public void startApp()
		throws MIDletStateChangeException
    	{
        	display = Display.getDisplay(this);
	
		if( dbConflict )
		{
			error( "You must set your preferences first" );
			return;
		}
		
        	menu = new List("Pizlet Message Sys",List.IMPLICIT);
        	mainMenu();
        	menu.addCommand(exitCommand);
        	menu.setCommandListener(this);

		// run() is called directly, not on a new Thread, so startApp returns only after the fetch
		// and parse finish.
		run();
    	}

    	public void pauseApp()
	{
		// startApp rebuilds display and menu, so they can be dropped while paused.
		display = null;
		menu = null;
		try
		{
			db.close();
			db = null;
		}
		catch( Exception e ) { }

	}

    	public void destroyApp(boolean unconditional)
	{
		if( db != null )
		{
			try
			{
				db.close();
			}
			catch( RecordStoreException rse )
			{

			}
		}

    		notifyDestroyed();
    	}
 
    	void mainMenu() 
	{
        	display.setCurrent(menu);
    	}

    	public void commandAction(Command c, Displayable d) 
	{
        	String label = c.getLabel();
        	if (label.equals("Exit")) 
	        {
            		destroyApp(true);
        	}
        	else if (label.equals("Back")) 
		{
            		mainMenu();
        	}
		else if( display.getCurrent().equals( menu ) )
		{
			int selected = ((List)display.getCurrent()).getSelectedIndex();

			String subject = menu.getString( selected );

			// Matching is by subject text, and menu entries and EmailBox subjects hold the same
			// truncated string. The loop does not stop at a match, so when subjects repeat, the
			// last match is shown.
			for( int i = 0; i < pages.size(); i++ )
			{
				String pageSubject = ((EmailBox)pages.elementAt( i )).getSubject();
				if( pageSubject.equals( subject ) )
				{
					display.setCurrent((EmailBox)pages.elementAt(i));
				}
			}
		}	
    	}

	void error( String msg )
	{
		ErrorPage err = new ErrorPage( this, msg );
		display.setCurrent( err );
	}

	public void run()
	{
		HttpConnection connection = null; 
    		InputStream stream = null;
	
		// Initialize connection with server at URL
		try
		{
    			connection = (HttpConnection)Connector.open( url );
		}
		catch( IOException e )
		{
			error( "Connection could not be established." );
			return;
		}
		
		// Initialize input stream with URL stream
		try
		{
			stream = connection.openInputStream();
		}
		catch( IOException e )
		{
			try { connection.close(); } catch( IOException ioe ) { }
			error( "Unable to open input stream." );
			return;
		}
		
		// Read the whole response from the server
		StringBuffer sbuf = new StringBuffer();
		try
    		{
			int read;

	        	// Each byte becomes one char; no character encoding is decoded.
	        	while( (read = stream.read()) != -1 )
	        	{
				sbuf.append( (char)read );
	        	}
		}
    		catch( IOException e )
    		{
			error( "Error reading stream." );
			return;
    		}
		finally
		{
			// The whole response has been read, or reading failed; either way the stream and
			// connection are done with.
			try { stream.close(); connection.close(); } catch( IOException e ) { }
		}
    		
		// Convert back to a string
		String str = new String( sbuf );

		// Empty response
		if( str.length() < 1 )
		{
			error( "Server error." );
			return;
		}
	
	
		// Parse the string representation of the XML
		MIDletXMLParser xmlp = null;
		try
		{
			xmlp = new MIDletXMLParser( str );
		}
		catch( StringIndexOutOfBoundsException sioobe )
		{
			error( "The Pizzlet Server is down." );
			return;	
		}
		
		// Set up the different EmailBoxes for each parsed email
		while( xmlp.hasNext() )
		{
			String subject = xmlp.curSubject();
			// A subject of 16 or more characters keeps its first 14; one of 15 or fewer is kept
			// whole. The same string is used as the list entry, the page title and the key matched
			// in commandAction.
			if( subject.length() > 15 )
				subject = subject.substring( 0, 14 );
			EmailBox newPage = new EmailBox( this, subject, xmlp.curText() );
			menu.append( subject, null );
			pages.addElement( newPage );
			xmlp.next();
	    	}
	}
   
	/**
	 * One Form per parsed email, with its Back command returning to the shared menu.
	 */
	protected static class EmailBox extends Form
		implements CommandListener
	{
		String subject;
		private final PizzletMIDlet outer;

		public EmailBox( PizzletMIDlet outer, String title, String text )
		{
			super( title );
			this.outer = outer;
			append( text );
			subject = title;
			addCommand( backCommand );
			setCommandListener( this );
		}
	
		public String getSubject()
		{
			return subject;
		}
		
		/*
		 * Command actions here
		 */
		public void commandAction( Command c, Displayable d )
		{
			String label = c.getLabel();
			if( label.equals( "Exit" ) )
			{
				outer.destroyApp(true);
			}
			else if( label.equals( "Back" ) )
			{
				outer.display.setCurrent( outer.menu );
			}
		}
	}
		
	/**
	 * The ErrorPage is for errors that occured in
	 * retrieval.
	 */
	protected static class ErrorPage extends Form
		implements CommandListener
	{
		PizzletMIDlet mid;

		public ErrorPage( PizzletMIDlet midlet, String msg )
		{
			super( "ERROR" );
			append( msg );
			this.setCommandListener( this );
			addCommand( new Command( "Exit", Command.STOP, 3 ) );
			// The Exit command is handled through mid, which is set only after the form is built.
			mid = midlet;
		}
		
		/*
		 * Command actions for the error page
		 */
		public void commandAction( Command c, Displayable d )
		{
			String label = c.getLabel();
			if( label.equals( "Exit" ) )
			{
				mid.destroyApp(true);
			}
		}
	}
}

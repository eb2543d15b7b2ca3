package passive;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

import pref.PreferencesDB;

/**
 * The PassivePizzletMIDlet asks the server at regular
 * intervals whether there is new email, and if so plays
 * a sound and shows a pizza picture.
 *
 */
public class PassivePizzletMIDlet extends MIDlet
	implements CommandListener
{
	/**
	 * 60 000 ms, to turn the minute-based timeframe into a timer period.
	 */
	static final int msInMinute = 1000 * 60;
	
    	Display display=null;
    	Form menu=null;
	Timer clock = null;
    	static final Command exitCommand = new Command( "Exit", Command.STOP, 3 );
	static final Command clearCommand = new Command( "Clear", Command.OK, 3 );

	Image pizza;

	// Polling interval in minutes, also sent to the server as the timeframe
	int timeframe;

	// The URL on which we connect to the server
	String url;

	// The Database in which we store our preferences
	PreferencesDB db = null;

	// Did we have a database error?
	boolean dbConflict = false;

	// The pizza image id number, if it exists, -1 means don't worry about it
	int pizzaImageID = -1;
	
	public PassivePizzletMIDlet()
	{
		try
		{
			// If the image cannot be loaded, pizza stays null.
			pizza = Image.createImage( getAppProperty("Image-Pizza") );
		}
		catch( IOException ioe )
		{
		}

		url = getAppProperty( "ARG-URL" );
		
		// Open the preferences database, and set up the URL using the parameters
		RecordEnumeration enumeration = null;
		try
		{	
			db = new PreferencesDB( getAppProperty( "ARG-PREF-DB" ), false );
			enumeration = db.enumerate();
		}
		catch( RecordStoreException rsee )
		{
			dbConflict = true;
			return;
		}
			
		// fullresults=false asks the server only whether there is mail, answered as true or false
		// in the response.
		url = url + "?fullresults=false";
		url = url + "&conf_level=3";

		try
		{
			while( enumeration.hasNextElement() )
			{
				String nr = PreferencesDB.parse( new String( enumeration.nextRecord() ) );
				// Timeframe records are skipped here; the interval comes only from
				// ARG-DEFAULT-TIMEFRAME.
				if( !nr.startsWith( getAppProperty( "ARG-0" ) ) )
					url = url + "&" + nr + "=true";
			}
		}
		catch( Exception e )
		{

		}
		
		// Must be an integer number of minutes, or parseInt throws.
		timeframe = Integer.parseInt(getAppProperty("ARG-DEFAULT-TIMEFRAME"));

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

        	menu = new Form("PassivePizlet");
		// The new form holds no pizza, even if the one dropped at pauseApp did.
		pizzaImageID = -1;
        	menu.addCommand(exitCommand);
		menu.addCommand(clearCommand);
        	menu.setCommandListener(this);
        	mainMenu();

		clock = new Timer();
		// First ping after 10 ms, then every timeframe minutes: 5 gives 300 000 ms. The period is
		// fixed here, so later changes to timeframe only alter the query parameter.
		clock.scheduleAtFixedRate( new PingTimerTask(this), 10, (timeframe * msInMinute) );
    	}

    	/**
    	 * Cancelling the timer stops polling while paused; startApp creates a new Timer.
    	 */
    	public void pauseApp()
	{
		display = null;
		menu = null;
		if( clock != null )
			clock.cancel();
		clock = null;
		try
		{
			db.close();
			db = null;
		}
		catch( Exception e ) { }
	}

    	public void destroyApp(boolean unconditional)
	{
		if( clock != null )
		{
			clock.cancel();
		}
		clock = null;
		try
		{
			if( db != null )
				db.close();
		}
		catch( Exception e )
		{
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
		else if( label.equals( "Clear" ) )
		{
			// Index returned by append; -1 means no picture is on the form.
			if( pizzaImageID != -1 )
			{
				menu.delete( pizzaImageID );
				pizzaImageID = -1;
			}
		}
    	}

	/**
	 * The PingTimerTask's function is to ask the server that feeds
	 * us our emails if there are any messages.  If there is at least
	 * one message and we don't have a pizza picture already on the 
	 * screen, then display a pizza.
	 */
	protected static class PingTimerTask extends TimerTask
	{
		private final PassivePizzletMIDlet outer;
	
		// Set on the extra ping that a failed ping schedules, so that its own failure schedules none.
		boolean retry = false;

		protected PingTimerTask( PassivePizzletMIDlet outer )
		{
			this.outer = outer;
		}

		/**
		 * Schedules one extra ping after 500 ms on the polling Timer, which pauseApp and
		 * destroyApp cancel; an extra ping schedules no further one.
		 */
		private void retry()
		{
			if( !retry && outer.clock != null )
			{
				PingTimerTask backup = new PingTimerTask( outer );
				backup.retry = true;
				outer.clock.schedule( backup, 500 );
			}
		}
        
		public void run()
		{
			HttpConnection connection = null;
            		InputStream stream = null;
					
			// Negotiate connection with server defined in App Properties titled ARG-URL
			System.out.println( outer.timeframe );
	 	   	try
			{
				connection = (HttpConnection)Connector.open( outer.url + "&timeframe=" + outer.timeframe );
   			}
			catch( IOException e )
			{
				System.out.println( "This connection is not available right now." );
				// On failure the timeframe grows by 2, say from 5 to 7, and one extra ping runs
				// after 500 ms on the polling Timer; the regular schedule keeps running as well.
				outer.timeframe = outer.timeframe + 2;
				retry();
				return;
   			}

		    	try
			{
				stream = connection.openInputStream();
   			}
			catch( IOException e )
			{
				System.out.println( "Unable to open input stream" );
				try { connection.close(); } catch( IOException ioe ) { }
				outer.timeframe = outer.timeframe + 2;
				retry();
				return;
   			}
		        
			// Read the response, dropping spaces, newlines, tabs and quotes
			StringBuffer sbuf = new StringBuffer();
	        	int read;
			try
			{
				while( (read=stream.read()) != -1 )
				{
			    		// Dropping spaces, newlines, tabs and quotes lets a padded or quoted
			    		// answer compare equal to the bare tags and value.
			    		if( (char)read != ' ' && (char)read != '\n' && (char)read != '\t' &&
						(char)read != '\"' )
						sbuf.append( (char)read );
				}
			}
			catch( IOException e )
			{
				System.out.println( "Error reading stream" );
				outer.timeframe = outer.timeframe + 2;
				retry();
				return;
			}
			finally
			{
				// The whole answer has been read, or reading failed; either way the stream and
				// connection are done with.
				try { stream.close(); connection.close(); } catch( IOException e ) { }
			}

	        	String str = new String( sbuf );
			
			// Set the newEmail boolean to the existence of an email
			// in the inbox according to the server
			boolean newEmail = false;
			if( str.startsWith( "<response>" ) && str.endsWith( "</response>" ) )
			{
		    		// For <response>TRUE</response>, 25 characters long, this is substring(10,
		    		// 14), giving TRUE; the comparison then ignores case.
		    		String fromPage = str.substring( "<response>".length(), 
							str.length()  - "</response>".length() );
	        	
		    		if( fromPage.toUpperCase().equals( "TRUE" ) )
		    		{
					newEmail = true;
		    		}
			}
			else
			{
				// Any answer not wrapped in response tags stops polling for good and shows the
				// error page.
				if( outer.clock != null )
					outer.clock.cancel();
				outer.clock = null;
				outer.error( "The Pizzlet Server is currently down" );
			}
			
			if( newEmail )
			{
				// play sound because user isn't paying attention to screen
				AlertType.INFO.playSound( outer.display );
				// Only an empty form gets the picture, so repeated positive pings add at most one;
				// Clear empties it again. Without a pizza image there is only the sound.
				if( outer.menu.size() == 0 && outer.pizza != null )
				{
				        outer.pizzaImageID = outer.menu.append(outer.pizza);
				    }
			}
		}
	}

	void error( String msg )
	{
		ErrorPage err = new ErrorPage( this, msg );
		display.setCurrent( err );
	}

	/**
	 * The ErrorPage is for errors that occured in
	 * retrieval.
	 */
	protected static class ErrorPage extends Form
		implements CommandListener
	{
		PassivePizzletMIDlet mid;

		public ErrorPage( PassivePizzletMIDlet midlet, String msg )
		{
			super( "ERROR" );
			append( msg );
			this.setCommandListener( this );
			addCommand( new Command( "Exit", Command.STOP, 3 ) );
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

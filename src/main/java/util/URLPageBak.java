/*
 * Downloads a URL on a thread of its own and shows the bytes as text in one StringItem, with
 * progress in a Ticker. PageMgr starts that thread because the page is Runnable; run opens the
 * connection, opens the stream, reads, and then fills the item. Before each step nextStep checks
 * the shared run flag, which doCommandAction clears on Back or Cancel, so a cancel takes effect at
 * the next step. cleanUpForExit closes what was opened and clears theThread so the page can be
 * started again. The run flag, ticker and form are shared with the UI thread and touched under
 * this page's lock.
 */
package util;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

import menu.Page;
import menu.PageMgr;

/**
 * Fetches the bytes located by the url on its own thread and
 * shows them as plain text in a single StringItem, without
 * interpreting the content MIME type.  Progress is shown in a Ticker.
 */
public class URLPageBak extends Page implements Runnable
{
	//--------------------------------------------------------------
	// Constructors
	//--------------------------------------------------------------

	
	public URLPageBak(String label, String title, Image icon, String url)
	{
		super(label, title, icon);
		// A missing URL is rejected here rather than later on the fetch thread.
		if (url == null)
			throw new NullPointerException("URL must be supplied to "+
						getClass().getName());
		urlString = url;
	}	

	public URLPageBak(String label, String url)
	{
		this(label, null, null, url);
	}	
	
		
	//--------------------------------------------------------------
	// Methods
	//--------------------------------------------------------------

	
	public synchronized Displayable getDisplayable()
	{
		// The same Form and Ticker are reused, so each showing resets them to a fresh state.
		ticker.setString("Started");
		template.setTicker(ticker);
		template.setTitle(getLabel());
		((StringItem)template.get(0)).setText("-----");
		
		// Only Cancel is offered while loading; cleanUpForExit swaps it for Back when the fetch
		// ends.
		template.removeCommand(PageMgr.BACK_COMMAND);
		template.addCommand(PageMgr.CANCEL_COMMAND);
	
		return template;
	}

	
	public void run()
	{
		// These stay null until opened, and cleanUpForExit skips null resources.
		HttpConnection conn = null;
		InputStream stream = null;
		
		// 1. Open the HttpConnection
		if (!nextStep("Opening connection", conn, stream))
			return;
		
		try
		{
			conn = (HttpConnection)Connector.open(urlString);
		}
		catch (IOException e)
		{
			cleanUpForExit(e.getMessage(), conn, stream);
			return;
		}
		
		// 2. Open the InputStream
		if (!nextStep("Opening input stream", conn, stream))
			return;
		try
		{
			stream = conn.openInputStream();
		}
		catch (IOException e)
		{
			cleanUpForExit(e.getMessage(), conn, stream);
			return;
		}
		
		// 3. Read the contents into String
		StringBuffer sbuf = new StringBuffer();
		// Cancellation is only seen between steps; a read already in progress continues to end of
		// stream.
		if (!nextStep("Reading Data", conn, stream))
			return;

		try
		{
			int ch;
			// Each byte becomes one char with the same value 0 to 255, so byte 0x41 appends 'A'
			// with no charset decoding.
			while ( (ch = stream.read()) != -1 )
			{
				sbuf.append((char)ch);
			}
		}
		catch (IOException e)
		{
			cleanUpForExit(e.getMessage(), conn, stream);
			return;
		}

		// 4. Send the String to the StringItem
		synchronized(this)
		{
			// If the user cancelled during reading, the text is discarded.
			if (run)
			{
				((StringItem)template.get(0)).setText(sbuf.toString());
			}
		}
		// "Done" reaches the Ticker only if run is still true here.
		cleanUpForExit("Done", conn, stream);
	}


	/**
	 * Updates the Ticker text only after synchronizing on this Page
	 * and checking that the Thread should continue running.
	 */
	private synchronized boolean nextStep(String message, HttpConnection conn, InputStream stream)
	{
		// After a cancel run is already false, so this cleanup changes no text or commands and
		// only closes resources.
		if (!run)
		{
			cleanUpForExit("", conn, stream);
			return false;
		}
		else
		{
			ticker.setString(message);
			return true;
		}
	}
	
	
	private synchronized void cleanUpForExit(String message, HttpConnection conn, InputStream stream)
	{
		// This branch runs when the fetch ends by itself or by an error; a user cancel leaves the
		// commands as PageMgr left them.
		if (run)
		{
			ticker.setString(message);
			template.removeCommand(PageMgr.CANCEL_COMMAND);
			template.addCommand(PageMgr.BACK_COMMAND);
			run = false;
		}
		
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException e) {}
		
		try
		{		
			if (conn != null)
			{
				conn.close();
			}
		}
		catch (IOException e) {	}
		
		// Without this, the next Page.start would throw because theThread is still set.
		theThread = null;
	}


	public int doCommandAction(Command c, Displayable d)
	{
		int i;
		if (d != template)
			throw new IllegalArgumentException("Unknown Displayable received in "+
								getClass().getName());
	
		synchronized(this)
		{
			if (c == PageMgr.BACK_COMMAND)
			{	
				run = false;
				i = PageMgr.BACK;
			}
			else if (c == PageMgr.CANCEL_COMMAND)
			{
				run = false;
				// Cancel also maps to BACK so PageMgr returns to the previous page; the thread
				// stops at its next check.
				i = PageMgr.BACK;
			}
			else
			{
				throw new IllegalArgumentException("Unknown Command received in "+
									getClass().getName());
			}
		}
		return i;
	}
	

	//--------------------------------------------------------------
	// Private and Protected Members
	//--------------------------------------------------------------

	private URLPageScreen template = new URLPageScreen(this);
	private Ticker ticker = new Ticker("Idle");
	private String urlString;
		
	/**
	 * The single StringItem at index 0 is the one getDisplayable and run cast and update.
	 */
	private static class URLPageScreen extends Form
	{
		URLPageScreen(URLPageBak bak)
		{
			super("URL Template");
			append(new StringItem(null, ""));
		}
	}
		
}

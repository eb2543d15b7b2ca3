package active;

import java.util.Vector;

/**
 * The MIDletXMLParser starts with an unprocessed string
 * and extracts the email data that is sent surrounded
 * by XML tags.  If the structure of the XML document
 * is not as defined by Pizlet, parsing stops and keeps
 * what has been read in successfully so far; some
 * malformed input throws a StringIndexOutOfBoundsException.
 */
public class MIDletXMLParser
{
	Vector emails;
	/**
	 * Index of the current email; it is valid only while below emails.size().
	 */
	int cur;
	
	static final String responseStartTag = "<response>";
	static final String responseEndTag = "</response>";
	static final String emailStartTag = "<email subject=\"";
	static final String emailEndTag = "</email>";
		    
	public MIDletXMLParser( String response )
	{ 
		emails = new Vector();
		cur = 0;
		parse( response ); 
	}
			
	private void parse( String response )
	{
		// If the response has no start tag, indexOf gives -1 and substring(-1) throws
		// StringIndexOutOfBoundsException, which the caller reports as the server being down.
		String unparsed = response.substring( response.indexOf( responseStartTag ) );
		if( !unparsed.startsWith( responseStartTag ) )
			return;

		unparsed = unparsed.substring( responseStartTag.length() );
		// Skips any text between the response tag and the next tag, so the loop always begins at a
		// '<'.
		unparsed = unparsed.substring( unparsed.indexOf( '<' ) );

		while( !unparsed.startsWith( responseEndTag ) )
		{
			if( !unparsed.startsWith( emailStartTag ) )
				return;

			// start processing this email
			unparsed = unparsed.substring( emailStartTag.length() );
			int end = unparsed.indexOf( "\">" );
			String sub = unparsed.substring( 0, end );

			// found the subject, now make sure that the document is 
			// valid XML so far, and continue parsing the body
			unparsed = unparsed.substring( end + 2 );
			unparsed = unparsed.substring( unparsed.indexOf( '\"' ) );
			String text = unparsed.substring( 0, unparsed.indexOf( emailEndTag ) );
			// The body must sit in quotes: the first character and everything from the last quote
			// on are dropped, so "hi" followed by a newline yields hi.
			text = text.substring( 1, text.lastIndexOf( '\"' ) );			

			unparsed = unparsed.substring( unparsed.indexOf( emailEndTag ) + emailEndTag.length() );		
			// Leaves unparsed at the next email tag or at the end tag that stops the loop.
			unparsed = unparsed.substring( unparsed.indexOf( '<' ) );
			
			emails.addElement( new Email( sub, text ) );
		}	
	}
	
	/**
	 * Restart the iteration on the parsed emails
	 */
	public void restart()
	{
		cur = 0;
	}
	
	/**
	 * Get the body of the current email
	 */
	public String curText()
	{
		if( cur < emails.size() )
			return ((Email)emails.elementAt( cur )).getText();
		
		return null;
	}

	/**
	 * Get the subject of the current email
	 */
	public String curSubject()
	{
		if( cur < emails.size() )
			return ((Email)emails.elementAt( cur )).getSubject();
		
		return null;
	}
		
	/**
	 * Skip to the next email.  Assumes hasNext() at
	 * current point..
	 */
	public void next()
	{
		cur++;
	}
	
	/**
	 * Are there more emails to look at?
	 */
	public boolean hasNext()
	{
		return cur < emails.size();
	}
	
	class Email
	{
		String subject;
		String text;
	
		public Email( String subject, String text )
		{
			this.subject = subject;
			this.text = text;
		}
	
		public String getSubject()
		{
			return subject;
		}
	
		public String getText()
		{
			return text;
		}
	}
}

package appmain;

import com.alsutton.xmlparser.objectmodel.Node;
import com.alsutton.xmlparser.objectmodel.TreeBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import util.StringReader;

/**
 * A Form rebuilt from module XML. Input widgets are kept by their id in inputResponse, so
 * buildSubmitURL can read their values later.
 */
public class ModulePageScreen extends Form {
	//priority of the next command added; you wouldn't press command Integer.MAX_VALUE times...
	private int commandCounter= Integer.MAX_VALUE;

	//each object that requires the input of the user must be added to this table
	//so that its value is known, and can be made into a progammatic URL
	private Hashtable inputResponse;
	
	/**
	 * Maps a ChoiceGroup id to a Vector of choiceitem ids, in the same order as the ChoiceGroup
	 * entries.
	 */
	private Hashtable choices;
	
	//XML
	
	private Hashtable attributes;//temporary hack
	
	/**
	 * Empty until setXML is called. buildScreen parses whatever is here.
	 */
	private String xmlContents; //raw contents
	
	private String module_id="";

	/**
	 * The Continue and button commands of the last build, removed when the screen is rebuilt.
	 */
	private Vector buttons = new Vector();

	public ModulePageScreen(String module_id) {
		super("Loading");
		
		// buildScreen overwrites this with the root's id attribute unless that is null.
		this.module_id=module_id;
		
		attributes= new Hashtable();
		inputResponse= new Hashtable();
		choices = new Hashtable();
		
		xmlContents="";
	}

	public ModulePageScreen() {
		this("");
	}

	//keep a reference to the xml so we can draw the screen when the user is ready
	public void setXML(String xml) {
		xmlContents=xml;
	}
	
	public String buildSubmitURL() {
		String url="";
		
		Object key;

		Enumeration keys = attributes.keys();
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			url=url+"_"+key+"="+urlEncode((String)attributes.get(key))+"&"; //must prepend an underscore to all these, else conflicts
			//with ID and user input.
		}
		
		keys = inputResponse.keys();
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			Object value = inputResponse.get(key);
			String inputValue = "";
			if(value instanceof TextField) {
				TextField textField =(TextField)value;
				inputValue=textField.getString();
			}
			else if(value instanceof DateField) {
				//if they don't enter a date, the Date is null and getTime would cause
				// a NullPointerException
				DateField dateField =(DateField)value;
				if(dateField!=null&&dateField.getDate()!=null) {
					// getTime is milliseconds since the epoch, sent as decimal text.
					inputValue=dateField.getDate().getTime()+""; //toString the long
				}
				
			}
			else if(value instanceof ChoiceGroup) {
				ChoiceGroup choiceGroup=(ChoiceGroup)value;
				if(choiceGroup!=null) {
					int selected = choiceGroup.getSelectedIndex();
					Vector choicesForCG = (Vector)choices.get(key);
					// The selected index picks the choiceitem id at the same position, because
					// choiceStrings was filled in ChoiceGroup order. An empty ChoiceGroup has no
					// selection (-1) and sends an empty value.
					if(selected!=-1)
						inputValue=choicesForCG.elementAt(selected)+"";
				}
			}
			else {
//				empty string has no checks
			}
			
			// Every input key is sent even when its value is empty, e.g. "@date=" for an unset
			// DateField.
			url=url+"@"+key+"="+urlEncode(inputValue)+"&"; //the new @s denote input
		}
		
		// With no attributes and no inputs, the result is "".
		if(url.endsWith("&")) //trim off ampersand
			url=url.substring(0,url.length()-1);
		
		DebugLogger.Log(0, "Sending URL:"+url); //just to monitor what's going on
		
		return url;
	}
	//end submitting

	/** Percent-encodes the UTF-8 bytes of a value, so "&", "=" and spaces cannot break the query. */
	private static String urlEncode(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) != -1)
				encoded.append((char) b);
			else
				encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
		}
		return encoded.toString();
	}
	
	/** call this to build the screen*/
	public void buildScreen() {						//this works, although not highly dynamic, for our purposes
      // The Form and its input tables are emptied first, so a rebuild neither duplicates its items
      // or commands nor submits the fields of the previous page.
      int i=0; //iteration
      
      //remove old elements
      while(this.size()>0)
      	this.delete(0);
      for(i=0;i<buttons.size();i++)
      	removeCommand((Command)buttons.elementAt(i));
      buttons.removeAllElements();
      inputResponse.clear();
      choices.clear();
      
      DebugLogger.Log(0, xmlContents);
   
      //build an XML tree from the contents given by thread
      TreeBuilder tb = new TreeBuilder();
      StringReader xmlReader= new StringReader(xmlContents);
      Node xmlModel = null; //this object contains the entire XML "root" , after parsing
      Node moduleNode = null;
      
      try {
          xmlModel = tb.createTree(xmlReader);
      } catch (Exception e) {
          DebugLogger.Log(4,"Exception creating tree:"+e.getMessage());
          // Parse failures become a RuntimeException carrying the full XML contents.
          throw new RuntimeException("Error Creating Tree! contents:"+xmlContents);
      }
      if(xmlModel!=null) {
      	
        setTitle(xmlModel.getAttribute("title"));
        // A null id is ignored, so the previous id stays.
        setModule_id(xmlModel.getAttribute("id"));
        
        // attributes now refers to the root node's table. Its entries are what buildSubmitURL
        // sends with the "_" prefix.
        this.attributes=xmlModel.attributes;
        
        // Continue always takes the current counter value, which starts at Integer.MAX_VALUE. Each
        // later command gets one less.
        addButton("Continue");
       
        //loop through children, create appropriate widget as Screen element
        int childrensize = xmlModel.children.size(); 
		for (i = 0; i < childrensize; i++) {
			
			moduleNode = (Node) xmlModel.children.elementAt(i);			
			DebugLogger.Log(1, "processing node:"+moduleNode.getName()+" iteration:"+i+" childrensize:"+childrensize);
			processNode(moduleNode); //continue processing nodes...
			
		}//end for-loop
      }//end not null
	}

	
    //depending on the tag, create the appropriate "control". this is the
	//driver function to process the other 
	private void processNode(Node n) {
		// Tag names match case-insensitively. A null or unknown name falls to default and adds
		// nothing.
		int tagSelected = getTagConstant(n.getName());
		switch (tagSelected) {
		case TAG_BUTTON:
			processButton(n);
			break;
		case TAG_CHECKBOX:
			processCheckBox(n);
			break;
		case TAG_CHOICEGROUP:
			proccessChoiceGroup(n);
			break;
		case TAG_DATE:
			processDate(n);
			break;
		case TAG_IMAGE:
			processImage(n);
			break;
		case TAG_TEXTBOX:
			processTextbox(n);
			break;
		case TAG_MENU:
			processMenu(n);
			break;
		case TAG_STATIC:
			processStatic(n);
			break;
		case TAG_TICKER:
			processTicker(n);
			break;
		default:
			//unknown or missing tag names are only logged
			DebugLogger.Debug("Unknown tag");
		}//end switch***
	}

	private void processStatic(Node n) {
		DebugLogger.Log(0, "processStatic");
		String label = n.getAttribute("label");
		String text = n.getText();
		// A line break after the label is added only when there are both a label and text.
		if(label!=null&&text.length()>0) //a little space
			label+="\n";
		append(new StringItem(label,text));
	}
	private void processTicker(Node n) {
		DebugLogger.Log(0, "processTicker");
		setTicker(new Ticker(n.getText()));
	}
	private void processImage(Node n) {
		DebugLogger.Log(0, "processImage");
		HttpConnection conn=null;
		InputStream stream=null;
		// 256 is only the starting capacity. The buffer grows with the image.
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream(256);
		byte[] imageData;
		int imageSize=-1;
		
		//label and whatnot to display
		String label = n.getAttribute("label");
		String imgURL =n.getText(); //img url is contained inside tag
		//content of the alt attribute
		String altText = n.getAttribute("alt");
		Image img=null;
		
		int data;
		try {
			conn = (HttpConnection) Connector.open(imgURL);
			stream = conn.openInputStream();
			
			//read in data
			while((data= stream.read())!=-1) {
				bytestream.write(data);
			}
			//create image from file on net connection
			imageData=bytestream.toByteArray();
			imageSize=bytestream.size();
			DebugLogger.Log(0, "Read " + imageSize + " bytes of image");
			// createImage throws IllegalArgumentException on data it cannot decode, which is
			// caught below.
			img = Image.createImage(imageData, 0, imageSize);
		}
		catch(IOException ioe) {
			DebugLogger.Log(3, "Could not load image:"+imgURL);
			ioe.printStackTrace();
			// On failure the alt text is shown in the image's place. The finally block still
			// closes the stream and connection.
			this.append(new StringItem("<Bad Image>\n",altText));
			// don't throw anything
			return;
		}
		catch ( IllegalArgumentException iae)
		{
			DebugLogger.Log(3, "Could not load image: "+imgURL);
			DebugLogger.Log(3, "Possibly the image was the wrong format, or corrupted");
			iae.printStackTrace();
			this.append(new StringItem("<Bad Image>\n",altText));
			return;
		}
		finally
		{
			// Runs on success and on both early returns.
			try
			{
				// close the stream and the connection
				if (stream != null)
					stream.close();
				if (conn != null)
					conn.close();
			}
			catch ( IOException ioe )
			{
				ioe.printStackTrace();
			}
		}
		
		ImageItem imageItem = new ImageItem(label,img,ImageItem.LAYOUT_CENTER ,altText);
		
		append(imageItem); 
	}

	/**Adds a command for the button
	 * @param n
	 */
	private void processButton(Node n) {
			DebugLogger.Log(0, "processButton");
			String label=n.getAttribute("label");//button text
			String id=n.getAttribute("id");

			//if label is empty, probably an ok button, otherwise give it the
			//id as its name.
			
			if(label==null||"".equals(label))
				if(id==null||"".equals(id))
					label="Continue"; //just an ok button
				else
					label=id; //by convention
			// Buttons become commands, not form items. A missing or empty label falls back to the
			// id, then to "Continue".
			addButton(label);
	}

	private void addButton(String label) {
		Command command = new Command(label,Command.SCREEN, commandCounter--);
		buttons.addElement(command);
		addCommand(command);
	}

	/**
	 * process textbox here
	 * @param n
	 */
	private void processTextbox(Node n) {
		DebugLogger.Log(0, "processTextbox");
		String id = n.getAttribute("id");
		// the default value is the text contained in the tag
		String defaultText = n.getText();
		String label=n.getAttribute("label");
		// maximum size of the text
		String size=n.getAttribute("size");
		
		// Used when size is missing or not a number. Integer.parseInt throws NumberFormatException
		// for null as well.
		int maxSize=25;
		try
		{
			maxSize=Integer.parseInt(size);
		}
		catch (Exception ex)
		{
			// just leave it
			maxSize=25;
		}
		
		// any text is allowed
		int constraints = TextField.ANY;
		
		
		
		
		// The TextField constructor throws IllegalArgumentException if defaultText is longer than
		// maxSize, so a longer default text raises the limit to its length.
		if(defaultText.length()>maxSize)
			maxSize=defaultText.length();
		TextField textbox = new TextField(label,defaultText,maxSize, constraints);
		//so we can pull it out later when submitting URL; a field without an id is not sent
		if(id!=null)
			inputResponse.put(id, textbox);
		//add to visual screen
		append(textbox);
		
	}
	
	/**
	 * Menus only show a placeholder here
	 * @param n
	 */
	private void processMenu(Node n) {
		DebugLogger.Log(0, "processMenu");
		//TODO add back button command
		//draw a message on screen
		append(new StringItem("","<Menu>\n"));
	}
	/**
	 * Date boxes can have ID, label data "date". how do we do that?!
	 * @param n
	 */
	private void processDate(Node n) {
		DebugLogger.Log(0, "processDate");
		String id=n.getAttribute("id");
		String label=n.getAttribute("label");
		DateField dateField = new DateField(label, DateField.DATE);
		// A repeated id replaces the earlier entry here, but both fields stay on the Form. A field
		// without an id is not sent.
		if(id!=null)
			inputResponse.put(id,dateField);
		// don't need to save the date (last used for initialization)
		// it comes with the Displayable+Form
		append(dateField);
	}
	
	/**
	 * Checkboxes are only logged.
	 * @param n
	 */
	private void processCheckBox(Node n) {
		// Adds nothing to the Form or to inputResponse, so checkboxes send no value.
		DebugLogger.Log(0, "processCheckBox");
	}
	/**
	 * Builds an exclusive ChoiceGroup from the choiceitem children
	 * @param n
	 */
	private void proccessChoiceGroup(Node n) {
		DebugLogger.Log(0, "now processingChoiceGroup");
		String id=n.getAttribute("id");
		String title=n.getAttribute("label");
		// EXCLUSIVE works like a radio button
		ChoiceGroup cg = new ChoiceGroup(title, ChoiceGroup.EXCLUSIVE);
		
		// the id of each choiceitem is what gets sent in the URL
		DebugLogger.Log(0, "before getChildrenByName");
		Vector children = n.getChildrenByName("choiceitem");
		
		// save id in inner vector
		Vector choiceStrings = new Vector();
		DebugLogger.Log(0, "adding choicegroup elements:"+children.size());
		for(int i=0;i<children.size();i++) {
			Node child = (Node)children.elementAt(i);
			int cgIndex =cg.append(child.getText(),null);
			// Inserting at the index append returns keeps choiceStrings aligned with the
			// ChoiceGroup positions that buildSubmitURL reads.
			choiceStrings.insertElementAt(child.getAttribute("id"),cgIndex);
		}
		// A choicegroup without an id is shown but not sent.
		if(id!=null) {
			//store in special hashtable, to determine which choice was selected later
			choices.put(id,choiceStrings);
			// save in the inputResponse hashtable (so we know what's in the form when we need it)
			inputResponse.put(id,cg);
		}
		// don't need to save the choice (set in the ChoiceGroup)
		append(cg);
	}
	
	private int getTagConstant(String tag) {
		if (tag == null)
			return TAG_UNKNOWN;

		// lots of ifs!... there must be an easier way to do this, for later
		if (tag.toUpperCase().equals("BUTTON"))
			return TAG_BUTTON;

		if (tag.toUpperCase().equals("CHECKBOX"))
			return TAG_CHECKBOX;

		if (tag.toUpperCase().equals("CHOICEGROUP"))
			return TAG_CHOICEGROUP;

		if (tag.toUpperCase().equals("DATE"))
			return TAG_DATE;

		if (tag.toUpperCase().equals("IMAGE"))
			return TAG_IMAGE;
		
		// The tag name "input" produces a TextField.
		if (tag.toUpperCase().equals("INPUT"))
			return TAG_TEXTBOX;

		if (tag.toUpperCase().equals("MENU"))
			return TAG_MENU;

		if (tag.toUpperCase().equals("STATIC"))
			return TAG_STATIC;
		
		if (tag.toUpperCase().equals("TICKER"))
			return TAG_TICKER;

		return TAG_UNKNOWN;
	}
	
	//TAGS!
	private static final int TAG_BUTTON = 1;
	private static final int TAG_CHECKBOX = 2;
	private static final int TAG_CHOICEGROUP = 3;
	private static final int TAG_DATE = 4;
	private static final int TAG_IMAGE = 5;
	private static final int TAG_TEXTBOX = 6;
	private static final int TAG_MENU = 7;
	private static final int TAG_STATIC = 8;
	private static final int TAG_TICKER = 9;
	/**
	 * Outside 1 to 9, so it reaches the default case in processNode.
	 */
	private static final int TAG_UNKNOWN = -1;

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		// null is ignored, so module_id is never null.
		if(module_id!=null)
			this.module_id=module_id;
	}



}//end class ModulePageScreen

/*
 * StringItem subtype that only passes its label and contents to StringItem.
 */
package util;

import javax.microedition.lcdui.StringItem;

public class BoldStringItem extends StringItem
{
	public BoldStringItem(String label, String contents)
	{
		super(label, contents);
	}	
}

/*
 * Stand-in for the Node class of the third-party J2ME XML parser that the PocketWeb screens use,
 * which no registry serves: one element of a parsed document, with only the members the suite calls.
 * TreeBuilder fills it.
 */
package com.alsutton.xmlparser.objectmodel;

import java.util.Hashtable;
import java.util.Vector;

public class Node
{
	/** The child element Nodes, in document order. */
	public Vector children = new Vector();

	/** Attribute name to value. */
	public Hashtable attributes = new Hashtable();

	String name;
	String text = "";

	public String getName()
	{
		return name;
	}

	/** The attribute's value, or null when it is absent. */
	public String getAttribute(String attributeName)
	{
		return (String) attributes.get(attributeName);
	}

	/** The element's own text, "" when it has none. */
	public String getText()
	{
		return text;
	}

	public Vector getChildrenByName(String childName)
	{
		Vector found = new Vector();
		for (int i = 0; i < children.size(); i++)
		{
			Node child = (Node) children.elementAt(i);
			if (childName.equals(child.name))
				found.addElement(child);
		}
		return found;
	}
}

/*
 * Stand-in for the TreeBuilder class of the third-party J2ME XML parser that the PocketWeb screens
 * use, which no registry serves. It hands the parsing on to the kXML 2 pull parser and builds a tree
 * of Nodes from its events.
 */
package com.alsutton.xmlparser.objectmodel;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TreeBuilder
{
	/**
	 * Parses the document and returns its root element; throws on XML it cannot parse.
	 */
	public Node createTree(Reader reader) throws IOException, XmlPullParserException
	{
		XmlPullParser parser = new KXmlParser();
		parser.setInput(reader);
		parser.nextTag();
		return readElement(parser);
	}

	/** Reads the element the parser stands on, up to and including its end tag. */
	private Node readElement(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		Node node = new Node();
		node.name = parser.getName();
		for (int i = 0; i < parser.getAttributeCount(); i++)
			node.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));

		StringBuffer text = new StringBuffer();
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG)
		{
			if (event == XmlPullParser.START_TAG)
				node.children.addElement(readElement(parser));
			else if (event == XmlPullParser.TEXT)
				text.append(parser.getText());
			else if (event == XmlPullParser.END_DOCUMENT)
				throw new XmlPullParserException("unexpected end of document");
		}
		node.text = text.toString().trim();
		return node;
	}
}

package com.elrezo.android.data;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base SAX handler that collects each element's text into a buffer and passes the entity-decoded
 * text to doEndElement.
 */
public abstract class AbstractSaxhandler extends DefaultHandler
{
	private StringBuffer _buffer;

	public abstract Object getData();
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument() throws SAXException
	{
		doStartDocument();
	}
	
	/**
	 * Called at the start of document parsing. Intended for override.
	 */
	protected void doStartDocument()
	{
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	public void endDocument() throws SAXException
	{
		doEndDocument();
	}
	
	/**
	 * Called at the end of document parsing. Intended for override.
	 */
	protected void doEndDocument()
	{
		
	}	
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		// A fresh buffer at every start tag means text a parent holds before a child element is
		// dropped.
		setBuffer(new StringBuffer(""));
		doStartElement(uri, localName, qName, attributes);
	}
	
	/**
	 * Called at the start of an XML node. Intended for override.
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 */
	protected void doStartElement(String uri, String localName, String qName, Attributes attributes)
	{
		
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		String value = getBuffer()==null? null : getBuffer().toString();
		// Clearing here stops collection after a child closes, so an element that contains child
		// elements reports a null value.
		setBuffer(null);
		value = decodeEntities(value);
		doEndElement(localName, value);
	}
	
	/**
	 * Called at the end of an XML node. Intended for override.
	 * @param elementName the element name
	 * @param value the value of the element
	 */
	protected void doEndElement(String elementName, String value)
	{
		
	}
	
	/**
	 * Replaces entity names such as lt; with their characters and ##br## with a line break.
	 * @param str
	 * @return the decoded string
	 */
	public static String decodeEntities(String str)
	{
		// Names are matched without a leading ampersand, so "5 lt; 7##br##" becomes "5 < 7"
		// followed by a line break.
		return str==null? null : str.replaceAll("lt;", "<").replaceAll("gt;", ">").replaceAll("quot;", "\"").replaceAll("apos;", "'").replaceAll("amp;", "&").replaceAll("##br##", "\n");
	}	
	

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException
	{
		// Text arriving while no buffer is open is not collected, but doCharacters still receives
		// it.
		if (getBuffer()!=null)
		{
			getBuffer().append(ch, start, length);
		}
		doCharacters(ch, start, length);
	}
	
	/**
	 * Called when characters are parsed inside of an XML node. Intended for override.
	 * @param ch
	 * @param start
	 * @param length
	 */
	protected void doCharacters(char[] ch, int start, int length)
	{
		
	}
	
	protected StringBuffer getBuffer()
	{
		return _buffer;
	}

	protected void setBuffer(StringBuffer buffer)
	{
		this._buffer = buffer;
	}	
	
}

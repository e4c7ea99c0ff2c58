/*
 * Collects screen elements into a table that maps each one's name attribute to its status
 * attribute parsed as an int. A new table is made for each document and returned by getData.
 */
package com.elrezo.android.data;

import java.util.Hashtable;

import org.xml.sax.Attributes;

public class LimitationsSaxHandler extends AbstractSaxhandler {

	private static final String ELEMENT_SCREEN = "screen";
	private Hashtable<String, Integer> _limitations;

	@Override
	public Object getData() {
		return getLimitations();
	}

	@Override
	public void doStartDocument() {
		setLimitations(new Hashtable<String, Integer>());
	}

	@Override
	public void doStartElement(String namespaceURI, 
			String localName,
			String qName, 
			Attributes atts) {
		
		if (ELEMENT_SCREEN.equals(localName)) {
			String name = atts.getValue("name");
			String status = atts.getValue("status");
			
			// Hashtable throws NullPointerException for a missing name, and parseInt throws
			// NumberFormatException for a missing or non-numeric status. A repeated name keeps
			// only its last status.
			getLimitations().put(name, Integer.parseInt(status));
		}
	}

	public Hashtable<String, Integer> getLimitations() {
		return _limitations;
	}

	private void setLimitations(Hashtable<String, Integer> limitations) {
		_limitations = limitations;
	}
}

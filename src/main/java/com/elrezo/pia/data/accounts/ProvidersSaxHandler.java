/*
 * Collects provider entries from a SAX stream into a list of ProviderBeanWithCategory, each
 * stamped with the category given to the constructor. Each provider start tag clears the buffered
 * id, name and logo-id; the end events of child elements fill them, and the provider end event
 * builds a bean from whatever was buffered. The list is created at document start, so getData
 * returns null before parsing begins.
 */
package com.elrezo.pia.data.accounts;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ProvidersSaxHandler extends AbstractSaxhandler {
	
	public static final String ELEMENT_PROVIDER = "provider";
	public static final String ELEMENT_ID = "id";
	public static final String ELEMENT_NAME = "name";
	public static final String ELEMENT_LOGO_ID = "logo-id";
	
	private List<ProviderBeanWithCategory> _list;
	private String _category;
	private String _id;
	private String _name;
	private String _logoId;
	
	public ProvidersSaxHandler(String category) {
		_category = category;
	}
	
	@Override
	public void doStartDocument() {
		setData(new ArrayList<ProviderBeanWithCategory>());
	}
	
	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if(ELEMENT_PROVIDER.equals(localName)) {
			// Clearing here keeps a provider that lacks a child element from inheriting the
			// previous provider's value.
			clearProviderData();
		}
	}
	
	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_PROVIDER.equals(elementName)) {
			// Example: a provider with id "3" and name "X" but no logo-id yields a bean with a
			// null logo id.
			ProviderBeanWithCategory provider = new ProviderBeanWithCategory(_id, _name, _category, _logoId);
			getData().add(provider);
		}
		else {
			if (ELEMENT_ID.equals(elementName)) {
				_id = value;
			}
			if (ELEMENT_NAME.equals(elementName)) {
				_name = value;
			}
			if (ELEMENT_LOGO_ID.equals(elementName)) {
				_logoId = value;
			}
		}
	}
	
	private void clearProviderData() {
		_id = null;
		_name = null;
		_logoId = null;
	}
	
	private void setData(List<ProviderBeanWithCategory> arrayList) {
		_list = arrayList;
	}
	
	public List<ProviderBeanWithCategory> getData() {
		return _list;
	}

}

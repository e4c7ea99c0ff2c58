/*
 * Reads a bundled XML resource chosen by category and builds ProviderBean objects from it with
 * Android's pull parser. getXmlID maps the category name, ignoring case, to one of seven
 * resources. The loop remembers the latest start-tag name, stores text events under id, name or
 * logo-id, and emits a bean at each provider end tag. Parse and read errors are printed, and the
 * beans gathered so far are returned.
 */
package com.elrezo.pia.data.accounts;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.elrezo.android.data.ProviderBean;
import com.elrezo.r.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class ProvidersXml {

	public static final String ELEMENT_PROVIDER = "provider";
	public static final String ELEMENT_ID = "id";
	public static final String ELEMENT_NAME = "name";
	public static final String ELEMENT_LOGO_ID = "logo-id";
	
	public static List<ProviderBean> getProviders(Context context, String category) {
		List<ProviderBean> result = new ArrayList<ProviderBean>();
		// These start as "" and are set once, not per provider, so a provider missing an element
		// keeps the previous provider's value.
		String _id = "";
		String _name = "";
		String _logoId = "";
		String _keyName = "";
		String _category = category;
		
		int xml_id = getXmlID(category);
		
		XmlResourceParser xrp = context.getResources().getXml(xml_id);
		try {
			while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
				if (xrp.getEventType() == XmlResourceParser.START_TAG) {
					// The tag name is remembered so the following TEXT event knows which field it
					// belongs to.
					_keyName = xrp.getName();
				} 
				else if (xrp.getEventType() == XmlResourceParser.TEXT) {
					if (_keyName.equals(ELEMENT_ID)) {
						_id = xrp.getText();
					}
					else if (_keyName.equals(ELEMENT_NAME)) {
						_name = xrp.getText();
					}
					else if (_keyName.equals(ELEMENT_LOGO_ID)) {
						_logoId = xrp.getText();
					}
				} else if (xrp.getEventType() == XmlResourceParser.END_TAG) {
					if (xrp.getName().equals(ELEMENT_PROVIDER)) {
						ProviderBeanWithCategory provider = new ProviderBeanWithCategory(_id, _name, _category, _logoId);
						result.add(provider);
					}
				}
				// next() advances the parser; each branch above re-reads the current event type.
				xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Close runs after either catch, so the parser is also released on parse errors.
		xrp.close();
		return result;
	}

	private static int getXmlID(String category) {
		// Example: "Banks" lowercases to "banks" and selects R.xml.banks; any name outside the
		// seven gives -1, and a null category throws NullPointerException here.
		return category.toLowerCase().equals("banks") ? R.xml.banks : 
				category.toLowerCase().equals("bills_utilities") ? R.xml.bills_utilities : 
				category.toLowerCase().equals("investments") ? R.xml.investments : 
				category.toLowerCase().equals("credit_cards") ? R.xml.credit_cards : 
				category.toLowerCase().equals("insurance") ? R.xml.insurance : 
				category.toLowerCase().equals("loans") ? R.xml.loans : 
				category.toLowerCase().equals("travel") ? R.xml.travel : -1;
	}
	
	
	
}

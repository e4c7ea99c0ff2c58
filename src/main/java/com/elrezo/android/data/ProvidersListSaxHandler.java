/*
 * SAX content handler that builds a ProvidersList from provider elements. The start of each
 * provider clears the buffered field values. The end of each child element stores its text in the
 * matching field. The end of the provider builds a ProviderBean from those values and appends it.
 * The list is created in doStartDocument, so getData and getProvidersList return null until a
 * parse has begun.
 */
package com.elrezo.android.data;

import org.xml.sax.Attributes;

public class ProvidersListSaxHandler extends AbstractSaxhandler {
	/* Sax Parsing Element Name */
	private static final String ELEMENT_PROVIDER = "provider";
	private static final String ELEMENT_NAME = "name";
	private static final String ELEMENT_ID = "id";
	private static final String ELEMENT_LOGO_ID = "logo-id";
	private static final String ELEMENT_DEFAULT_LOGO_ID = "default_logo";
	private static final String ELEMENT_LOGO_URL = "logo-url";

	private String _name;
	private String _logoID;
	private String _id;
	private String _defaultLogoID;
	private String _logoUrl;

	private ProvidersList _providersList;

	@Override
	public Object getData() {
		return getProvidersList();
	}

	@Override
	public void doStartDocument() {
		setProvidersList(new ProvidersList());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {
		if (ELEMENT_PROVIDER.equals(localName)) {
			clearProviderData();
		}
	}

	@Override
	protected void doEndElement(String localName, String value) {
		// Set provider data
		if (ELEMENT_PROVIDER.equals(localName)) {
			// A missing or non-numeric id makes parseInt throw NumberFormatException; for example,
			// a null _id throws, while "42" gives 42. The exception escapes the parse, and
			// ProvidersListParserCaller reports it as a failure.
			int id = Integer.parseInt(_id);
			ProviderBean providerBean = new ProviderBean(_name, id, _logoID, _defaultLogoID, _logoUrl);
			getProvidersList().add(providerBean);
		}

		// Child values are matched by local name alone, whatever element they are nested in, and
		// the last value seen before the provider closes wins.
		if (ELEMENT_ID.equals(localName)) {
			_id = value;
		}

		if (ELEMENT_NAME.equals(localName)) {
			_name = value;
		}

		if (ELEMENT_LOGO_ID.equals(localName)) {
			_logoID = value;
		}

		if (ELEMENT_DEFAULT_LOGO_ID.equals(localName)) {
			_defaultLogoID = value;
		}

		if (ELEMENT_LOGO_URL.equals(localName)) {
			_logoUrl = value;
		}
	}

	/**
	 * Resetting stops a provider that lacks an element from inheriting the previous provider's
	 * value; such fields reach ProviderBean as null.
	 */
	private void clearProviderData() {
		_id = null;
		_name = null;
		_logoID = null;
		_defaultLogoID = null;
		_logoUrl = null;
	}


	public ProvidersList getProvidersList() {
		return _providersList;
	}

	private void setProvidersList(ProvidersList _providersList) {
		this._providersList = _providersList;
	}

}

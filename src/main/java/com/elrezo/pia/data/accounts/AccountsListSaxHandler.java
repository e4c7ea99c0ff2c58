/*
 * SAX handler that turns an accounts XML document into a list of AccountBean objects.
 * doStartDocument creates a fresh list. Each "account" start clears the per-account fields, and
 * the ends of its child elements fill them. The "account" end builds a bean from those fields and
 * appends it to the list. getData returns the list built by the most recent parse.
 */
package com.elrezo.pia.data.accounts;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AccountsListSaxHandler extends AbstractSaxhandler {

	public static final String ELEMENT_ACCOUNT_ID = "account_id";
	private static final String ELEMENT_PROVIDER_NAME = "provider";
	private static final String ELEMENT_DESCRIPTION = "description";
	private static final String ELEMENT_LOGO_ID = "logo_id";
	private static final String ELEMENT_LOGO_URL = "logo_url";
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_ERROR_LEVEL = "error-level";
	
	private String _accountID;
	private String _providerName;
	private String _description;
	private String _logoID;
	private String _logoUrl;
	private String _category;
	
	private String _errorLevel;

	private List<AccountBean> _accountsList;

	public Object getData() { 
		
		return getAccountsList();
	}

	public void doStartDocument() {
		
		// A new list for each document, so a reused handler never mixes the results of separate
		// parses.
		setAccountsList(new ArrayList<AccountBean>());
	}

	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {

		if ("account".equals(localName)) {
			
			clearAccountData();
		}
	}


	protected void doEndElement(String elementName, String value) {

		if ("account".equals(elementName)) {

			// Any field not seen inside this account stays null, because it was cleared at the
			// account's start. The seventh constructor argument is always null here.
			AccountBean accountBean = new AccountBean(
					_accountID, 
					_providerName,
					_description,
					_logoID,
					_logoUrl,
					_category,
					null);
			
			accountBean.setErrorLevel(_errorLevel);
			getAccountsList().add(accountBean);
			
		}else {

			
			if (ELEMENT_ACCOUNT_ID.equals(elementName)) {

				_accountID = value;
			}

			if (ELEMENT_PROVIDER_NAME.equals(elementName)) {
				
				_providerName = value;
			}

			if (ELEMENT_DESCRIPTION.equals(elementName)) {
				
				_description = value;
			}

			if (ELEMENT_LOGO_ID.equals(elementName)) {
				_logoID = value;
			}

			if (ELEMENT_LOGO_URL.equals(elementName)) {
				_logoUrl = value;
			}
			
			if (ELEMENT_ERROR_LEVEL.equals(elementName)) {
				_errorLevel = value;
			}

			if (ELEMENT_CATEGORY.equals(elementName)) {
				
				// the server is sending "Utilities". we need it to be "Bills & Utilities"
				
				if (value.toLowerCase().equals("utilities")) {
					_category = "Bills & Utilities";
				} else {
					_category = value;
				}
			}

			
		}
	}

	private void clearAccountData() {

		_accountID = null;
		_providerName = null;
		_description = null;

		_logoID = null;
		_logoUrl = null;
		_category = null;

		_errorLevel = null;
	}

	public List<AccountBean> getAccountsList() {
		return _accountsList;
	}

	private void setAccountsList(List<AccountBean> accountsList) {
		this._accountsList = accountsList;
	}
}

/*
 * Builds a list of MoneySummaryBean entries from a money summary XML document through SAX
 * callbacks from its base handler. Each category element makes one entry: its start clears the
 * per-entry fields, the child elements ending inside it fill them, and its own end copies them,
 * with its text as the category, into a new bean. The has-accounts attribute on money-summary
 * decides whether getData returns the collected list or an empty one.
 */
package com.elrezo.pia.data.money;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MoneySummarySaxHandler  extends AbstractSaxhandler{

	private static final String ATTRIBUTE_HAS_ACCOUNTS = "has-accounts";
	private static final String ELEMENT_ACCOUNT_ID = "accountID";
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ELEMENT_NAME= "name";
	private static final String ELEMENT_BALANCE= "balance";
	private static final String ELEMENT_CURRNECY = "currency";
	private static final String ELEMENT_MINIMUM = "minimum";
	private static final String ELEMENT_MONEY_SUMMARY = "money-summary";
	private static final String ELEMENT_HAS_ACCOUNT = "has-accounts";
	private static final String ELEMENT_ERROR_LEVEL = "error-level";

	private List<MoneySummaryBean> _list;
	private String _category;
	private String _name;
	private String _balance;
	private String _currency;
	private String _minimum;
	private String _errorLevel;
	private boolean _totalHasAccounts;
	private boolean _hasAccounts;
	private String _accountId;

	@Override
	public void doStartDocument() {
		// The list must exist before any category ends, so this runs at document start, and each
		// parse begins with a new list.
		setData(new ArrayList<MoneySummaryBean>()); 
	}

	@Override
	public void doStartElement(String namespaceURI, String localName,
			String qName, Attributes atts) {

		if (ELEMENT_CATEGORY.equals(localName)) {
			clearData();
		} else if (ELEMENT_MONEY_SUMMARY.equals(localName)) {
			// parseBoolean gives true only for the text true in any case, and a missing attribute
			// gives null and so false.
			_totalHasAccounts = Boolean.parseBoolean(atts.getValue(ATTRIBUTE_HAS_ACCOUNTS));
		}


	}

	@Override
	protected void doEndElement(String elementName, String value) {
		if (ELEMENT_CATEGORY.equals(elementName)) {

			_category=value;
			
			final MoneySummaryBean entry= new MoneySummaryBean();
			entry.setBalance(_balance);
			entry.setCategory(_category);
			entry.setCurrency(_currency);
			entry.setName(_name);
			entry.setMinimum(_minimum);
			entry.setHasAccounts(_hasAccounts);
			entry.setAccountID(_accountId);
			entry.setErrorLevel(_errorLevel);
			_list.add(entry);
		} else {
			if (ELEMENT_NAME.equals(elementName)) {
				_name=value;
			}
			if (ELEMENT_BALANCE.equals(elementName)) {
				_balance=value;
			}
			if (ELEMENT_CURRNECY.equals(elementName)) {
				_currency=value;
			}
			if (ELEMENT_MINIMUM.equals(elementName)) {
				_minimum=value;
			}
			
			// This is a per-entry child element, separate from the attribute of the same name on
			// money-summary that gates the whole result.
			if (ELEMENT_HAS_ACCOUNT.equals(elementName)) {
					_hasAccounts=Boolean.parseBoolean(value);
			}
			if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
				_accountId=value;
			}
			if (ELEMENT_ERROR_LEVEL.equals(elementName)) {
				_errorLevel=value;
			}
			
		}
	}
	
	/**
	 * All per-entry values are reset, so a category without some child gets no value for it
	 * from the previous entry.
	 */
	private void clearData() {
		_name=null;
		_currency=null;
		_balance=null;
		_category=null;
		_minimum=null;
		_hasAccounts=false;
		_accountId=null;
		_errorLevel=null;
	}
	
	private void setData(final List<MoneySummaryBean> list) {
		_list=list;
	}
	@Override
	public Object getData() {
		// Example: with has-accounts="false" on money-summary and three categories parsed, three
		// beans are built but an empty list is returned.
		return _totalHasAccounts?_list:new ArrayList<MoneySummaryBean>();
	}
	
	public boolean hasAccounts() {
		return _totalHasAccounts;
	}
	
	public class NoAccounts {
		
	}

}

/*
 * Builds a list of CashSummaryBean from an accounts XML document, one bean for each account
 * element. doStartDocument creates the list. doStartElement clears the seven per-account fields
 * when an account opens. doEndElement stores the text of each recognised child element, and when
 * the account closes it copies all seven fields into a new bean appended to the list. Any child
 * missing from an account leaves that field null in its bean.
 */
package com.elrezo.pia.data.cash;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CashSummarySaxHandler extends AbstractSaxhandler {
	private static final String ELEMENT_IS_STATUS_OK = "is-status-ok";

	private static final String ELEMENT_ACCOUNT_CLASS = "account-class";

	private static final String ELEMENT_ACCOUNT_NAME = "account-name";

	private static final String ELEMENT_PROVIDER_NAME = "provider-name";

	private static final String ELEMENT_CURRNECY = "currency";

	private static final String ELEMENT_BALANCE = "balance";

	private static final String ELEMENT_ACCOUNT_ID = "account-id";

	private static final String ELEMENT_ACCOUNT = "account";

	private List<CashSummaryBean> _list;
	private String _accountId;
	private String _balance;
	private String _currency;
	private String  _accountName;
	private String  _providerName;
	private String  _accountClass;
	private String _isStatusOk;
	
	@Override
	public void doStartDocument() {
		setData(new ArrayList<CashSummaryBean>());
	}

	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts) {

		// Clearing on the start tag stops a value from one account from carrying into the next
		// when the next account leaves that element out.
		if (ELEMENT_ACCOUNT.equals(localName)) {
			clearCashSummaryData();
		}
		
	}

	@Override
	protected void doEndElement(String elementName, String value) {
		 // Child values are taken at their own end tags, which come before the account's end tag.
		 // If a child element appears twice, its later text wins.
		 if (ELEMENT_ACCOUNT.equals(elementName)) {
			 CashSummaryBean cash = new CashSummaryBean();
			 cash.setAccountId(_accountId);
			 cash.setAccountName(_accountName);
			 cash.setBalance(_balance);
			 cash.setCurrency(_currency);
			 cash.setProviderName(_providerName);
			 cash.setAccountClass(_accountClass);
			 cash.setIsStatusOk(_isStatusOk);
			 getData().add(cash);
		 } else {
		 
		     if (ELEMENT_ACCOUNT_ID.equals(elementName)) {
		    	 _accountId = value;
		     }
		     
		     if (ELEMENT_BALANCE.equals(elementName)) {
		    	 _balance = value;
		     }
		     
		     if (ELEMENT_CURRNECY.equals(elementName)) {
		         _currency = value;
		     }
		     
		     if (ELEMENT_PROVIDER_NAME.equals(elementName)) {
		          _providerName = value;
		     }
		     
		     if (ELEMENT_ACCOUNT_NAME.equals(elementName)) {
		          _accountName = value;
		     }
		     
		     if (ELEMENT_ACCOUNT_CLASS.equals(elementName)) {
		          _accountClass = value;
		     }
		     
		     if (ELEMENT_IS_STATUS_OK.equals(elementName)) {
		    	 _isStatusOk = value;
		     }
		     
		 }

		
	}

	private void clearCashSummaryData() {
		_accountName = null;
		_currency = null;
		_balance = null;
		_providerName = null;
		_accountId = null;
		_accountClass = null;
		_isStatusOk = null;
		
	}

	private void setData(List<CashSummaryBean> arrayList) {
		_list = arrayList;
	}

	/**
	 * Null until doStartDocument runs; doEndElement appends each finished account to this same
	 * list.
	 */
	public List<CashSummaryBean> getData() {
		return _list;
	}

}

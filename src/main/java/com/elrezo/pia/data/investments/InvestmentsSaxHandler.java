/*
 * Parses investment account XML with SAX. doStartDocument gives each parse a fresh empty list.
 * Each "account" start element clears the per-account fields, so values from one account do not
 * carry over into the next.
 */
package com.elrezo.pia.data.investments;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class InvestmentsSaxHandler extends AbstractSaxhandler {
	
	private List<InvestmentItemBean> _list;
	
	/**
	 * Element local names compared against localName in the element callbacks.
	 */
	private static final String ELEMENT_ACCOUNT = "account";
	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_PROVIDER_NAME = "provider-name";
	private static final String ELEMENT_BALANCE = "balance";
	private static final String ELEMENT_CURRENCY = "currency";
	
	private String _accountId;
	private String _providerName;
	private String _accountName;
	private String _balance;
	private String _currency;
	
	@Override
	public Object getData() {
		return null;
	}

	@Override
	public void doStartDocument() {
		setData(new ArrayList<InvestmentItemBean>());
	}	
	
	private void setData(List<InvestmentItemBean> list)
	{
		_list = list;
	}	

	@Override
	public void doStartElement(String uri, String localName, String qName,
			Attributes attributes) {
		
		if (ELEMENT_ACCOUNT.equals(localName))
		{
			clearInvestmentsSummaryData();
		}		
		
	}

	/**
	 * Resets all five per-account fields to null at the start of each account element.
	 */
	private void clearInvestmentsSummaryData() {
		_accountId = null;
		_providerName = null;
		_accountName = null;
		_balance = null;
		_currency = null;
	}	
	

}

/*
 * Builds a list of CreditCardBean from a SAX parse of credit-card XML. When the document starts, a
 * new empty list is created. When a summary element starts, one totals bean is added, built from
 * that element's attributes. When a card element starts, the pending per-card fields are cleared;
 * each child element then sets one of those fields when it ends. When the card element ends, the
 * collected values are copied into a new bean and appended to the list. getData returns the list,
 * and its order follows the order in which elements appear in the document.
 */
package com.elrezo.pia.data.payments.creditcard;

import com.elrezo.android.data.AbstractSaxhandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CreditCardSaxHandler extends AbstractSaxhandler {
	
	private static final String ELEMENT_CARD = "card";
	private static final String ELEMENT_ACCOUNT_ID = "account-id";
	private static final String ELEMENT_PROVIDER_NAME = "provider-name";
	private static final String ELEMENT_ACCOUNT_NAME = "account-name";
	private static final String ELEMENT_MINIMUM = "minimum";
	private static final String ELEMENT_DUE_DATE = "due-date";
	private static final String ELEMENT_BALANCE = "balance";
	private static final String ELEMENT_AVAILABLE_CREDIT = "available-credit";
	private static final String ELEMENT_TOTAL_CREDIT = "total-credit";
	private static final String ELEMENT_USAGE_PERCENTAGE = "usage-percentage";
	private static final String ELEMENT_APR = "apr";
	private static final String ELEMENT_CURRENCY = "currency";
	private static final String ELEMENT_MINIMUM_USAGE_PERCENTAGE = "minimum-percentage";
	
	/**
	 * These names are read as attributes of the summary element, not as child elements.
	 */
	private static final String ELEMENT_CARD_SUMMARY = "credit-cards-summary";
	private static final String ELEMENT_TOTAL_AVAILABLE = "total-available";
	private static final String ELEMENT_TOTAL_BALANCE = "total-balance";
	/**
	 * Same text as ELEMENT_TOTAL_CREDIT, but it is only looked up as a summary attribute.
	 */
	private static final String ELEMENT_TOTAL_CREDIT_SUMMARY = "total-credit";
	private static final String ELEMENT_TOTAL_MINIMUM = "total-minimum";
	private static final String ELEMENT_TOTAL_USAGE_PERCENTAGE = "total-usage-percentage";
	private static final String ELEMENT_TOTAL_CURRENCY = "total-currency";
	private static final String ELEMENT_TOTAL_MINIMUM_PERCENTAGE = "total-minimum-percentage";
	
	/**
	 * Used as the account id of the totals bean, which marks it apart from real cards.
	 */
	public static final String TOTAL_BEAN = "totalBean";

	/**
	 * Values for the card being read; they are reset at each card start and copied into a bean
	 * when the card ends.
	 */
	private String _accountID;
	private String _providerName;
	private String _accountName;
	private String _minimum;
	private String _dueDate;
	private String _balance;
	private String _availableCredit;
	private String _totalCredit;
	private String _usagePercentage;
	private String _apr;
	private String _currency;
	private String _minPercentage;

	private List<CreditCardBean> _list;

	@Override
	public void doStartDocument () {
		// A new list for each document, so reusing the handler does not mix results from earlier
		// parses.
		setData(new ArrayList<CreditCardBean>());
		
	}
	
	@Override
	protected void doEndElement(String name, String value) {
		
		// A card ends only after all its child elements have ended, so every field it holds has
		// already been recorded; a field the card lacks stays null because it was cleared at the
		// card's start.
		if (ELEMENT_CARD.equals(name)) {
			CreditCardBean bean = new CreditCardBean();
			bean.setAccountID(_accountID);
			bean.setAccountName(_accountName);
			bean.setApr(_apr);
			bean.setAvailableCredit(_availableCredit);
			bean.setBalance(_balance);
			bean.setCurrency(_currency);
			bean.setDueDate(_dueDate);
			bean.setMinimum(_minimum);
			bean.setProviderName(_providerName);
			bean.setTotalCredit(_totalCredit);
			bean.setUsagePercentage(_usagePercentage);
			bean.setMinPercentage(_minPercentage);
			
			getData().add(bean);
		}
		
		// Names must match exactly, and a repeated element keeps its last value; fields set
		// outside a card are cleared again at the next card start.
		if (ELEMENT_ACCOUNT_ID.equals(name)) { _accountID = value; }
		if (ELEMENT_BALANCE.equals(name)) { _balance = value; }
		if (ELEMENT_CURRENCY.equals(name)) {_currency= value; }
		if (ELEMENT_PROVIDER_NAME.equals(name)) { _providerName= value; }
		if (ELEMENT_ACCOUNT_NAME.equals(name)) { _accountName= value; }
		if (ELEMENT_MINIMUM.equals(name)) { _minimum= value; }
		if (ELEMENT_DUE_DATE.equals(name)) { _dueDate= value; }
		if (ELEMENT_AVAILABLE_CREDIT.equals(name)) { _availableCredit= value; }
		if (ELEMENT_TOTAL_CREDIT.equals(name)) { _totalCredit= value; }
		if (ELEMENT_USAGE_PERCENTAGE.equals(name)) { _usagePercentage= value; }
		if (ELEMENT_MINIMUM_USAGE_PERCENTAGE.equals(name)) { _minPercentage= value; }
		if (ELEMENT_APR.equals(name)) { _apr= value; }
	}

	@Override
	public void doStartElement (String uri, String name, String qName, Attributes atts)
	{
		
		// Clearing here stops a field missing from this card from carrying over the previous
		// card's value.
		if (ELEMENT_CARD.equals(name)) {
			clearCreditCardData();
		}
		else if (ELEMENT_CARD_SUMMARY.equals(name)) {
			// The summary element carries the totals as attributes; they become the first list entry.
			CreditCardBean totalBean = new CreditCardBean();
			// The totals bean goes in at the point the summary starts, so it is first in the list
			// only if the summary comes before any card ends, which is what the adapter expects.
			totalBean.setAccountID(TOTAL_BEAN);
			// A missing attribute gives null from Attributes.getValue, leaving that total unset.
			totalBean.setAvailableCredit(atts.getValue(ELEMENT_TOTAL_AVAILABLE));
			totalBean.setBalance(atts.getValue(ELEMENT_TOTAL_BALANCE));
			totalBean.setTotalCredit(atts.getValue(ELEMENT_TOTAL_CREDIT_SUMMARY));
			totalBean.setMinimum(atts.getValue(ELEMENT_TOTAL_MINIMUM));
			totalBean.setUsagePercentage(atts.getValue(ELEMENT_TOTAL_USAGE_PERCENTAGE));
			totalBean.setCurrency(atts.getValue(ELEMENT_TOTAL_CURRENCY));
			totalBean.setMinPercentage(atts.getValue(ELEMENT_TOTAL_MINIMUM_PERCENTAGE));
			
			getData().add(totalBean);
		}
	}

	private void clearCreditCardData() {
		_accountID = null;
		_providerName = null;
		_accountName = null;
		_minimum = null;
		_dueDate = null;
		_balance = null;
		_availableCredit = null;
		_totalCredit = null;
		_usagePercentage = null;
		_apr = null;
		_currency = null;
		_minPercentage = null;
	}

	private void setData(List<CreditCardBean> arrayList) {
		_list = arrayList;
	}

	/**
	 * Returns null if no document has started yet.
	 */
	public List<CreditCardBean> getData () {
		return _list;
	}
 
}

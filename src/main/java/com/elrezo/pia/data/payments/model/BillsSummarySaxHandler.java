/*
 * Builds a tree of months, categories and bills from SAX start-element events only, using document
 * order to place each element. A category attaches to the most recently started month. A bill
 * attaches to the last category of the most recent month. doStartDocument resets the list, so
 * getBillsSummary is null until a parse starts, and getData returns the same list.
 */
package com.elrezo.pia.data.payments.model;

import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.pia.data.payments.PaymentItemBean;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BillsSummarySaxHandler extends AbstractSaxhandler
{	
	/**
	 * Element and attribute names are compared against the localName of each start element.
	 */
	private static final String ELEMENT_BILL = "bill";
	private static final String ELEMENT_CATEGORY = "category";
	private static final String ATTRIBUTE_TOTAL = "total";
	private static final String ATTRIBUTE_CURRENCY = "currency";
	private static final String ATTRIBUTE_NAME = "name";
	private static final String ATTRIBUTE_CHANGE = "change";
	private static final String ATTRIBUTE_VALUE = "value";
	private static final String ATTRIBUTE_DESCRIPTION = "description";
	private static final String ATTRIBUTE_TITLE = "title";
	private static final String ATTRIBUTE_BILL_DUE_DATE = "normalized-date";
	private static final String ATTRIBUTE_ACCOUNT_ID = "accountId";
	private static final String ATTRIBUTE_BILL_KEY = "bill-key";
	private static final String ATTRIBUTE_MANUAL = "manual";
	public static final String ELEMENT_MONTH = "month";
	
	private List<BillMonthSummary> _billsSummary;
	
	@Override
	public Object getData() 
	{
		return getBillsSummary();
	}

	@Override
	public void doStartDocument()
	{
		// A fresh list for each document, so a reused handler does not carry over months from an
		// earlier parse.
		setBillsSummary(new ArrayList<BillMonthSummary>());

	}
	
	@Override
	public void doStartElement(String namespaceURI, String localName, String qName, Attributes atts)
	{

	    if (ELEMENT_MONTH.equals(localName))
	    {
	    	String name = atts.getValue(ATTRIBUTE_NAME);
	    	String total = atts.getValue(ATTRIBUTE_TOTAL);
	    	String currency = atts.getValue(ATTRIBUTE_CURRENCY);
	    	// Months have no change attribute, so the change field is always "".
	    	BillMonthSummary month = new BillMonthSummary(name, total, currency, ""); 
	    	getBillsSummary().add(month);
	    }
		if (ELEMENT_CATEGORY.equals(localName))
		{
	    	String name = atts.getValue(ATTRIBUTE_NAME);
	    	String total = atts.getValue(ATTRIBUTE_TOTAL);
	    	String currency = atts.getValue(ATTRIBUTE_CURRENCY);
	    	String change = atts.getValue(ATTRIBUTE_CHANGE);
	    	BillCategorySummary category = new BillCategorySummary(name, total, currency, change);
	    	// A category must come after a month element. Before any month the list is empty and
	    	// get(size()-1) throws IndexOutOfBoundsException, which the parser caller reports as a
	    	// failure.
	    	final BillMonthSummary currentMonth = getCurrentMonth();
			currentMonth.addCategory(category);
		}
		if (ELEMENT_BILL.equals(localName))
		{
	    	String value = atts.getValue(ATTRIBUTE_VALUE);
	    	String currency = atts.getValue(ATTRIBUTE_CURRENCY);
	    	atts.getValue(ATTRIBUTE_CHANGE);
	    	String title = atts.getValue(ATTRIBUTE_TITLE);
	    	String description = atts.getValue(ATTRIBUTE_DESCRIPTION);
	    	String dueDate = atts.getValue(ATTRIBUTE_BILL_DUE_DATE);
	    	String accountID = atts.getValue(ATTRIBUTE_ACCOUNT_ID);
	    	String billKey = atts.getValue(ATTRIBUTE_BILL_KEY);
	    	// Defaults to "false" when the bill has no manual attribute.
	    	String manual = "false";
	    	try
	    	{
	    		if (atts.getValue(ATTRIBUTE_MANUAL) != null) manual = atts.getValue(ATTRIBUTE_MANUAL);
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	PaymentItemBean billBean = new PaymentItemBean(billKey, accountID, title, description, dueDate, value, currency, manual);
	    	BillCategorySummary currentCategory = getCurrentCategory();
			currentCategory.addBill(billBean);
			
		}
	}

	private BillCategorySummary getCurrentCategory() 
	{
		final BillMonthSummary currentMonth = getCurrentMonth();  
		// Always the last category of the last month. For example, with month A holding categories
		// X and Y, a bill goes to Y. If a new month B starts with no categories yet, get(-1)
		// throws for the next bill.
		BillCategorySummary currentCategory = currentMonth.getCategories().get(currentMonth.getCategories().size()-1);
		return currentCategory;
	}

	private BillMonthSummary getCurrentMonth() 
	{
		// The last month added, which is the one whose element most recently started.
		BillMonthSummary currentMonth = getBillsSummary().get(getBillsSummary().size()-1);
		return currentMonth;
	}
	
	public List<BillMonthSummary> getBillsSummary() {
		return _billsSummary;
	}

	private void setBillsSummary(List<BillMonthSummary> billsSummary) {
		this._billsSummary = billsSummary;
	}

}

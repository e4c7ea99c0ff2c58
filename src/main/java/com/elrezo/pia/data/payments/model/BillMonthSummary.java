/*
 * Holds one month's summary figures plus its categories, in the order they are added. The list is
 * created in the constructor, so getCategories never returns null and addCategory needs no null
 * check.
 */
package com.elrezo.pia.data.payments.model;

import java.util.ArrayList;
import java.util.List;

public class BillMonthSummary extends AbstractBillSummaryBean
{
	private List<BillCategorySummary> _categories;
	
	public BillMonthSummary(String name, String value, String currency, String change) 
	{
		super(name, value, currency, change);
		setCategories(new ArrayList<BillCategorySummary>());
	}

	public void addCategory(BillCategorySummary category)
	{
		getCategories().add(category);
	}
	
	/**
	 * @return the categories
	 */
	public List<BillCategorySummary> getCategories() {
		return _categories;
	}

	/**
	 * @param categories the categories to set
	 */
	private void setCategories(List<BillCategorySummary> categories) {
		this._categories = categories;
	}

}

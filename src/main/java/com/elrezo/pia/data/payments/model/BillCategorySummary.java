/*
 * Holds one category's summary figures plus the bills added to it, in the order they are added.
 * The list is created lazily, so getBills returns null until the first addBill call.
 */
package com.elrezo.pia.data.payments.model;

import com.elrezo.pia.data.payments.PaymentItemBean;

import java.util.ArrayList;
import java.util.List;

public class BillCategorySummary extends AbstractBillSummaryBean
{
	private List<PaymentItemBean> _bills;
	
	public BillCategorySummary(String name, String value, String currency, String change) 
	{
		super(name, value, currency, change);
	}

	public void addBill(PaymentItemBean bill)
	{
		// First bill added: create the list here.
		if (getBills() == null)
		{
			setBills(new ArrayList<PaymentItemBean>());
		}
		getBills().add(bill);
	}
	
	/**
	 * @return the bills
	 */
	public List<PaymentItemBean> getBills() {
		return _bills;
	}

	/**
	 * @param bills the bills to set
	 */
	private void setBills(List<PaymentItemBean> bills) {
		this._bills = bills;
	}

}

package com.elrezo.pia.data.payments.creditcard;

/**
 * Holds the three credit-card totals as the raw strings they were set to. Nothing is parsed or
 * formatted, and any field stays null until set.
 */
public class TotalCreditCardBean
{
	private String totalMin;
	private String totalBalance;
	private String totalCredit;



	/**
	 * @param totalMin the totalMin to set
	 */
	public void setTotalMin(String totalMin) {
		this.totalMin = totalMin;
	}

	
	/**
	 * @return the totalMin
	 */
	public String getTotalMin() {
		return totalMin;
	}

	/**
	 * @param totalBalance the totalBalance to set
	 */
	public void setTotalBalance(String totalBalance) {
		this.totalBalance = totalBalance;
	}

	
	/**
	 * @return the totalBalance
	 */
	public String getTotalBalance() {
		return totalBalance;
	}

	/**
	 * @param totalCredit the totalCredit to set
	 */
	public void setTotalCredit(String totalCredit) {
		this.totalCredit = totalCredit;
	}

	
	/**
	 * @return the totalCredit
	 */
	public String getTotalCredit() {
		return totalCredit;
	}

	
}

/*
 * Holds one credit-card entry as plain strings: either a single card, or the summary totals row
 * that CreditCardSaxHandler builds from attributes. Both CreditCardSaxHandler and
 * CreditDbFetchTask fill it, and CreditCardListAdapter reads it. Amounts and percentages are kept
 * as text, and the adapter parses the percentages as doubles only when it draws a row. No field
 * gets a default or any checks, so a field nobody sets stays null.
 */
package com.elrezo.pia.data.payments.creditcard;

public class CreditCardBean {
	/**
	 * For the summary entry this holds CreditCardSaxHandler.TOTAL_BEAN instead of a real account
	 * id.
	 */
	private String accountID;
	private String providerName;
	private String accountName;
	/**
	 * In the summary entry this is the total minimum, which the adapter shows in the summary row's
	 * credit view.
	 */
	private String minimum;
	private String dueDate;
	private String balance;
	private String availableCredit;
	private String totalCredit;
	/**
	 * Parsed as a double by the adapter and truncated to an int for the progress bar, so "73.6"
	 * draws as 73.
	 */
	private String usagePercentage;
	private String apr;
	private String currency;
	/**
	 * Percentage from 0 to 100 that sets where the minimum-payment marker sits; a value of 25 puts
	 * it 100 units from the left of the 400 unit gauge.
	 */
	private String minPercentage;
	
	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	public String getAccountID() {
		return accountID;
	}
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}
	public String getProviderName() {
		return providerName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public String getAccountName() {
		return accountName;
	}
	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}
	public String getMinimum() {
		return minimum;
	}
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}
	public String getDueDate() {
		return dueDate;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getBalance() {
		return balance;
	}
	public void setAvailableCredit(String availableCredit) {
		this.availableCredit = availableCredit;
	}
	public String getAvailableCredit() {
		return availableCredit;
	}
	public void setTotalCredit(String totalCredit) {
		this.totalCredit = totalCredit;
	}
	public String getTotalCredit() {
		return totalCredit;
	}
	public void setUsagePercentage(String usagePercentage) {
		this.usagePercentage = usagePercentage;
	}
	public String getUsagePercentage() {
		return usagePercentage;
	}
	public void setApr(String apr) {
		this.apr = apr;
	}
	public String getApr() {
		return apr;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getCurrency() {
		return currency;
	}
	public void setMinPercentage(String minPercentage) {
		this.minPercentage = minPercentage;
	} 
	public String getMinPercentage() {
		return minPercentage;
	}
}

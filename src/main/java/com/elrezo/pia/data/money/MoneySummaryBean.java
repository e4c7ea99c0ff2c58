package com.elrezo.pia.data.money;

// One total of the money summary (Bank, Bills, Investments, Credit Cards); values are the received strings
public class MoneySummaryBean {
	private String name;
	private String balance;
	private String currency;
	private String category;
	private String minimum;
	private String accountID;
	private String errorLevel;
	private boolean hasAccounts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getMinimum() {
		return minimum;
	}

	public void setMinimum(String minimum) {
		this.minimum = minimum;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getErrorLevel() {
		return errorLevel;
	}

	public void setErrorLevel(String errorLevel) {
		this.errorLevel = errorLevel;
	}

	public boolean isHasAccounts() {
		return hasAccounts;
	}

	public void setHasAccounts(boolean hasAccounts) {
		this.hasAccounts = hasAccounts;
	}
}

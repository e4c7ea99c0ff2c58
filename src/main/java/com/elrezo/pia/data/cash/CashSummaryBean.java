package com.elrezo.pia.data.cash;

// One cash (or investment) account; every value is the received string
public class CashSummaryBean {
	private String accountId;
	private String accountName;
	private String providerName;
	private String balance;
	private String currency;
	private String accountClass;
	private String isStatusOk;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getProviderName() {
		return providerName;
	}

	public void setProviderName(String providerName) {
		this.providerName = providerName;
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

	public String getAccountClass() {
		return accountClass;
	}

	public void setAccountClass(String accountClass) {
		this.accountClass = accountClass;
	}

	public String getIsStatusOk() {
		return isStatusOk;
	}

	public void setIsStatusOk(String isStatusOk) {
		this.isStatusOk = isStatusOk;
	}
}

/*
 * Holds one account's identity and display data, fixed at construction through private setters,
 * plus a refresh flag and an error level that callers may change later. getDisplayName combines
 * the provider name and description into one label.
 */
package com.elrezo.pia.data.accounts;

public class AccountBean {

	private String _accountID;
	private String _providerName;
	private String _description;
	private String _logo;
	private String _logoUrl;
	private String _category;
	private String _loginUrl;
	/**
	 * Mutable after construction, unlike the fields above. The database fetch task fills
	 * errorLevel from its errorLevel column.
	 */
	private boolean isRefreshing;
	private String errorLevel;

	public AccountBean(String accountID, String providerName, String description, String logo, String logoUrl, String category, String loginUrl) {
		setAccountID(accountID);
		setProviderName(providerName);
		setDescription(description);
		setLogo(logo);
		setLogoUrl(logoUrl);
		setCategory(category);
		setLoginUrl(loginUrl);
	}

	public String getAccountID() {
		return _accountID;
	}

	private void setAccountID(String accountID) {
		_accountID = accountID;
	}

	/**
	 * Example: provider "Bank" with description "Savings" gives "Bank (Savings)". A null or empty
	 * description gives just "Bank".
	 */
	public String getDisplayName() {
		String displayName = getProviderName();
		if (getDescription() != null && !"".equals(getDescription())) {
			displayName += " (" + getDescription() + ")";
		}
		return displayName;

	}

	public String getProviderName() {
		return _providerName;
	}

	private void setProviderName(String providerName) {
		_providerName = providerName;
	}

	public String getDescription() {
		return _description;
	}

	private void setDescription(String description) {
		_description = description;
	}

	public String getLogo() {
		return _logo;
	}

	/**
	 * Removes every ".png" occurrence, not only a trailing one, so "bank.png" becomes "bank". A
	 * null logo is stored as null.
	 */
	private void setLogo(String logo) {
		if(logo != null){
			logo = logo.replace(".png", "");												
		}
		_logo = logo;
	}

	public String getLogoUrl() {
		return _logoUrl;
	}

	private void setLogoUrl(String logoUrl) {
		_logoUrl = logoUrl;
	}

	public String getCategory() {
		return _category;
	}

	private void setCategory(String category) {
		_category = category;
	}

	public String getLoginUrl() {
		return _loginUrl;
	}

	private void setLoginUrl(String loginUrl) {
		_loginUrl = loginUrl;
	}

	public void setRefreshing(boolean isRefreshing) {
		this.isRefreshing = isRefreshing;
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	public void setErrorLevel(String errorLevel) {
		this.errorLevel = errorLevel;
	}

	public String getErrorLevel() {
		return errorLevel;
	}

}

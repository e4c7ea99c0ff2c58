/*
 * Mutable holder of fifteen string fields describing one user account, as filled by
 * UserAccountsSaxHandler. There is no validation or conversion: each field starts null and stays
 * null unless its setter is called.
 */
package com.elrezo.pia.data.accounts;

public class UserAccountBean {
	
	private String category;
	private String displayName;
	private String description;
	private String provider;
	private String loginUrl;
	private String defaultLogo;
	/**
	 * UserAccountsSaxHandler fills this from the logo_id element.
	 */
	private String defaultLogoId;
	private String logoUrl;
	private String logoImageType;
	/**
	 * UserAccountsSaxHandler fills this from the account_id element.
	 */
	private String accountID;
	/**
	 * This and the next four fields come from the hyphenated elements error-level, status-code,
	 * status-text, message and verify-status.
	 */
	private String errorLevel;
	private String statusCode;
	private String statusText;
	private String message;
	private String verifyStatus;
	
	
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategory() {
		return category;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
	public void setProvider(String provider) {
		this.provider = provider;
	}
	public String getProvider() {
		return provider;
	}
	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}
	public String getLoginUrl() {
		return loginUrl;
	}
	public void setDefaultLogo(String defaultLogo) {
		this.defaultLogo = defaultLogo;
	}
	public String getDefaultLogo() {
		return defaultLogo;
	}
	public void setDefaultLogoId(String defaultLogoId) {
		this.defaultLogoId = defaultLogoId;
	}
	public String getDefaultLogoId() {
		return defaultLogoId;
	}
	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}
	public String getLogoUrl() {
		return logoUrl;
	}
	public void setLogoImageType(String logoImageType) {
		this.logoImageType = logoImageType;
	}
	public String getLogoImageType() {
		return logoImageType;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}
	public String getAccountID() {
		return accountID;
	}
	public void setErrorLevel(String errorLevel) {
		this.errorLevel = errorLevel;
	}
	public String getErrorLevel() {
		return errorLevel;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
	public String getStatusText() {
		return statusText;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}
	public void setVerifyStatus(String verifyStatus) {
		this.verifyStatus = verifyStatus;
	}
	public String getVerifyStatus() {
		return verifyStatus;
	}
	
}

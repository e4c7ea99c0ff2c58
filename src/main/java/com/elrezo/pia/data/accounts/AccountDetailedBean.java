/*
 * Extends AccountBean with an AccountStatusBean that is set once in the constructor. The SAX
 * handler builds these with the logo and logo URL left null.
 */
package com.elrezo.pia.data.accounts;

public class AccountDetailedBean extends AccountBean {

	private AccountStatusBean _statusBean;

	public AccountDetailedBean(String accountID, String providerName, String description, String logo, String logoUrl, String category, String loginUrl, AccountStatusBean statusBean) {
		super(accountID, providerName, description, logo, logoUrl, category, loginUrl);
		setStatusBean(statusBean);

	}

	public AccountStatusBean getStatusBean() {
		return _statusBean;
	}

	private void setStatusBean(AccountStatusBean type) {
		_statusBean = type;
	}

}

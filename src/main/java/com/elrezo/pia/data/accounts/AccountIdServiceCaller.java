package com.elrezo.pia.data.accounts;

import com.elrezo.android.ServiceCaller;

/**
 * A ServiceCaller that also carries the account ID it works on.
 */
public abstract class AccountIdServiceCaller extends ServiceCaller {

	/**
	 * @return the accountID
	 */
	public abstract String getAccountID();

	/**
	 * @param accountID
	 *            the accountID to set
	 */
	public abstract void setAccountID(String accountID);

}

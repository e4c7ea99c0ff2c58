/*
 * Service caller that must also report its account id.
 */
package com.elrezo.android;

public abstract class ServiceCallerWithAccountID extends ServiceCaller {
	public abstract String getAccountIDFromCaller();
}

/*
 * Names the columns of the cash accounts table and gives each column's position in the default
 * projection of CashDbFetchTask, where _ID from BaseColumns sits at index 0.
 */
package com.elrezo.pia.data.cash;

import android.provider.BaseColumns;

public class CashTableColumns implements BaseColumns{
	
	public static final String DEFAULT_SORT_ORDER = "modified DESC";

	public static final String ACCOUNT_ID = "accountID";
	public static final String ACCOUNT_NAME = "accountName";
	public static final String PROVIDER_NAME = "providerName";
	public static final String BALANCE = "balance";
	public static final String CURRENCY = "currency";
	public static final String ACCOUNT_CLASS = "accountClass";
	public static final String IS_STATUS_OK = "isStatusOk";

	/**
	 * These positions hold only for a projection listing _ID followed by the seven columns in the
	 * order above; with any other order, the cursor reads would fill the wrong bean fields.
	 */
	public static final int COLUMN_ACCOUNT_ID_INDEX = 1;
	public static final int COLUMN_ACCOUNT_NAME_INDEX = 2;
	public static final int COLUMN_PROVIDER_NAME_INDEX = 3;
	public static final int COLUMN_BALANCE_INDEX = 4;
	public static final int COLUMN_CURRENCY_INDEX = 5;
	public static final int COLUMN_ACCOUNT_CLASS_INDEX = 6;
	public static final int COLUMN_IS_STATUS_OK_INDEX = 7;

}

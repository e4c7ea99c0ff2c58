/*
 * Column names and cursor positions for stored credit cards; the index constants match the default
 * projection order in CreditDbFetchTask: _ID, accountID, data, currency.
 */
package com.elrezo.pia.data.payments.creditcard;

import android.provider.BaseColumns;

public class CreditCardsColumns implements BaseColumns {
	
	public static final String DATA = "data";
	public static final String ACCOUNT_ID = "accountID";
	public static final String CURRENCY = "currency";
	public static final String DEFAULT_SORT_ORDER = "modified DESC";
	
	public static final int COLUMN_ACCOUNT_ID_INDEX = 1;
	public static final int COLUMN_DATA_INDEX = 2;
	public static final int COLUMN_CURRENCY_INDEX = 3;
}

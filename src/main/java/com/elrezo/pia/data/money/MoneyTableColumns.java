/*
 * Names the columns of the money table and sets the position each one takes in a query result.
 */
package com.elrezo.pia.data.money;

import android.provider.BaseColumns;

public class MoneyTableColumns  implements BaseColumns {

	public static final String DEFAULT_SORT_ORDER = "modified DESC";
	public static final String NAME = "name";
	/**
	 * The indexes follow the default projection in MoneyDbFetchTask, with _ID from BaseColumns at
	 * 0, so name is 1 and errorLevel is 7. Reordering either side makes rows be read from the
	 * wrong columns.
	 */
	public static final int COLUMN_NAME_INDEX = 1;
	public static final String BALANCE = "balance";
	public static final int COLUMN_BALANCE_INDEX = 2;
	public static final String CURRENCY = "currency";
	public static final int COLUMN_CURRENCY_INDEX = 3;
	public static final String CATEGORY = "category";
	public static final int COLUMN_CATEGORY_INDEX = 4;
	public static final String MINIMUM = "minimum";
	public static final int COLUMN_MINIMUM_INDEX = 5;
	public static final String ACCOUNT_ID = "accountId";
	public static final int COLUMN_ACCOUNT_ID_INDEX=6;
	public static final String ERROR_LEVEL = "errorLevel";
	public static final int COLUMN_ERROR_LEVEL_INDEX = 7;

}

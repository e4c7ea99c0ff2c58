/*
 * Names the columns of the bills table and the position each one is read from in a query result.
 */
package com.elrezo.pia.data.payments;

import android.provider.BaseColumns;

public class BillsTableColumns implements BaseColumns {

	public static final String DEFAULT_SORT_ORDER = "modified DESC";
	public static final String DATA = "data";
	/**
	 * Positions do not follow declaration order: accountID is 1, data is 2, category is 4 and min
	 * is 9, leaving 0 for _ID from BaseColumns. A projection must list its columns in this order
	 * for these indexes to match.
	 */
	public static final int COLUMN_DATA_INDEX = 2;
	public static final String CURRENCY = "currency";
	public static final int COLUMN_CURRENCY_INDEX = 3;
	public static final String TYPE = "type";
	public static final int COLUMN_TYPE_INDEX = 5;
	public static final String MESSAGE_COLOR = "messageColor";
	public static final int COLUMN_MESSAGE_COLOR_INDEX = 6;
	public static final String MANUAL = "manual";
	public static final int COLUMN_MANUAL_INDEX = 7;
	public static final String IS_STATUS_OK = "isStatusOk";
	public static final int COLUMN_IS_STATUS_OK_INDEX = 8;
	public static final String MIN = "min";
	public static final int COLUMN_MIN_INDEX = 9;
	public static final String CATEGORY = "category";
	public static final int COLUMN_CATEGORY_INDEX = 4;
	public static final String ACCOUNT_ID = "accountID";
	public static final int COLUMN_ACCOUNT_ID_INDEX=1;

}

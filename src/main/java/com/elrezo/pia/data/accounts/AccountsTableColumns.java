/*
 * Column names and fixed cursor indices for the accounts table, extending BaseColumns. The indices
 * 1 to 8 follow the declaration order of the eight names. Any code that reads a cursor by these
 * indices therefore depends on a projection listing the columns in exactly that order.
 */
package com.elrezo.pia.data.accounts;

import android.provider.BaseColumns;

public class AccountsTableColumns implements BaseColumns {

    /**
     * Sorts by a "modified" column, newest first.
     */
    public static final String DEFAULT_SORT_ORDER = "modified DESC";
    
    public static final String ACCOUNT_ID = "accountID";
    public static final String DATA = "data";
    public static final String LOGO = "logo";
    public static final String LOGO_URL = "logo_url";
    public static final String CATEGORY = "category";
    public static final String LOGIN_URL = "loginUrl";
    public static final String IS_REFRESHING = "isRefreshing";
    public static final String ERROR_LEVEL = "errorLevel";
    
    /* Column index. If the projection, changes, 
     * you MUST updated the values below!
     */
    public final static int COLUMN_ACCOUNT_ID_INDEX = 1;
    public final static int COLUMN_DATA_INDEX = 2;
    public final static int COLUMN_LOGO_INDEX = 3;
    public final static int COLUMN_LOGO_URL_INDEX = 4;
    public final static int COLUMN_CATEGORY_INDEX = 5;
    public final static int COLUMN_LOGIN_URL_INDEX = 6;
    public final static int COLUMN_IS_REFRESHING_INDEX = 7;
    public final static int COLUMN_ERROR_LEVEL_INDEX = 8;
    
    
}

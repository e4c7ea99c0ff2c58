/*
 * Sets up the SQLite schema for a local cache of seven tables and rebuilds it when the database
 * version changes. The CREATE statements are built once in the static block, and onCreate runs
 * them. onUpgrade drops each table through the public name constants and then calls onCreate. The
 * name constants and the names written into the CREATE strings must therefore stay identical. If
 * one differs, the drop misses the old table and the matching CREATE then fails because that table
 * already exists.
 */
package com.elrezo.pia.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elrezo.android.ClientLog;

public class PIADatabaseHelper extends SQLiteOpenHelper
{
        
        /**
         * Other classes use these names to address tables. onUpgrade drops by these names, so each
         * must equal the name in its CREATE string below.
         */
        public static final String XMLS_TABLE = "xmls";
        public static final String ALL_BILLS_TABLE = "billsTable";
        public static final String ACCOUNTS_TABLE = "accountsTable";
        public static final String CASH_SUMMARY_TABLE = "cashSummary";
        public static final String INVESTMENTS_SUMMARY_TABLE = "investmentsSummary";
        public static final String MONEY_SUMMARY_TABLE = "moneySummary";
        public static final String CREDIT_CARDS_TABLE = "creditCardsTable";
        public static final String URI_UPDATE_TABLE = "uriUpdate";
        
        
        private static final String LOG_TAG = "PIADatabaseHelper";
        
        //xml table columns
        private static final String TABLE_XMLS_CREATE;
        
        //all bills table columns
        private static final String BILLS_TABLE_CREATE;
        
        //accounts table columns
        private static final String ACCOUNTS_TABLE_CREATE;
        
        //cash table columns
        private static final String CASH_TABLE_CREATE;
        
        //investments table columns
        private static final String INVESTMENTS_TABLE_CREATE;
        
      //credit cards table columns
        private static final String CREDIT_CARDS_TABLE_CREATE;
        
        // money table columns
        private static final String MONEY_TABLE_CREATE;
        
		/**
		 * The DDL strings are assembled once, at class load, and reused by every onCreate call.
		 */
		static
		{
		    // The column order (_id, url, xml) fixes the cursor positions 1 and 2 that
		    // PIAXMLTableColumns hard-codes, so reordering columns here breaks those readers.
		    TABLE_XMLS_CREATE = "create table xmls (_id integer primary key autoincrement, "
		      + "url TEXT, xml TEXT);";
		    
		    // SQLite maps these declared types by affinity: BIGINT(20) gets INTEGER affinity,
		    // while VARCHAR(450) and TINYTEXT get TEXT affinity. The lengths are not enforced, so
		    // longer values are stored unchanged.
		    BILLS_TABLE_CREATE = "create table billsTable (_id integer primary key autoincrement, "
		    		+ "accountID BIGINT(20), data VARCHAR(450), currency TINYTEXT, category TINYTEXT, "
		    		+ "type TINYTEXT, messageColor TINYTEXT, manual TINYTEXT, isStatusOk TINYTEXT, "
		    		+ "min TINYTEXT);";
		    
		    ACCOUNTS_TABLE_CREATE = "create table accountsTable (_id integer primary key autoincrement, "
		    		+ "accountID BIGINT(20), data VARCHAR(450), logo TINYTEXT, "
		    		+ "logo_url TINYTEXT, category TINYTEXT, loginUrl TINYTEXT, isRefreshing TINYTEXT, "
		    		+ "errorLevel TINYTEXT);";
		    		
		    CASH_TABLE_CREATE = "create table cashSummary (_id integer primary key autoincrement, " 
		    		+ "accountID BIGINT(20), accountName TINYTEXT, providerName TEXT, "
		    		+ "balance TINYTEXT, currency TINYTEXT, accountClass TINYTEXT, isStatusOk TINYTEXT);";
		    
		    INVESTMENTS_TABLE_CREATE = "create table investmentsSummary (_id integer primary key autoincrement, " 
		    		+ "accountID BIGINT(20), accountName TINYTEXT, providerName TEXT, "
		    		+ "balance TINYTEXT, currency TINYTEXT, accountClass TINYTEXT, isStatusOk TINYTEXT);";
		    
		    // SQLite column names are case-insensitive, so accountId here and accountID in the
		    // other tables are both matched by either spelling in queries.
		    MONEY_TABLE_CREATE = "create table moneySummary (_id integer primary key autoincrement, " 
		    		+ "name TINYTEXT, balance TINYTEXT, currency TEXT, " 
		    		+ "category TINYTEXT, minimum TINYTEXT, accountId BIGINT(20), errorLevel TINYTEXT);";
		    
		    CREDIT_CARDS_TABLE_CREATE = "create table creditCardsTable (_id integer primary key autoincrement, " 
		    		+ "accountID BIGINT(20), data VARCHAR(1000), currency TINYTEXT);";
		}
        
        /**
         * The version passed here drives SQLiteOpenHelper. A higher version than the one stored on
         * disk triggers onUpgrade, and a new file triggers onCreate.
         */
        public PIADatabaseHelper(Context context, 
    				String name, 
    				SQLiteDatabase.CursorFactory factory, 
    				int version) 
        {
    		super(context, name, factory, version);
    	}
    
    	/*---------------------------------------------------------------------*/
    	/*                      SQLiteOpenHelper Implementation                */
    	/*---------------------------------------------------------------------*/
    	
    	@Override
    	public void onCreate(SQLiteDatabase db) 
    	{
    		ClientLog.e(LOG_TAG, "onCreate started");
    		
    		// None of the tables references another, so the order of these statements is free. A
    		// failing statement throws and leaves the remaining tables uncreated.
    		db.execSQL(TABLE_XMLS_CREATE);
    		db.execSQL(BILLS_TABLE_CREATE);
    		db.execSQL(ACCOUNTS_TABLE_CREATE);
    		db.execSQL(CASH_TABLE_CREATE);
    		db.execSQL(INVESTMENTS_TABLE_CREATE);
    		db.execSQL(MONEY_TABLE_CREATE);
    		db.execSQL(CREDIT_CARDS_TABLE_CREATE);
    	}
    	
    	
    	@Override
    	public void onUpgrade(SQLiteDatabase db, 
    						int oldVersion, 
    						int newVersion) 
    	{
    		
    		// Every cached table is dropped here, so all cached data is discarded on every version
    		// change before the tables are created again.
    		Log.e(LOG_TAG, "Upgrading DB from " + oldVersion + " to " + newVersion);
    		// IF EXISTS keeps the drop from failing when a table is absent from the older schema.
    		db.execSQL("DROP TABLE IF EXISTS " + XMLS_TABLE);
    		db.execSQL("DROP TABLE IF EXISTS " + ALL_BILLS_TABLE);
    		db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE);
    		db.execSQL("DROP TABLE IF EXISTS " + CASH_SUMMARY_TABLE);
    		db.execSQL("DROP TABLE IF EXISTS " + INVESTMENTS_SUMMARY_TABLE);
    		db.execSQL("DROP TABLE IF EXISTS " + MONEY_SUMMARY_TABLE);
    		db.execSQL("DROP TABLE IF EXISTS " + CREDIT_CARDS_TABLE);
    		// Recreating through onCreate keeps one source of truth for the schema, and every
    		// upgrade leaves all tables empty.
    		onCreate(db);
    	}
    	
        
        
}

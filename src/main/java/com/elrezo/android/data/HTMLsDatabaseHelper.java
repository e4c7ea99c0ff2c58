/*
 * Manages a SQLite database that holds one table of named HTML text. onCreate builds the table,
 * and onUpgrade drops it and builds it again.
 */
package com.elrezo.android.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class HTMLsDatabaseHelper extends SQLiteOpenHelper {
	
	public static final String HTMLS_TABLE = "htmls";
	//LOG
	private static final String LOG_TAG = "**********HTMLs DB Helper*************";
	
	/**
	 * Rows get an autoincrement integer _id. html_name has no uniqueness constraint, so several
	 * rows may share one name.
	 */
	private static final String TABLE_HTMLS_CREATE = "create table " + HTMLS_TABLE
				+ " (_id integer primary key autoincrement, "
				+ "html_name TEXT, "
				+ "html_data TEXT);";
	
	

	public HTMLsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TABLE_HTMLS_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e(LOG_TAG, "Upgrading DB from " + oldVersion + " to "
		        + newVersion);

		// Dropping the table throws away every stored row on upgrade. onCreate then recreates the
		// table empty with the current schema.
		db.execSQL("DROP TABLE IF EXISTS " + HTMLS_TABLE);

		onCreate(db);

	}

}

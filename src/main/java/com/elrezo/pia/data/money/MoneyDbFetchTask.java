/*
 * Loads money summary rows from a content provider on a background thread and hands them to a
 * ServiceCaller on the UI thread. doInBackground queries the given Uri with the current
 * projection, decrypts each balance, builds one MoneySummaryBean per row and returns the list, or
 * null when the query fails or no row could be read. onPostExecute then passes that result to the
 * caller's success method.
 */
package com.elrezo.pia.data.money;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.HTMLsProvider;

import java.util.ArrayList;
import java.util.List;

public class MoneyDbFetchTask extends AsyncTask<Uri, Void, List<MoneySummaryBean>> {
	
	private final static String LOG_TAG="BillsDBFetchTask";
	private ServiceCaller _caller;
	private Application _context;
	/**
	 * Rows are read by the fixed indexes in MoneyTableColumns, so a projection passed to
	 * setProjection must keep these positions.
	 */
	private String[] _projection  = {
			MoneyTableColumns._ID,
			MoneyTableColumns.NAME,
			MoneyTableColumns.BALANCE,
			MoneyTableColumns.CURRENCY,
			MoneyTableColumns.CATEGORY,
			MoneyTableColumns.MINIMUM,
			MoneyTableColumns.ACCOUNT_ID,
			MoneyTableColumns.ERROR_LEVEL
	};
	public MoneyDbFetchTask(final Application context) {
		_context=context;
	}
	
	public MoneyDbFetchTask(final ServiceCaller caller, final Application context) {
		_context=context;
		_caller=caller;
	}
	
	public ServiceCaller getCaller(){return _caller;}
	public void setCaller(final ServiceCaller caller) {
		this._caller = caller;
	}
	
	public void setProjection(final String[] projection) {_projection=projection;}
	
	@Override
	protected List<MoneySummaryBean> doInBackground(Uri... params) {
		Cursor cursor=null;
		List<MoneySummaryBean> result=null;
		try {
			// Only the first Uri is used. If the query throws or returns null, the getCount call
			// throws, the catch closes any open cursor, and null is returned.
			cursor=_context.getContentResolver().query(params[0], _projection, null, null, null);
			ClientLog.d(LOG_TAG, "received "+cursor.getCount() +" results for "+params[0]);
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor!=null) cursor.close();
			return result;
		}
		
		try {
			while (!cursor.isAfterLast()) {
				// A failure on one row, such as a failed decryption, is logged and skips only that
				// row. The finally block still advances the cursor so the loop moves on.
				try {
					final MoneySummaryBean rec = new MoneySummaryBean();
					// the balance column is stored encrypted
					final String encriptedData = cursor.getString(MoneyTableColumns.COLUMN_BALANCE_INDEX);
					final String balance = HTMLsProvider.decript(encriptedData);
					rec.setBalance(balance);
					rec.setAccountID(cursor.getString(MoneyTableColumns.COLUMN_ACCOUNT_ID_INDEX));
					rec.setName(cursor.getString(MoneyTableColumns.COLUMN_NAME_INDEX));
					rec.setCategory( cursor.getString(MoneyTableColumns.COLUMN_CATEGORY_INDEX));
					rec.setCurrency( cursor.getString(MoneyTableColumns.COLUMN_CURRENCY_INDEX));
					rec.setErrorLevel( cursor.getString(MoneyTableColumns.COLUMN_ERROR_LEVEL_INDEX));
					rec.setMinimum( cursor.getString(MoneyTableColumns.COLUMN_MINIMUM_INDEX));
					// The list is created lazily, so an empty cursor gives null rather than an
					// empty list.
					if (result==null) {
						result=new ArrayList<>();
					}
					result.add(rec);
				} catch (Exception ed) {
					ed.printStackTrace();
					ClientLog.e(LOG_TAG, "Error!!", ed);
				} finally {
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor!=null) cursor.close();
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(List<MoneySummaryBean> result) {
		if (isCancelled()) {
			ClientLog.d(LOG_TAG,"isCancelled activated");
		}
		ClientLog.d(LOG_TAG, "calling success");
		try {
			// If no caller was set through the two-argument constructor or setCaller, this call
			// throws and the error is only logged, so the result is dropped.
			_caller.success(result);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
}

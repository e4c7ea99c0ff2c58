/*
 * Loads cash account rows from a content provider on a background thread and hands them to a
 * ServiceCaller on the UI thread. doInBackground queries the first URI passed to execute with the
 * current projection, turns each cursor row into a CashSummaryBean using fixed column indices, and
 * closes the cursor. onPostExecute then passes the list to the caller's success. The caller has to
 * be set, through the two-argument constructor or setCaller, before the task finishes.
 */
package com.elrezo.pia.data.cash;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;

import java.util.ArrayList;
import java.util.List;

public class CashDbFetchTask extends
		AsyncTask<Uri, Void, List<CashSummaryBean>> {
	private Application _context;
	private ServiceCaller _caller;
	private static final String LOG_TAG = "CashDbFetchTask";
	/**
	 * The column order must match the index constants in CashTableColumns, because rows are read
	 * by position: _ID is at 0 and the account id at 1. A projection passed to setProjection has
	 * to keep that same order.
	 */
	private String[] _projection = new String[] {CashTableColumns._ID, CashTableColumns.ACCOUNT_ID, CashTableColumns.ACCOUNT_NAME, CashTableColumns.PROVIDER_NAME, CashTableColumns.BALANCE, CashTableColumns.CURRENCY, CashTableColumns.ACCOUNT_CLASS, CashTableColumns.IS_STATUS_OK};
	
	public CashDbFetchTask(Application context) {
		super();
		_context = context;
	}

	public void setProjection(String[] projection) {
		_projection = projection;
	}

	public CashDbFetchTask(ServiceCaller callback, Application context) {
		super();
		_context = context;
		_caller = callback;
	}

	public ServiceCaller getCaller() {
		return _caller;
	}

	public void setCaller(ServiceCaller caller) {
		_caller = caller;
	}


	@Override
	protected List<CashSummaryBean> doInBackground(Uri... params) {

		// The list stays null when the query fails or returns zero rows: with no rows, isAfterLast
		// is already true and the loop never runs, so the caller receives null rather than an
		// empty list.
		List<CashSummaryBean> list = null;		
		Cursor c = null;
		CashSummaryBean bean = null;
		try {
			Uri uri = params[0];
			try {
				
				c = _context.getContentResolver()
						.query(uri, _projection, null, null, null);

				ClientLog.d(LOG_TAG, "received " + c.getCount() + " results for " + uri);
				c.moveToFirst();
			} catch (Exception e) {
				e.printStackTrace();
				return list;
			}
			try {
				while (!c.isAfterLast()) {
					// A row that fails to read is logged and skipped, and the cursor still
					// advances, so one bad row does not stop the rows after it.
					try {
						bean = new CashSummaryBean();
						bean.setAccountId(c.getString(CashTableColumns.COLUMN_ACCOUNT_ID_INDEX));
						bean.setAccountName(c.getString(CashTableColumns.COLUMN_ACCOUNT_NAME_INDEX));
						bean.setProviderName(c.getString(CashTableColumns.COLUMN_PROVIDER_NAME_INDEX));
						bean.setBalance(c.getString(CashTableColumns.COLUMN_BALANCE_INDEX));
						bean.setCurrency(c.getString(CashTableColumns.COLUMN_CURRENCY_INDEX));
						bean.setAccountClass(c.getString(CashTableColumns.COLUMN_ACCOUNT_CLASS_INDEX));
						bean.setIsStatusOk(c.getString(CashTableColumns.COLUMN_IS_STATUS_OK_INDEX));

						if (list == null) {
							list = new ArrayList<CashSummaryBean>();
						}
						list.add(bean);
					} catch (Exception e) {
						e.printStackTrace();
						ClientLog.e(LOG_TAG, "Error!!", e);
					}

					c.moveToNext();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return list;
			}
		} finally {
			// c is null only when the query itself threw, so the cursor is closed on every other
			// path, including early returns.
			if (c != null) {
				c.close();
			}
		}

		return list;
	}
	
	@Override
	protected void onPostExecute(List<CashSummaryBean> result) {
		// Cancellation is only logged here; it does not stop the call to success.
		if (isCancelled()) {
			ClientLog.d(LOG_TAG, "isCancelled activated");
		}
		ClientLog.d(LOG_TAG, "calling success");
		// An exception thrown from the caller's success is logged rather than passed on to the UI
		// thread.
		try {
			_caller.success(result);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	
}

/*
 * Runs a content-resolver query on a background thread, turns each cursor row into an AccountBean,
 * and reports back on the main thread through a ServiceCaller. doInBackground reads columns by
 * index, so a projection given through setProjection must keep the same column order. The caller
 * must be set before the task runs. A row that fails is logged and skipped. A query that fails is
 * stored in _error, which onPostExecute turns into a failure call instead of success.
 */
package com.elrezo.pia.data.accounts;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.HTMLsProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads accounts from a content URI off the main thread and hands the list to the caller's
 * success, or a failed query to its failure.
 */
public class AccountsDBFetchTask extends AsyncTask<Uri, Void, List<AccountBean>> {

	// ============================================
	// Static Fields
	// ============================================
	static private final String LOG_TAG = "AccountsDBFetchTask";

	// ============================================
	// Private Fields
	// ============================================
	private ServiceCaller _caller;
	/**
	 * Set only when the query as a whole fails, on the background thread, and read in
	 * onPostExecute on the main thread.
	 */
	private Exception _error;

	/**
	 * Column order matters: index 1 is read as accountID and 2 as data. Indexes 3 to 6 are logo,
	 * logo URL, category and login URL, and index 8 is the error level.
	 */
	private String[] _projection = { "_id", "accountID", "data", "logo",
			"logo_url", "category", "loginUrl", "isRefreshing",
			"errorLevel" };
	private Application _context;

	// ============================================
	// Constructors
	// ============================================
	public AccountsDBFetchTask(Application context) {
		_context = context;
	}

	public AccountsDBFetchTask(ServiceCaller caller, Application context) {
		_context = context;
		_caller = caller;
	}

	// ============================================
	// Getters / Setters
	// ============================================
	public ServiceCaller getCaller() {
		return _caller;
	}

	public void setCaller(ServiceCaller caller) {
		_caller = caller;
	}

	public void setProjection(String[] projection) {
		_projection = projection;
	}

	// ============================================
	// AsyncTask Callbacks
	// ============================================

	@Override
	protected List<AccountBean> doInBackground(Uri... params) {

		// Only the first URI passed to execute is used.
		Uri accountsUri = params[0];
		ClientLog.d(LOG_TAG, "doInBackground started with " + accountsUri);

		Cursor cursor = null;
		List<AccountBean> accountsList = null;
		try {
			cursor = _context.getContentResolver().query(accountsUri, _projection, null, null, null);
			ClientLog.d(LOG_TAG, "received " + cursor.getCount() + " results for " + accountsUri);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				try {
					// stored as "providerName>description"
					String data = HTMLsProvider.decript(cursor.getString(2));
					// A limit of 2 splits on the first ">" only, so "Bank>Main>Old" gives "Bank"
					// and "Main>Old". Data without ">" gives one element, so reading index 1
					// throws and the catch below skips that row.
					String[] providerArray = data.split(">", 2);

					String accountID = cursor.getString(1);
					String providerName = providerArray[0];
					String description = providerArray[1];
					String logo = cursor.getString(3);
					String logoUrl = cursor.getString(4);
					String category = cursor.getString(5);
					String loginUrl = cursor.getString(6);
					String errorLevel = cursor.getString(8);

					AccountBean accountBean = new AccountBean(accountID, providerName, description, logo, logoUrl, category, loginUrl);
					accountBean.setErrorLevel(errorLevel);
					// The list is created on the first good row. An empty cursor, or one where
					// every row fails, therefore returns null rather than an empty list.
					if (accountsList == null) {

						accountsList = new ArrayList<AccountBean>();
					}
					accountsList.add(accountBean);

				} catch (Exception e) {
					e.printStackTrace();
					ClientLog.e(LOG_TAG, "Error!!", e);
				}
				cursor.moveToNext();

			}

		} catch (Exception e) {
			e.printStackTrace();
			ClientLog.e(LOG_TAG, "Error reading accounts from " + accountsUri, e);
			_error = e;

		} finally {
			// Closes the cursor on every path, including a failed read.
			if (cursor != null) {
				cursor.close();

			}

		}

		return accountsList;

	}

	@Override
	protected void onPostExecute(List<AccountBean> result) {

		// Cancellation is only logged, and the caller is still notified below.
		if (isCancelled()) {
			ClientLog.d(LOG_TAG, "isCancelled activated");

		}
		ClientLog.d(LOG_TAG, "calling success");
		try {
			// Row errors never reach here: only a failed query produces failure, with a null first
			// argument and the exception's toString as the message. Exceptions thrown by the
			// callbacks, including one from a caller that was never set, are logged and dropped.
			if (_error != null) {
				_caller.failure(null, _error.toString());
			} else {
				_caller.success(result);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

	}

}

/*
 * Loads stored credit cards from a content provider on a background thread and hands them to a
 * ServiceCaller on the main thread. Each row's data column is decrypted with HTMLsProvider.decript
 * and then split into ten '>'-separated fields. The account id and currency columns are read
 * directly. A row that fails to parse is logged and skipped, and the other rows still load. The
 * result is null rather than an empty list when nothing is found or the query fails, and callers
 * receive it unchanged through success.
 */
package com.elrezo.pia.data.payments.creditcard;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.HTMLsProvider;

import java.util.ArrayList;
import java.util.List;

public class CreditDbFetchTask extends AsyncTask<Uri, Void, List<CreditCardBean>> {

	private static final String LOG_TAG = "CashDbFetchTask";
	/**
	 * The order must match the CreditCardsColumns index constants; a projection passed to
	 * setProjection has to keep ID, account id, data and currency at positions 0 to 3.
	 */
	private String[] _projection = new String[] { CreditCardsColumns._ID, 
            CreditCardsColumns.ACCOUNT_ID, 
            CreditCardsColumns.DATA, 
            CreditCardsColumns.CURRENCY };
      
	/**
	 * Needed by onPostExecute; with the one-argument constructor setCaller must be called before
	 * the task runs, otherwise the success call fails and the error is only logged.
	 */
	private ServiceCaller _caller; 
	
	private Application _context;
	
	public CreditDbFetchTask(Application activity) {
		_context = activity;
	}
	
	public CreditDbFetchTask(ServiceCaller caller, Application activity) {
		_context = activity;
		_caller = caller;
	}
	
	
	public void setProjection(String[] projection) {
		this._projection = projection;
	}

	public ServiceCaller getCaller() {
		return _caller;
	}

	public void setCaller(ServiceCaller _caller) {
		this._caller = _caller;
	}
	
	@Override
	protected List<CreditCardBean> doInBackground(Uri... params) {
		
		// Only the first Uri is queried; any others are ignored.
		Uri uri = params[0];
		Cursor cursor = null;
		List<CreditCardBean> resultList = null;
		try {
			cursor = _context.getContentResolver().query(uri, _projection, null, null, null);
			// A null cursor fails here, and the outer catch then returns null.
			ClientLog.d(LOG_TAG, "received " + cursor.getCount() + " results for " + uri);
			if (!cursor.moveToFirst()) {
				// No rows means a null result, not an empty list.
				return resultList;
			}
			CreditCardBean bean;
			String decriptedData;
			CreditData dataBeans; 
			while(!cursor.isAfterLast()) {
				try {
					bean = new CreditCardBean();
					decriptedData = HTMLsProvider.decript(cursor.getString(CreditCardsColumns.COLUMN_DATA_INDEX));
					dataBeans = parseCreditData(decriptedData);
					bean.setAccountID(cursor.getString(CreditCardsColumns.COLUMN_ACCOUNT_ID_INDEX));
					bean.setCurrency(cursor.getString(CreditCardsColumns.COLUMN_CURRENCY_INDEX));
					bean.setProviderName(dataBeans.getProviderName());
					bean.setAccountName(dataBeans.getAccountName());
					bean.setMinimum(dataBeans.getMinimum());
					bean.setDueDate(dataBeans.getDueDate());
					bean.setBalance(dataBeans.getBalance());
					bean.setAvailableCredit(dataBeans.getAvailableCredit());
					bean.setTotalCredit(dataBeans.getTotalCredit());
					bean.setUsagePercentage(dataBeans.getUsagePercentage());
					bean.setApr(dataBeans.getApr());
					bean.setMinPercentage(dataBeans.getMinPercentage());
					// The list is created on the first parsed row, so the result stays null when
					// every row fails.
					if (resultList == null) { 
						resultList = new ArrayList<CreditCardBean>();
					}
					resultList.add(bean);
				}
				catch (Exception e) {
					e.printStackTrace();
					ClientLog.e(LOG_TAG, "Error!!" , e);
				}
				// Moving on is outside the row's try, so a bad row never stalls the loop.
				cursor.moveToNext();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Returns whatever rows were collected before the failure; the finally block still
			// closes the cursor.
			return resultList;
		}
		finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return resultList;
	}

	// The decrypted record holds ten '>'-separated fields; empty fields become null.
	private CreditData parseCreditData(String decriptedData) {
		
		ClientLog.d(LOG_TAG, "parseBillsData");
		final String delimeter = ">";
		
		String minPercentage;
		
		// The limit of 10 keeps empty trailing pieces and caps the count at ten, so any further
		// '>' stays inside the last piece; a record with fewer than ten pieces makes the index-9
		// read below throw, and that row is skipped.
		String [] splitedString = decriptedData.split(delimeter, 10);
		
		for (int i = 0; i < splitedString.length; i++) {
			// Empty pieces, and a last piece made of a single '>', become null.
			if (splitedString[i].equals(">") || splitedString[i].length() == 0) {
				splitedString[i] = null;
			}
		}
		
		if (splitedString[9] != null) {
			// Removes every '>' left in the last piece, so "40>" and "4>0" both become "40".
			minPercentage = splitedString[9].replace(delimeter, "");
		}
		else {
			minPercentage = null;
		}
		
		ClientLog.d(LOG_TAG, "parsed " + splitedString.length + " fields");
		
		// Piece order: provider, account name, minimum, due date, balance, available credit, total
		// credit, usage percentage, APR, minimum percentage.
		CreditData result = new CreditData (splitedString[0],splitedString[1],splitedString[2],
				splitedString[3],splitedString[4],splitedString[5],splitedString[6],splitedString[7],splitedString[8], minPercentage);
		
		return result;
	}
	
	@Override
	protected void onPostExecute (List<CreditCardBean> data) {
		
		if (isCancelled()) {
			ClientLog.d(LOG_TAG, "isCancelled activated");
		}
		
		ClientLog.d(LOG_TAG, "calling success");

		try {
			// The list may be null here, and any exception thrown by success is logged rather than
			// passed on.
			_caller.success(data);
		}
		catch(Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	/**
	 * Holds one record's decrypted fields until they are copied into a CreditCardBean.
	 */
	private class CreditData {
		private String _providerName;
		private String _accountName;
		private String _minimum;
		private String _dueDate;
		private String _balance;
		private String _availableCredit;
		private String _totalCredit;
		private String _usagePercentage;
		private String _apr;
		private String _minPercentage;
		
		public CreditData(String providerName, String accountName, String minimum,
				String dueDate, String balance, String availbleCredit,
				String totalCredit, String usagePercentage, String apr, String minPercentage) {
			
			setProviderName(providerName);
			setAccountName(accountName);
			setMinimum(minimum);
			setDueDate(dueDate);
			setBalance(balance);
			setAvailableCredit(availbleCredit);
			setTotalCredit(totalCredit);
			setUsagePercentage(usagePercentage);
			setApr(apr);
			setMinPercentage(minPercentage);
		}

		public void setProviderName(String providerName) {
			this._providerName = providerName;
		}

		public String getProviderName() {
			return _providerName;
		}

		public void setAccountName(String accountName) {
			this._accountName = accountName;
		}

		public String getAccountName() {
			return _accountName;
		}

		public void setMinimum(String minimum) {
			this._minimum = minimum;
		}

		public String getMinimum() {
			return _minimum;
		}

		public void setDueDate(String dueDate) {
			this._dueDate = dueDate;
		}

		public String getDueDate() {
			return _dueDate;
		}

		public void setBalance(String balance) {
			this._balance = balance;
		}

		public String getBalance() {
			return _balance;
		}

		public void setAvailableCredit(String availableCredit) {
			this._availableCredit = availableCredit;
		}

		public String getAvailableCredit() {
			return _availableCredit;
		}

		public void setTotalCredit(String totalCredit) {
			this._totalCredit = totalCredit;
		}

		public String getTotalCredit() {
			return _totalCredit;
		}

		public void setUsagePercentage(String usagePercentage) {
			this._usagePercentage = usagePercentage;
		}

		public String getUsagePercentage() {
			return _usagePercentage;
		}

		public void setApr(String apr) {
			this._apr = apr;
		}

		public String getApr() {
			return _apr;
		}

		public void setMinPercentage(String minPercentage) {
			this._minPercentage = minPercentage;
		}

		public String getMinPercentage() {
			return _minPercentage;
		}
	}
}

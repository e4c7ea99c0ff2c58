/*
 * Reads bill rows from a content provider on a background thread and hands them to a ServiceCaller
 * as PaymentItemBean objects. doInBackground queries the given URI and passes each row's data
 * column through HTMLsProvider.decript. parseBillsData splits the result into title, description,
 * due date, value and message, and the other bean fields come straight from the remaining columns.
 * onPostExecute then passes the list to the caller's success method.
 */
package com.elrezo.pia.data;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.pia.data.payments.PaymentItemBean;

import java.util.ArrayList;
import java.util.List;

public class BillsDBFetchTask extends AsyncTask<Uri, Void, List<PaymentItemBean>> {
	private static final String LOG_TAG = "BillsDBFetchTask";
	private Application _context;
	private ServiceCaller _caller;
	/**
	 * Column indices in doInBackground follow this order, so a projection passed to setProjection
	 * must keep the same columns in the same places.
	 */
	private String[] _projection = {"_id",
			"accountID", "data",
			"currency", "category",
			"type", "messageColor", "manual", 
			"isStatusOk", "min"};
	
	public BillsDBFetchTask(Application context) {
		_context = context;
	}

	public BillsDBFetchTask(ServiceCaller caller, Application context) {
		_context = context;
		_caller = caller;
	}

	
	public void setProjection(String[] projection) {
		_projection = projection;
	}
	
	
	public ServiceCaller getCaller() {
		return _caller;
	}

	public void setCaller(ServiceCaller caller) {
		this._caller = caller;
	}

	@Override
	protected List<PaymentItemBean> doInBackground(Uri... params) {
		Uri uri = params[0];
		Cursor c = null;
		// Stays null when the query returns no rows, and null is then what the caller receives.
		List<PaymentItemBean> bean_list = null;
		try {
			c = _context.getContentResolver().query(uri, _projection, null, null, null);
			ClientLog.d(LOG_TAG, "received " + c.getCount() + " results for " + uri);
			PaymentItemBean bean;
			c.moveToFirst();
			
			while (!c.isAfterLast()) {
				try {
					bean = new PaymentItemBean();
					// 0 is the key , 1 is the accountID
					String data = HTMLsProvider.decript(c.getString(2));
					BillsData billsData = parseBillsData(data);
					bean.setTitle(billsData.getTitle());
					bean.setAccountID(c.getString(1));
					bean.setDescription(billsData.getDescription());
					bean.setNormalizedDate(billsData.getDueDate());
					bean.setValue(billsData.getValue());
					bean.setCurrency(c.getString(3));
					bean.setCategory(c.getString(4));
					bean.setType(c.getString(5));
					bean.setMessage(billsData.getMessage());
					bean.setMessageColor(c.getString(6));
					bean.setManual(c.getString(7));
					bean.setIsStatusOK(c.getString(8));
					bean.setMin(c.getString(9));
					
					if (null == bean_list) {
						bean_list = new ArrayList<PaymentItemBean>();
					}
					bean_list.add(bean);
				} catch (Exception ee) {
					ee.printStackTrace();
					ClientLog.e(LOG_TAG, "Error!!", ee);
				}
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return bean_list;
	}
	
	private BillsData parseBillsData(String src)
	{
		ClientLog.d(LOG_TAG, "parseBillsData");
		BillsData result = null;
		if(src == null || src.length() == 0)
		{
			result = new BillsData();		
		}
		else
		{
			String delimeter = ">";
			// A limit of 5 keeps any further '>' inside the last field: "A>B>C>D>E>F" gives A, B,
			// C, D and "E>F", and the message becomes "EF" once the remaining delimiters are
			// removed.
			String[] splitedString = src.split(delimeter, 5);
			
			for(int i = 0; i < splitedString.length; i++)
			{
				// Empty fields become null, so "A>>C>D>E" yields a null description.
				if(splitedString[i].equals(delimeter) || splitedString[i].length() == 0)
				{
					splitedString[i] = null;
				}					
			}
			
			try
			{
				String message = null;
				// With fewer than five fields this index throws. The catch logs it and null is
				// returned, so filling that row's bean throws and the row is skipped.
				if(splitedString[4] != null) {
					message = splitedString[4].replace(delimeter, "");
				}
				
				ClientLog.d(LOG_TAG, "parsed " + splitedString.length + " fields");

				// The constructor takes the third field as the due date and the fourth as the
				// value.
				result = new BillsData(splitedString[0], splitedString[1], splitedString[2], splitedString[3], message);		
			}
			catch(Exception ee)
			{
				ClientLog.e(LOG_TAG, "Error in parseBillsData");
				ClientLog.e(LOG_TAG, "Error!", ee);
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(List<PaymentItemBean> data) {
		if (isCancelled()) {
			ClientLog.d(LOG_TAG, "isCancelled activated");
		}
		ClientLog.d(LOG_TAG, "calling success");
		try {
			// Failures in the caller, including a caller never set through the one-argument
			// constructor, are logged rather than thrown.
			_caller.success(data);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	private class BillsData
	{
		private String _title;
		private String _description;
		private String _value;
		private String _dueDate;
		private String _message;
		
		public BillsData(String title, String description, String dueDate, String value, String message)
		{
			setTitle(title);
			setDescription(description);
			setValue(value);
			setDueDate(dueDate);
			setMessage(message);
		}
		
		/**
		 * The empty-input form uses empty strings rather than nulls for every field.
		 */
		public BillsData()
		{
			setTitle("");
			setDescription("");
			setValue("");
			setDueDate("");
			setMessage("");
		}
		
		public void setTitle(String title)
		{
			_title = title;
		}
		
		public String getTitle()
		{
			return _title;
		}
		
		public void setDescription(String description)
		{
			_description = description;
		}
		
		public String getDescription()
		{
			return _description;
		}
		
		public void setValue(String value)
		{
			_value = value;
		}
		
		public String getValue()
		{
			return _value;
		}
		
		public void setDueDate(String dueDate)
		{
			_dueDate = dueDate;
		}
		
		public String getDueDate()
		{
			return _dueDate;
		}
		
		public void setMessage(String message)
		{
			_message = message;
		}
		
		public String getMessage()
		{
			return _message;
		}		
	}
}

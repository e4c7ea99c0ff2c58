/*
 * Renders cash account summaries as list rows. setList supplies the beans, and getView fills the
 * provider name, account name, account class and balance into a recycled or newly inflated row.
 * The balance cell shows either an amount or an orange alert icon in its place, depending on the
 * bean's status flag and on whether the balance text contains a comma. setList has to be called
 * before the list view first asks for a count.
 */
package com.elrezo.pia.data.cash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.r.R;

import java.util.List;

public class CashSummaryListAdapter extends BaseAdapter {

	Activity _context;
	List<CashSummaryBean> _list;
	private static final String LOG_TAG = "CashSummaryListAdapter";

	public CashSummaryListAdapter(Activity context) {
		super();
		_context = context;
	}

	public int getCount() {
		return _list.size();
	}

	public Object getItem(int pos) {
		return _list.get(pos);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Creates View and assigns its subviews. The Views are displayed in the list according to 
	 * the specified list layout. 
	 * Uses a View holder so recycled Views need no new subview lookups.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		CashSummaryHolder holder;
			if(convertView==null){

			  // The inflated root is cast to LinearLayout, so the row layout's root element must
			  // be one.
			  convertView = (LinearLayout)_context.getLayoutInflater().inflate(R.layout.cash_list_item_layout, null); 
			  
			  holder = new CashSummaryHolder();
			  holder.providerName = (TextView) convertView.findViewById(R.id.providerName);
			  holder.accountName = (TextView) convertView.findViewById(R.id.accountName);
			  holder.accountClass = (TextView) convertView.findViewById(R.id.accountClass);
			  holder.balance = (TextView) convertView.findViewById(R.id.balance);
			  holder.alertOrange = (ImageView) convertView.findViewById(R.id.alertOrange);
			  convertView.setTag(holder);
			}
			else{
			  holder = (CashSummaryHolder) convertView.getTag();
			}

			CashSummaryBean bean = _list.get(position);
			
			holder.providerName.setText(bean.getProviderName());
			holder.accountName.setText(bean.getAccountName());
			// The account class is shown only when it is non-empty, with two trailing spaces
			// appended; otherwise it is cleared.
			if (bean.getAccountClass() != null && !bean.getAccountClass().equals("")) {
				holder.accountClass.setText(bean.getAccountClass() + "  ");
			} else {
				holder.accountClass.setText("");
			}
			// A null currency becomes an empty prefix for the plain balance text shown in the
			// fallback branches below.
			String currency = "";
			if (bean.getCurrency() != null) {
				currency = bean.getCurrency();
			}
			// The balance must not be null, because indexOf runs outside the try block.
			String balance = bean.getBalance();
			int indexToStart = balance.indexOf(",");
			// a balance containing a comma is shown as is, without number formatting
			if (indexToStart < 0) {
				try {
					// A status of false, in any letter case, hides the amount and shows the alert
					// icon. A null status throws here, and the catch then shows the currency and
					// the raw balance.
					if (bean.getIsStatusOk().toLowerCase().equals("false")) {
						holder.balance.setVisibility(View.GONE);
						holder.alertOrange.setVisibility(View.VISIBLE);
					} else {
					
						// The parsed value is only logged, so the parse acts as a check. A balance
						// that is not a number throws, and the catch shows the currency joined to
						// the raw text; for example, USD with N/A shows USDN/A.
						double val = Double.parseDouble(bean.getBalance());
						ClientLog.d(LOG_TAG, "balance is " + val);
						holder.balance.setVisibility(View.VISIBLE);
						holder.alertOrange.setVisibility(View.GONE);
						holder.balance.setText(ViewUtil.formatCurrencyValue(bean.getBalance(), bean.getCurrency()));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					ClientLog.e(LOG_TAG, "Error in number format", e);
					// Both visibilities are set in every branch because a recycled row may still
					// show the other state from its previous position.
					holder.balance.setVisibility(View.VISIBLE);
					holder.alertOrange.setVisibility(View.GONE);
					holder.balance.setText(currency + bean.getBalance());
				}
			} else {
				holder.balance.setVisibility(View.VISIBLE);
				holder.alertOrange.setVisibility(View.GONE);
				holder.balance.setText(currency + bean.getBalance());
			}

			return convertView;
			
	}

	public void setList(List<CashSummaryBean> list) {
		_list = list;
		
	}
	
	/**
	 * Holds the row's five subviews and is stored as the row's tag when the row is inflated.
	 */
	static class CashSummaryHolder{

		  TextView providerName;
		  TextView accountName;
		  TextView accountClass;
		  TextView balance;
		  ImageView alertOrange;

	}

}

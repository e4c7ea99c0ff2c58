/*
 * Feeds a list where position 0 is drawn with a summary layout and every later position with a
 * card layout, so the list it shows must start with the totals entry. setList must be called
 * before the list asks for rows, because getCount reads the stored list. getView inflates the
 * right layout, keeps the looked-up views in a holder stored as the view's tag, and then fills in
 * text formatted by ViewUtil.formatCurrencyValue. It also sets a progress bar from the usage
 * percentage and shifts the minimum-payment marker by a left margin that setMinGauge computes.
 * Errors while binding are logged rather than thrown, so a bad value leaves that row partly
 * filled.
 */
package com.elrezo.pia.data.payments.creditcard;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.r.R;

import java.util.List;

public class CreditCardListAdapter extends BaseAdapter {
	
	private static final String LOG_TAG = "CreditCardListAdapter";
	
	/**
	 * Returned by getItemViewType; because getViewTypeCount reports 2, recycled views are handed
	 * back only to rows of the same type, so a cached holder always matches its layout.
	 */
	protected static final int FIRST_ITEM_TYPE = 0;
	protected static final int REGULAR_ITEM_TYPE = 1;
	private Activity _context;
	private List<CreditCardBean> _list;
	private int mProgress = 0;
	private Handler mProgressHandler;
	
	static class CreditCardItemHolder {
		TextView accountName;
		TextView providerName;
		TextView minimumDue;
		TextView minimumLabel;
		TextView totalCredit;
		TextView apr;
		TextView balance;
		ProgressBar progress;
		View minGauge;
		TextView available;
		TextView headerTitle;
		
		TextView totalCreditBalance;
		TextView totalMinimum;
		TextView totalAvailable;
	}
	
	public CreditCardListAdapter(Activity context) {
		
		_context = context;
	}
	
	public int getViewTypeCount () {
		return 2;
	}
	
	public int getItemViewType (int position) {
		 
		// Only the first position is a summary row, whatever bean is stored there.
		return position == 0 ?  FIRST_ITEM_TYPE : REGULAR_ITEM_TYPE; 
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public CreditCardBean getItem(int location) {
		return _list.get(location);
	}

	@Override
	public long getItemId(int location) {
		// Every row reports id 0.
		return 0;
	}
	
	public View getView (int location, View convertView, ViewGroup parent) {
		
		final int type = getItemViewType(location);
		CreditCardItemHolder holder = null;
		
		// A holder is built only for a newly inflated view; recycled views bring their own holder
		// through the tag.
		if (convertView == null) {
			holder = new CreditCardItemHolder();

			switch (type)
	         {
	            case FIRST_ITEM_TYPE: {
	               
	            	try {
	                	
	                    convertView = (RelativeLayout)_context.getLayoutInflater().inflate(R.layout.total_credit_layout, null);
	                
	                }
		            catch (Exception e) {
		            	ClientLog.e(LOG_TAG, "Error!", e);
		            	// When the summary layout can't be inflated, a bare View is returned so
		            	// the list still gets a row.
		            	return new View(_context);
	                }
	                
	            	holder.totalCredit = (TextView) convertView.findViewById(R.id.totalCredit);
					holder.balance = (TextView) convertView.findViewById(R.id.totalBalance);
					holder.available = (TextView) convertView.findViewById(R.id.totalAvailable);
					holder.progress = (ProgressBar) convertView.findViewById(R.id.ProgressBar01);
					holder.headerTitle = (TextView) convertView.findViewById(R.id.headerTitle);
					holder.minGauge = convertView.findViewById(R.id.minGauge);
	            	
	            	break;
	            }
	            
	            default:
					try {
						convertView = (RelativeLayout)_context.getLayoutInflater().inflate(R.layout.credit_card_item_layout, null);
						
						holder.accountName = (TextView) convertView.findViewById(R.id.accountName);
						holder.providerName = (TextView) convertView.findViewById(R.id.providerName);
						holder.totalCredit = (TextView) convertView.findViewById(R.id.totalCredit);
						holder.apr = (TextView) convertView.findViewById(R.id.apr);
						holder.progress = (ProgressBar) convertView.findViewById(R.id.ProgressBar01);
						holder.balance = (TextView) convertView.findViewById(R.id.balance);
						holder.minimumDue = (TextView) convertView.findViewById(R.id.minimumDue);
						holder.minimumLabel = (TextView) convertView.findViewById(R.id.minLabel);
						holder.minGauge = convertView.findViewById(R.id.minGauge);
					}
					catch (Exception e) {
		            	ClientLog.e(LOG_TAG, "Error!", e);
	                }
	     }
			// Keeping the holder in the tag lets later calls skip the findViewById lookups.
			convertView.setTag(holder);
		} 
		else {
			holder = (CreditCardItemHolder) convertView.getTag();
		}
		
		CreditCardBean bean = getItem(location);
		
		try {
			if (type == FIRST_ITEM_TYPE) {
				// In the summary row the view held as totalCredit shows the bean's minimum, that
				// is, the total-minimum value.
				holder.totalCredit.setText(ViewUtil.formatCurrencyValue(bean.getMinimum(), bean.getCurrency()));
				// The summary row itself is not counted: a list of 4 entries gives the title
				// "Credit Card Summary (3)".
				int numOfCards = getCount() - 1;
				holder.headerTitle.setText("Credit Card Summary ("+numOfCards+")");
				holder.balance.setText(ViewUtil.formatCurrencyValue(bean.getBalance(), bean.getCurrency()));
				holder.available.setText(ViewUtil.formatCurrencyValue(bean.getAvailableCredit(), bean.getCurrency()));
				// A null or non-numeric usage throws here, so the outer catch logs it and the
				// marker margin below is left unchanged.
				Double usage = Double.parseDouble(bean.getUsagePercentage());
				holder.progress.setProgress(usage.intValue());
				((RelativeLayout.LayoutParams) holder.minGauge.getLayoutParams()).setMargins(setMinGauge(bean.getMinPercentage()), 0, 0, 0);
			}
			else {
				holder.accountName.setText(bean.getAccountName());
				holder.providerName.setText(bean.getProviderName());
				// The APR line is written only when a non-empty value is present, and cleared otherwise.
				if (bean.getApr() != null && !bean.getApr().equals("")) {
					holder.apr.setText("APR: " + bean.getApr() + "%");
				} else {
					holder.apr.setText("");
				}
				
				// Card rows parse usage in their own try, so a bad value draws an empty bar (0)
				// and the rest of the row is still filled.
				int usage = 0;
				try {
					usage = Double.valueOf(bean.getUsagePercentage()).intValue();
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
				holder.progress.setProgress(usage);
				holder.balance.setText(ViewUtil.formatCurrencyValue(bean.getBalance(), bean.getCurrency()));
				
					// On card rows the view held as totalCredit shows the available credit.
					holder.totalCredit.setText(ViewUtil.formatCurrencyValue(bean.getAvailableCredit(), bean.getCurrency()));
					// The due date is shown exactly as received, with no date parsing.
					holder.minimumLabel.setText("Minimum payment due on "+bean.getDueDate()+": ");
					holder.minimumDue.setText(ViewUtil.formatCurrencyValue(bean.getMinimum(), bean.getCurrency()));
					((RelativeLayout.LayoutParams) holder.minGauge.getLayoutParams()).setMargins(setMinGauge(bean.getMinPercentage()), 0, 0, 0);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		return convertView;
	}

	// Left margin of the minimum-payment marker: the percentage scaled onto a 400 unit wide gauge.
	private int setMinGauge(String minimumPctStr) {
		int margin = 0;
		
		try {
			// Example: "37.5" gives 0.375 and then a 150 unit margin; a null or unparseable value
			// is logged and leaves the margin at 0.
			double minimumPct = Double.parseDouble(minimumPctStr);
			double minimumProportionPct = minimumPct * .01;
			margin = (int) (400 * minimumProportionPct);
		}
		catch(Exception e) {
			ClientLog.e(LOG_TAG, "Error! with number " + minimumPctStr, e);
		}
		
		return margin;
		
	}

	/**
	 * Stores the given list itself, so later changes to that list show up the next time rows are
	 * drawn.
	 */
	public void setList(List<CreditCardBean> _list) {
		this._list = _list;
	}

}

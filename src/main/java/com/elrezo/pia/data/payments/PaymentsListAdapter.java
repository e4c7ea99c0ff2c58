/*
 * Renders each payment bean as a list row with provider title, description, a status message and a
 * balance. Rows are inflated once, their child views are cached in a Holder stored as the view
 * tag, and the row is reused when a recycled view carries the expected id. Red and yellow messages
 * go in a separate badge view, while other messages are plain colored text. The balance area shows
 * either the formatted amount, with an optional credit-card minimum, or an alert icon when the
 * status is not OK. The list comes from setList and is read directly by the adapter.
 */
package com.elrezo.pia.data.payments;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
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

public class PaymentsListAdapter extends BaseAdapter {

	private static final String			LOG_TAG	= "PaymentsListAdapter";
	LayoutInflater						mInflater;
	/**
	 * Backing data set by setList. getCount and getItem read it directly, so it must be set before
	 * the adapter is attached to a list.
	 */
	List<PaymentItemBean>				_list;
	Activity							_context;

	public PaymentsListAdapter(Activity context) {
		mInflater = context.getLayoutInflater();
		_context = context;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public PaymentItemBean getItem(int location) {
		return _list.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return location;
	}
	
	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		Holder holder;
		// A recycled view is reused only if its id matches the row layout id. Anything else gets a
		// freshly inflated row with a new Holder.
		if (convertView == null || convertView.getId() != R.id.paymentsListLayout) {
			LinearLayout view = (LinearLayout) _context.getLayoutInflater().inflate(R.layout.payment_list_item_layout, null);
			holder = new Holder();
			holder.provider = (TextView) view.findViewById(R.id.providerName);
			holder.message = (TextView) view.findViewById(R.id.message);
			holder.messageColor = (TextView) view.findViewById(R.id.messageInColor);
			holder.balance = (TextView) view.findViewById(R.id.balance);
			holder.description = (TextView) view.findViewById(R.id.description);
			holder.min = (TextView) view.findViewById(R.id.min);
			holder.alertOrange = (ImageView)view.findViewById(R.id.alertOrange);
			// The Holder travels as the tag, so the reuse branch can skip all the findViewById
			// lookups.
			view.setTag(holder);
			convertView = view;
		} else {
			holder = (Holder) convertView.getTag();
		}

		PaymentItemBean bean = getItem(location);
		// Cleared first because a recycled row still shows the previous bean's balance and
		// minimum.
		holder.balance.setText("");
		holder.min.setText("");
		holder.provider.setText(bean.getTitle());
		holder.description.setText(bean.getDescription());
		String color = bean.getMessageColor() != null ? bean.getMessageColor() : "";
		// Red and yellow use the badge view with a background drawable and hide the plain message.
		// Any other value uses the plain text view, including a missing color, which is mapped to
		// the empty string.
		if (color.equals("red") || color.equals("yellow"))  {
			holder.message.setVisibility(View.GONE);
			holder.messageColor.setVisibility(View.VISIBLE);
			holder.messageColor.setText(bean.getMessage());
			
			if (color.equals("red"))
				holder.messageColor.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.payment_red_alert_bg));
			else if (color.equals("yellow"))
				holder.messageColor.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.payment_orange_alert_bg));
			else
				holder.messageColor.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.payment_green_alert_bg));
		} else {
			holder.message.setVisibility(View.VISIBLE);
			holder.messageColor.setVisibility(View.GONE);
			// Only gray, black and green set a text color. Other values keep whatever color the
			// reused view already had.
			if (color.equals("gray")) {
				holder.message.setTextColor(Color.GRAY);
			}
			else if (color.equals("black")) {
				holder.message.setTextColor(Color.BLACK);
			}
			else if (color.equals("green")) {
				holder.message.setTextColor(Color.parseColor("#348017"));
			}

			holder.message.setText(bean.getMessage());
		}
		
		String currencyVuale = bean.getCurrency() != null ? bean.getCurrency() : "";
		holder.balance.setText(currencyVuale + bean.getValue());
		ClientLog.d(LOG_TAG,"bean.provider=" + bean.getTitle() + " bean.getValue=" + bean.getValue() + 
				" bean.getMessageColor=" + bean.getMessageColor() + " bean.getMessage=" + bean.getMessage() +
				" bean.getMin=" + bean.getMin() + " bean.getCategory=" + bean.getCategory());	
		
		// A missing status counts as OK, as does "true" in any letter case. Any other value hides
		// the amount and minimum and shows the alert icon instead.
		if (bean.getIsStatusOK() == null || bean.getIsStatusOK().toLowerCase().equals("true")) {
			holder.balance.setVisibility(View.VISIBLE);
			holder.alertOrange.setVisibility(View.GONE);
			holder.min.setVisibility(View.GONE);
			// Values containing N/A in any letter case are shown as they are, without formatting
			// or a minimum.
			if (bean.getValue().toLowerCase().contains("N/A".toLowerCase())) {
				holder.balance.setText(bean.getValue());
			}
			else {
				try {
					holder.balance.setText(ViewUtil.formatCurrencyValueForPayments(bean.getValue(), bean.getCurrency(),null));
					setMin(holder,bean);
				} catch (Exception e) {
					e.printStackTrace();
					ClientLog.e(LOG_TAG, "Error in number format value=" + bean.getValue(), e);
					holder.balance.setText(bean.getValue());
				}
			}
		}
		else {
			holder.balance.setVisibility(View.GONE);
			holder.min.setVisibility(View.GONE);
			holder.alertOrange.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Shows the minimum only for the "Credit Card" category, and only when the minimum is present
	 * and does not contain n/a. For example, a minimum of 25 becomes "(min " plus the formatted 25
	 * plus ")", or the raw 25 if formatting throws.
	 */
	private void setMin(Holder holder, PaymentItemBean bean) {
		if ("Credit Card".equals(bean.getCategory()) && bean.getMin() != null && !bean.getMin().toLowerCase().contains("n/a")) {
			holder.min.setVisibility(View.VISIBLE);
			try {
				holder.min.setText("(min "+ViewUtil.formatCurrencyValueForPayments(bean.getMin(), bean.getCurrency(),null)+")");
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error in min format value=" + bean.getMin());
				holder.min.setText("(min "+bean.getMin()+")");
			}
		}	
		else
			holder.min.setVisibility(View.GONE);			
	}

	public void setList(List<PaymentItemBean> list) {
		_list = list;
	}
	
	public List<PaymentItemBean> getList() {
		return _list;
	}

	/**
	 * Caches a row's child views so that rebinding a recycled row needs no lookups.
	 */
	static class Holder {
		TextView provider;
		TextView message;
		TextView messageColor;
		TextView balance;
		TextView description;
		TextView min;
		ImageView alertOrange;
	}

}

/*
 * Feeds a ListView with one row per ListItemBean, inflating account_list_item rows and caching
 * their child views in an AccountHolder stored as the row's tag. getView picks each row's
 * background by whether the row is last. It shows a progress bar while the bean is refreshing, and
 * shows the error text and image when the bean reports an error. The list is filled through
 * setList or addItem, and getCount and getView read it as it stands at each call.
 */
package com.elrezo.pia.data.accounts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;

public class AccontsListAdapter extends BaseAdapter {

	private static final String LOG_TAG = "AccountsListAdapter";

	protected static final int MIDDLE_ITEM_TYPE = 1;
	protected static final int LAST_ITEM_TYPE = 0;

	private Activity _context;
	/**
	 * Starts as an empty ArrayList. setList swaps in the caller's own list object, so a later
	 * addItem appends to that list.
	 */
	private List<ListItemBean> _list;

	public AccontsListAdapter(Activity context) {
		_context = context;
		_list = new ArrayList<ListItemBean>();
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so an item's id changes when items before it are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AccountHolder holder = null;
		try {
			ClientLog.d(LOG_TAG, "get count " + getCount());
			// A recycled view is reused only if it is not the header container and its id matches
			// neither the header nor the add-account layout id. Otherwise a fresh account row is
			// inflated, because the holder's views are looked up in account_list_item.
			if (convertView == null || convertView.getId() == R.id.headerContainer || convertView.getId() == R.layout.add_account_list_item
					|| convertView.getId() == R.layout.account_header_list_layout) {
				convertView = _context.getLayoutInflater().inflate(R.layout.account_list_item, null);
				holder = new AccountHolder();
				holder.accountName = (TextView) convertView.findViewById(R.id.accountName);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.refreshingBar);
				holder.errorMsg = (TextView) convertView.findViewById(R.id.accountErrorMsg);
				holder.errorImage = (ImageView) convertView.findViewById(R.id.accountErrorImage);
				convertView.setTag(holder);
			} else {
				holder = (AccountHolder) convertView.getTag();
			}

			// A reused view without an AccountHolder tag is also replaced by a freshly inflated
			// row, so the holder is never null past this point.
			if (holder == null) {
				convertView = _context.getLayoutInflater().inflate(R.layout.account_list_item, null);
				holder = new AccountHolder();
				holder.accountName = (TextView) convertView.findViewById(R.id.accountName);
				holder.progress = (ProgressBar) convertView.findViewById(R.id.refreshingBar);
				holder.errorMsg = (TextView) convertView.findViewById(R.id.accountErrorMsg);
				holder.errorImage = (ImageView) convertView.findViewById(R.id.accountErrorImage);
				convertView.setTag(holder);

			}

			// Example: with 4 items, position 3 gets the last-item background and hides its
			// divider. Positions 0 to 2 get the normal background and show the divider when the
			// row has one.
			if (position == (getCount() - 1)) {
				convertView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.account_last_item_bg));
				convertView.findViewById(R.id.divider).setVisibility(View.GONE);
			} else {
				convertView.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.account_item_bg));				
				if (convertView.findViewById(R.id.divider) != null) { // the item may have no divider
					convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
				}
			}

			ListItemBean bean = (ListItemBean) getItem(position);
			// While refreshing, the error views are hidden here, but the isError check below runs
			// afterwards and can show them again.
			if (bean.isRefreshing()) {
				holder.progress.setVisibility(View.VISIBLE);
				holder.errorMsg.setVisibility(View.GONE);
				holder.errorImage.setVisibility(View.GONE);
			} else {
				if (holder.progress != null) {
					holder.progress.setVisibility(View.GONE);
				}
			}

			holder.accountName.setText(bean.getName());

			if (bean.isError()) {
				holder.errorMsg.setVisibility(View.VISIBLE);
				holder.errorImage.setVisibility(View.VISIBLE);
			} else {
				holder.errorMsg.setVisibility(View.GONE);
				holder.errorImage.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Any failure while binding is logged, and the row is returned as far as it got, or an
			// empty View if none existed, so the list keeps drawing.
			ClientLog.e(LOG_TAG, "Error!", e);
			return convertView != null ? convertView : new View(_context);
		}

		return convertView;

	}

	public void setList(List<ListItemBean> list) {
		// Keeps the given list itself, not a copy, and addItem then appends to it.
		_list = list;
	}

	public void addItem(ListItemBean listItem) {
		_list.add(listItem);
	}

	/**
	 * Caches the four child views of an account row, so findViewById runs once per inflation
	 * rather than on every bind.
	 */
	static class AccountHolder {
		TextView accountName;
		ProgressBar progress;
		TextView errorMsg;
		ImageView errorImage;
	}
}

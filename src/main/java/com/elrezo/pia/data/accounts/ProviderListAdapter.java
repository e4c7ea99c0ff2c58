/*
 * Binds a list of ListItemBean rows to Android list views, with an optional distinct last row.
 * When a last-item background color is set, the final position gets a second layout and view type
 * and is painted that color; otherwise every row uses the middle layout. getView inflates a row on
 * first use, caches its child views in an AccountHolder tag for reuse, then shows or hides the
 * progress bar and icon from the bean and sets the name. The list is replaced with setList or
 * grown with addItem.
 */
package com.elrezo.pia.data.accounts;

import android.app.Activity;
import android.graphics.Color;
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

public class ProviderListAdapter extends BaseAdapter {
	
	private static final String LOG_TAG = "AccountsListAdapter";
	
	private Activity _context;
	private List<ListItemBean> _list;
	
	/**
	 * Cached child views of one row; on last-item rows icon and progress stay null, since only the
	 * name and arrow are looked up there.
	 */
	static class AccountHolder {
		ImageView icon;
		TextView accountName;
		ProgressBar progress;
		ImageView arrow;
	}
	
	protected static final int LAST_ITEM_TYPE = 0;
	protected static final int MIDDLE_ITEM_TYPE = 1;
	private String lastItemBgColor = null;
	
	@Override
	public int getViewTypeCount() {
		// Two view types exist only while a color is set, so recycled last-item and middle views
		// are kept apart.
		return getLastItemBgColor() != null ? 2 : 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Example: with 5 items and a color set, position 4 gives LAST_ITEM_TYPE (0) and positions
		// 0 to 3 give MIDDLE_ITEM_TYPE (1); with no color every position gives 1.
		return (position == getCount() - 1 && getLastItemBgColor() != null) ? LAST_ITEM_TYPE : MIDDLE_ITEM_TYPE;
	}
	
	public ProviderListAdapter(Activity context) {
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
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layoutListItemRow = null;
		try {

			AccountHolder accountHolder;
			if (convertView == null) {
				layoutListItemRow = null;
				if (getItemViewType(position)== MIDDLE_ITEM_TYPE) {
					layoutListItemRow = _context.getLayoutInflater().inflate(R.layout.provider_list_item, null);
					accountHolder = new AccountHolder();
					accountHolder.icon = (ImageView)layoutListItemRow.findViewById(R.id.accountIcon);
					accountHolder.accountName = (TextView)layoutListItemRow.findViewById(R.id.accountName);
					accountHolder.progress = (ProgressBar)layoutListItemRow.findViewById(R.id.refreshingBar);
				}
				else {
					layoutListItemRow = _context.getLayoutInflater().inflate(R.layout.provider_list_last_item, null);
					accountHolder = new AccountHolder();
					accountHolder.accountName = (TextView)layoutListItemRow.findViewById(R.id.findOtherText);
					
				}
				accountHolder.arrow = (ImageView)layoutListItemRow.findViewById(R.id.ImageView01);
				layoutListItemRow.setTag(accountHolder);
			} else {
				layoutListItemRow = convertView;
				// A recycled view of the same type already carries the holder stored by setTag on
				// first inflation.
				accountHolder = (AccountHolder)layoutListItemRow.getTag();
			}
			
			ListItemBean listItemBean = (ListItemBean) getItem(position);
			// The progress bar exists only in the middle layout, hence the null checks.
			if(listItemBean.isRefreshing()) {
				if (accountHolder.progress != null)
					accountHolder.progress.setVisibility(View.VISIBLE);
			} else if (accountHolder.progress != null)
					accountHolder.progress.setVisibility(View.GONE);

			if (accountHolder.icon != null) {
				if (listItemBean.getIcon() != null) {
					accountHolder.icon.setImageDrawable(listItemBean.getIcon());
					accountHolder.icon.setVisibility(View.VISIBLE);
				} else
					accountHolder.icon.setVisibility(View.GONE);
			}
			// accountName is looked up in both layouts, so it gets no null check.
			accountHolder.accountName.setText(listItemBean.getName());
			
			// Color.parseColor throws IllegalArgumentException on a malformed string, which the
			// catch below turns into a blank row.
			if (getItemViewType(position) == LAST_ITEM_TYPE && getLastItemBgColor() != null)
				layoutListItemRow.setBackgroundColor(Color.parseColor(getLastItemBgColor()));
			
		} catch (Exception e) {
			// Any failure while binding is logged and the row comes back empty.
			ClientLog.e(LOG_TAG, "Error!", e);
			layoutListItemRow = new View(_context);
		}
		
		return layoutListItemRow;
	}
	
	public void setList(List<ListItemBean> list) {
		_list = list;
	}
	
	public void addItem(ListItemBean listItem) {
		_list.add(listItem);
	}

	public void setLastItemBgColor(String lastItemBgColor) {
		this.lastItemBgColor = lastItemBgColor;
	}

	public String getLastItemBgColor() {
		return lastItemBgColor;
	}

}

/*
 * Supplies exactly one row, inflated from the empty-bill layout, that can be neither selected nor
 * clicked.
 */
package com.elrezo.pia.data.payments.calendar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrezo.r.R;

/**
 * Adapter that shows a single placeholder item when there are no bills.
 */
public class EmptyBillsListAdapter extends BaseAdapter {
	
	private Activity	_context;

	public EmptyBillsListAdapter(Activity context) {
		
		setContext(context);
	}
	
	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a string, "0" for the only row, so callers that test for a
		// payment bean never match it.
		return "" + position;
	}

	/**
	 * Not framework overrides: they feed areAllItemsEnabled and isEnabled, which make the row
	 * unclickable.
	 */
	public boolean areAllItemsSelectable() {
		return false;
	}
	
	public boolean isSelectable(int position) {
        return false;
    }
	
	@Override
	public boolean areAllItemsEnabled() {
		return areAllItemsSelectable();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return isSelectable(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View usedView, ViewGroup parent) {
		// A new row is inflated on every call, and the recycled view is ignored.
		View view = getContext().getLayoutInflater().inflate(R.layout.empty_bill_list_item, null);
		return view;
	}
	
	private Activity getContext() {
		return _context;
	}

	private void setContext(Activity context) {
		this._context = context;
	}
}

/*
 * Supplies IconTextView rows for a list from ListItemBean items, which are added one at a time or
 * replaced as a whole. getView builds a new row when the recycled view is not an IconTextView and
 * otherwise rebinds its name, minor text and icon. getItemViewType keeps rows with and without
 * minor text apart.
 */
package com.elrezo.pia.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrezo.android.activities.ListItemBean;

import java.util.ArrayList;
import java.util.List;

public class IconTextListAdapter extends BaseAdapter {

	private List<ListItemBean> _items = new ArrayList<ListItemBean>();

	private Activity _context;
	
	private int _majorTextStyle;
	
	private int _minorTextStyle;

	
	public IconTextListAdapter(Activity context, int majorTextStyle, int minorTextStyle) {
		super();
		_context = context;
		_majorTextStyle = majorTextStyle;
		_minorTextStyle = minorTextStyle;
	}

	public void addItem(ListItemBean listItemBean) {
		_items.add(listItemBean);
	}

	/**
	 * Keeps the caller's list itself, so later changes to it, and later addItem calls, show up in
	 * the adapter; neither method calls notifyDataSetChanged.
	 */
	public void setListItems(List<ListItemBean> listItems) {
		_items = listItems;
	}

	public int getCount() {
		return _items.size();
	}

	public Object getItem(int position) {
		return _items.get(position);
	}

	public boolean areAllItemsSelectable() {
		return true;
	}

	/**
	 * Asks the item; a position outside the list counts as selectable instead of throwing.
	 */
	public boolean isSelectable(int position) {
		boolean returnValue = true;
		try {
			returnValue = _items.get(position).isSelectable();
		} catch (IndexOutOfBoundsException ioofbe) {
		}
		return returnValue;
	}

	// Rows with and without minor text are built differently, so each is reused only for its own kind.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return ListItemBean.EMPTY.equals(_items.get(position).getMinorText()) ? 0 : 1;
	}

	/**
	 * The position doubles as the ID, so IDs shift when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View returnValue = null;
		boolean isMyType = (convertView instanceof IconTextView);
		if (convertView == null || !isMyType) {
			returnValue = new IconTextView(_context, _items.get(position), _majorTextStyle, _minorTextStyle);
		} 
		else {
			// Reused rows keep the text styles they were built with; only their content is
			// rebound.
			IconTextView iconTextView = (IconTextView) convertView;
			iconTextView.setMajorText(_items.get(position).getName());
			iconTextView.setMinorText(_items.get(position).getMinorText());
			iconTextView.setIcon(_items.get(position).getIcon());
			returnValue = iconTextView;
		}
		return returnValue;
	}

	public boolean equals(Object obj) {
		boolean returnValue = false;
		if (obj == null) {
			returnValue = false;
		} else if (!(obj instanceof IconTextListAdapter)) {
			returnValue = false;
		} else {
			IconTextListAdapter other = (IconTextListAdapter)obj;
			returnValue = _items != null  || other._items == null ? _items.equals(other._items) : false;
		}
		return returnValue;
	}
}

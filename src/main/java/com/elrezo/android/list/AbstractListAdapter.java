/*
 * Base adapter that keeps ListItemBean rows together with the Activity and two text style ids that
 * subclasses use in getView. Count, item lookup and selectability all read the one items list, and
 * each row's id is simply its position.
 */
package com.elrezo.android.list;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.elrezo.android.activities.ListItemBean;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListAdapter extends BaseAdapter {
	protected Activity _context;

	private int _majorTextStyle;
	private int _minorTextStyle;

	/**
	 * Starts empty. setListItems replaces it with the caller's list object itself, so later
	 * addItem calls change that list.
	 */
	private List<ListItemBean> _items = new ArrayList<ListItemBean>();

	public AbstractListAdapter(Activity context, int majorTextStyle, int minorTextStyle) {
		setContext(context);
		setMajorTextStyle(majorTextStyle);
		setMinorTextStyle(minorTextStyle);
	}
	
	public void addItem(ListItemBean item) {
		getItems().add(item);
	}
	
	/**
	 * Inserting shifts later items down by one. A position outside 0..size throws
	 * IndexOutOfBoundsException.
	 */
	public void addItem(int position, ListItemBean item) {
		getItems().add(position, item);
	}

	
	/**
	 * Passing null would make getCount and every other item access throw NullPointerException.
	 */
	public void setListItems(List<ListItemBean> items){
		setItems(items);
	}

	@Override
	public int getCount() {
		return getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return getItems().get(position);
	}
	
	  
    public boolean areAllItemsSelectable() {  
        return true;  
    }  
  
    /**
     * An out-of-range position gives true instead of throwing, because the index exception is
     * swallowed.
     */
    public boolean isSelectable(int position) {  
        boolean ret = true;  
		  
        try{  
            ret = getItems().get(position).isSelectable();
        }catch(IndexOutOfBoundsException e){
		  
        }  
        return ret;  
    }  

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever items are inserted ahead of a row.
		return position;
	}

	protected Activity getContext() {
		return _context;
	}

	private void setContext(Activity context) {
		_context = context;
	}

	protected int getMajorTextStyle() {
		return _majorTextStyle;
	}

	private void setMajorTextStyle(int textStyle) {
		_majorTextStyle = textStyle;
	}

	protected int getMinorTextStyle() {
		return _minorTextStyle;
	}

	private void setMinorTextStyle(int textStyle) {
		_minorTextStyle = textStyle;
	}

	protected List<ListItemBean> getItems() {
		return _items;
	}

	private void setItems(List<ListItemBean> items) {
		_items = items;
	}
}

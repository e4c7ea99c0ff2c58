/*
 * Base list adapter that gives each row one of four view types by position, so subclasses can
 * style first, middle, last and lone rows differently.
 */
package com.elrezo.pia;

import android.widget.BaseAdapter;

public abstract class PIAAbstractListAdapter extends BaseAdapter {

	private static final String LOG_TAG = "PIAAbstractListAdapter";
	
	protected static final int FIRST_ITEM_TYPE = 0;

	protected static final int MIDDLE_ITEM_TYPE = 1;

	protected static final int LAST_ITEM_TYPE = 2;

	protected static final int SINGLE_ITEM_TYPE = 3;
	
	@Override
	public int getViewTypeCount() {
		// Must match the four type constants, since Android requires view types to run from 0 to
		// this count minus one.
		return 4;
	}
	
	
	@Override
	public int getItemViewType(int position) {
		int result;
		// A lone row is typed single before position 0 is checked; with three rows, positions 0, 1
		// and 2 get FIRST, MIDDLE and LAST.
		if (getCount() == 1) {
			result = SINGLE_ITEM_TYPE; 
		} else if (position == 0) {
			result = FIRST_ITEM_TYPE;
		} else if (position == getCount() - 1) {
			result = LAST_ITEM_TYPE;
		} else {
			result = MIDDLE_ITEM_TYPE;
		}
		return result;
	}
	
}

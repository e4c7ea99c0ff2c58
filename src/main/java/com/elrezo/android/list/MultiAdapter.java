/*
 * Joins several ListAdapters into one list, placing a header row before each section. setSources
 * lays the sections out as ExtendedAdapter ranges of overall positions, with inclusive start and
 * end and the header at start-1. getItem, getItemViewType and getView map a position by scanning
 * those ranges in order. Ranges are fixed from the section counts at setSources time, so a section
 * that changes size needs setSources called again. An optional initialView is returned once for
 * position 0 and then cleared.
 */
package com.elrezo.android.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.elrezo.android.ClientLog;

import java.util.ArrayList;
import java.util.Collection;

public class MultiAdapter extends BaseAdapter {
    private static final String LOG_TAG = "MultiAdapter";

	public static final int HEADER_VIEW_TYPE = 1;
	public static final int ITEM_VIEW_TYPE = 2;

	/**
	 * Stored and exposed by its accessors only.
	 */
	private boolean _addLineToEndOfList = false;

	private ArrayList<ExtendedAdapter> _data;

	private View initialView;

	/**
	 * One laid-out section: its header, the inclusive range of overall positions its items occupy,
	 * and the adapter that supplies them. The private constructor means only setSources creates
	 * instances.
	 */
	public class ExtendedAdapter {
		private HeaderViewController _header;
		private int _start;
		private int _end;
		private ListAdapter _source;

		private ExtendedAdapter(HeaderViewController header, int start, int end, ListAdapter source) {
			setName(header);
			setStart(start);
			setEnd(end);
			setSource(source);
		}

		public String getName() {
			return _header.getName();
		}

		private void setName(HeaderViewController header) {
			this._header = header;
		}

		public int getStart() {
			return _start;
		}

		private void setStart(int start) {
			this._start = start;
		}

		public int getEnd() {
			return _end;
		}

		private void setEnd(int end) {
			this._end = end;
		}

		public ListAdapter getSource() {
			return _source;
		}

		private void setSource(ListAdapter source) {
			this._source = source;
		}

		public View getHeaderView() {
			return _header.getHeaderView();
		}

		/**
		 * Sections are equal when range, header name and source adapter match. Two different
		 * header controllers with the same name therefore compare equal.
		 */
		@Override
		public boolean equals(Object o) {
		    if (o == null) return false;
			if (!(o instanceof ExtendedAdapter)) {
				return false;
			}
			ExtendedAdapter e = (ExtendedAdapter) o;
			if (e.getStart() != getStart()) {
				return false;
			}
			if (e.getEnd() != getEnd()) {
				return false;
			}
			if (!e.getName().equals(getName())) {
				return false;
			}
			if (!e.getSource().equals(getSource())) {
				return false;
			}

			return true;
		}
	}

	/**
	 * Input pairing of a header and its adapter, as passed to setSources.
	 */
	public static class NamedList {
		private HeaderViewController _header;
		private ListAdapter _list;

		public NamedList(HeaderViewController header, ListAdapter list) {
			setHeader(header);
			setList(list);
		}

		public ListAdapter getList() {
			return _list;
		}

		private void setList(ListAdapter list) {
			this._list = list;
		}

		public HeaderViewController getHeader() {
			return _header;
		}

		private void setHeader(HeaderViewController header) {
			this._header = header;
		}
	}


	private Activity _context;

	/**
	 * The data list must exist before setSources runs, since setSources clears and fills it.
	 */
	public MultiAdapter(Activity context, Collection<NamedList> sources) {
		setContext(context);
		setData(new ArrayList<ExtendedAdapter>());
		setSources(sources);
	}

	public void setSources(Collection<NamedList> sources) {
		// A null collection keeps the current layout unchanged.
		if (sources == null) return;
		
		getData().clear();
		int start = 0;
		
		for (NamedList namedList : sources) {
			// Trace with sections of 2 and 3 items: the first gets header 0 and items 1..2, then
			// start becomes 3. The second gets header 3 and items 4..6. An empty section gets a
			// header and an empty range whose end is below its start.
			int end = start + namedList.getList().getCount();
			ExtendedAdapter e = new ExtendedAdapter(namedList.getHeader(), start + 1, end, namedList.getList());
			getData().add(e);
			start = e.getEnd() + 1;
		}
	}

	@Override
	public long getItemId(int position) {
		return position; 
	}

	@Override
	public Object getItem(int position) {
		for (ExtendedAdapter e : getData()) {
			if (position >= e.getStart() && position <= e.getEnd()) {
				// The overall position becomes an index into the section's own adapter; for
				// example, position 5 with start 4 gives item 1.
				return e.getSource().getItem(position - e.getStart());
			}
			if (e.getStart() - 1 == position) {
				// Header rows return the section name as their item. Positions beyond every
				// section return null.
				return e.getName();
			}
		}
		return null;
	}

	@Override
	public int getCount() {
		int position = 0;
		for (ExtendedAdapter e : getData()) {
			// Adds one header row per section, so the example above counts 1+2+1+3 = 7.
			position++; //for header
			position += e.getSource().getCount(); 
		}
		return position;
	}
	
	/**
	 * Counts section items only, leaving out the headers; the example above gives 5.
	 */
	public int getItemsCount() {
		int position = 0;
		for (ExtendedAdapter e : getData()) {
			position += e.getSource().getCount(); 
		}
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// View types are 1 and 2, so the count must be 3 to keep every type below it.
		return ITEM_VIEW_TYPE + 1;
	}

	@Override
	public int getItemViewType(int position) {
		for (ExtendedAdapter e : getData()) {
			if (e.getStart() - 1 == position) {
				return HEADER_VIEW_TYPE;
			}
			if (position >= e.getStart() && position <= e.getEnd()) {
				return ITEM_VIEW_TYPE;
			}
		}
		// Positions that match no range are reported as headers.
		return HEADER_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // The initial view is consumed on first use, so later requests for position 0 build the
	    // normal header.
	    if (position == 0 && getInitialView() != null){
	        View initialView = getInitialView();
	        setInitialView(null);
	        return initialView;
	    }
		View themView = null;
		try{
			for (ExtendedAdapter e : getData()) {
				if (position >= e.getStart() && position <= e.getEnd()) {
					themView = e.getSource().getView(position - e.getStart(), convertView, parent);
					// The loop keeps scanning after a match; because ranges do not overlap, at
					// most one section sets themView.
					continue;
				}
				if (e.getStart() - 1 == position) {
					themView = e.getHeaderView();
					continue;
				}
			}

			// When no section claims the position, a placeholder text row is returned instead of
			// null.
			if (themView == null){
				TextView txView = new TextView(getContext());
				txView.setText("Did not get view");
				
				return txView;
			}
		} catch (Exception e){
		    ClientLog.e(LOG_TAG, "Error!", e);
		    // Any exception while building a row yields an empty View, so the list still gets a
		    // row.
		    themView = new View(getContext());
		}
		return themView;
	}
	
    @Override
    public boolean equals(Object o) {
        if (o == null) return false;
    	if (!(o instanceof MultiAdapter)) {
    		return false;
    	} 
    	MultiAdapter source = (MultiAdapter) o;
    	// Compares total rows first, then the section count, then each section pairwise in order
    	// using ExtendedAdapter.equals.
    	if (source.getCount() != getCount()) {
    		return false;
    	}
    	int targetAdaptersSize = 0;
    	if (getData() != null) {
    		targetAdaptersSize = getData().size();
    	}
    	int sourceAdaptersSize = 0;
    	if (source.getData() != null) {
    		sourceAdaptersSize = source.getData().size();
    	}
    	
    	if (targetAdaptersSize != sourceAdaptersSize) {
    		return false;
    	}
    	
    	for (int i = 0; i < targetAdaptersSize; i++) {
    		ExtendedAdapter targetAdapter = getData().get(i);
    		ExtendedAdapter sourceAdapter = source.getData().get(i);
    		
    		if ((targetAdapter == null) && (sourceAdapter != null)) {
    			return false;
    		}
    		
    		if (!targetAdapter.equals(sourceAdapter)) {
    			return false;
    		}
    	}

    	return true;
    }

	private ArrayList<ExtendedAdapter> getData() {
		return _data;
	}

	/**
	 * Replacing the data directly bypasses the layout that setSources computes.
	 */
	public void setData(ArrayList<ExtendedAdapter> data) {
		_data = data;
	}

	private Activity getContext() {
		return _context;
	}

	private void setContext(Activity _context) {
		this._context = _context;
	}

	public void setAddLineToEndOfList(boolean addLineToEndOfList) {
		_addLineToEndOfList = addLineToEndOfList;
	}

	public boolean isAddLineToEndOfList() {
		return _addLineToEndOfList;
	}

    public void setInitialView(View initialView) {
        this.initialView = initialView;
    }

    public View getInitialView() {
        return initialView;
    }
}

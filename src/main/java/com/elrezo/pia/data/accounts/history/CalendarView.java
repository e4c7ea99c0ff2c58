/*
 * Builds a month calendar as a horizontal LinearLayout: a 2-pixel spacer, then a vertical column
 * holding a seven-column weekday header grid, a divider, the month grid and a second divider. The
 * month grid's cells come from a CalendarAdapter given to setAdapter, which also hands the adapter
 * a back-reference to this view. Each cell carries a CalendarViewHolder tag with its day number
 * and whether it belongs to the previous, current or next month. Taps on the month grid reach
 * onItemClick, which clears the last highlight and then either highlights and reports a
 * current-month day or forwards previous/next-month taps to the CalendarMonthListener.
 */
package com.elrezo.pia.data.accounts.history;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.r.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarView extends LinearLayout implements AdapterView.OnItemClickListener {
	

	
	private GridView _daysGrid;

	private GridView _monthGrid;
	
	/**
	 * True once the weekday header adapter is installed, so later setAdapter calls keep the
	 * existing header.
	 */
	private boolean _isDaysGridSet;
	
	private CalendarMonthListener _monthListener;
	
	private CalendarAdapter _calendarAdapter;
	
	/**
	 * Last cell highlighted by selectDateInThisMonth; null until the first selection, which
	 * unCheckView tolerates.
	 */
	private View _selectedDayView;
	
	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * The grids must exist before they are added to the column; only the month grid gets the click
	 * listener, so header taps do nothing.
	 */
	private void init(){
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		setDaysGridSet(false);
		
		setDaysGrid(createGrid());
		setMonthGrid(createGrid());
		
		LinearLayout v = new LinearLayout(getContext());
		v.setOrientation(LinearLayout.VERTICAL);
		
		v.addView(getDaysGrid(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		
		View line = new View(getContext());
		line.setBackgroundColor(Color.parseColor("#A6CDEC"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
		params.setMargins(0, 0, 2, 0);
		v.addView(line, params);
		
		v.addView(getMonthGrid(),	 new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
		
		View line2 = new View(getContext());
		line2.setBackgroundColor(Color.parseColor("#A6CDEC"));
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2);
		params2.setMargins(0, 0, 2, 0);
		v.addView(line2, params2);
		
		//add left margin:
		View leftDimView = new View(getContext());
		addView(leftDimView, new LinearLayout.LayoutParams( 2, LinearLayout.LayoutParams.FILL_PARENT));
		
		addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		 
		getMonthGrid().setOnItemClickListener(this);

	}
	
	/**
	 * Called again for each month shown: the month adapter is replaced every time, while the
	 * header adapter is created only once. getContext() is cast to AbstractActivity, so the view
	 * must be built with such an activity as its context or a ClassCastException follows.
	 */
	public void setAdapter(CalendarAdapter calendarAdapter){
		setCalendarAdapter(calendarAdapter);
		calendarAdapter.setCalendarView(this);
		getMonthGrid().setAdapter(calendarAdapter);
		if (!isDaysGridSet()){
			getDaysGrid().setAdapter(new WeekDaysAdapter((AbstractActivity)getContext()));
			setDaysGridSet(true);
		}
		
	}
	
	private GridView createGrid(){
		final GridView gridView = new GridView(getContext());
		// Seven columns make each row one week; the header order follows getDayByPosition, Monday
		// first.
		gridView.setNumColumns(7);
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setGravity(Gravity.CENTER);
		return gridView;
	}
	

	//marks the cell as selected; today's cell keeps its own background:
	public void checkView(View v){
		// An adapter is required because isToday asks it whether the current month is shown; cells
		// without a CalendarViewHolder tag are ignored.
		if (v != null && getCalendarAdapter() != null && v.getTag() != null && v.getTag() instanceof CalendarViewHolder){
			boolean isToday = isToday(v);
			if (isToday){
				v.setBackgroundResource(R.drawable.calendar_selected_today);
			} else {
				v.setBackgroundResource(R.drawable.calendar_selected_cell);
			}
		}
	}
	
	//clears the selection; today's cell keeps its own background:
	public void unCheckView(View v){
		if (v != null && getCalendarAdapter() != null && v.getTag() != null && v.getTag() instanceof CalendarViewHolder){
			boolean isToday = isToday(v);
			if (isToday){
				v.setBackgroundResource(R.drawable.calendar_selected_today);
			} else {
				// Non-today cells go back to the fixed unselected color, not to a drawable.
				v.setBackgroundColor(Color.parseColor("#E7E7E7"));
			}
		}
	} 
	
	/**
	 * Compares only the day number with today's day of month, and only while the adapter reports
	 * the current month. For example, on the 14th a cell with day 14 counts as today only when the
	 * current month is displayed.
	 */
	private boolean isToday(View v)
	{
		boolean ret = false;
		if (getCalendarAdapter().isShowingCurrentMonth()){
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			int currentDay = cal.get(Calendar.DAY_OF_MONTH);
			CalendarViewHolder holder = (CalendarViewHolder)v.getTag();
			if (currentDay == holder.getDay())
				ret = true;
		}
		return ret;
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View cal, int position, long id) {
		if (cal.getTag() != null && cal.getTag() instanceof CalendarViewHolder){
			CalendarViewHolder holder = (CalendarViewHolder)cal.getTag();
			unCheckView(_selectedDayView);
			if (holder.getWhichMonth() == CalendarViewHolder.MONTH_CURRENT){
				selectDateInThisMonth(cal, holder.getDay());
			} else if (holder.getWhichMonth() == CalendarViewHolder.MONTH_NEXT){
				//invoke a 'next' click listener
				if (getMonthListener() != null){
					getMonthListener().onNextMonthClicked(holder.getDay());
				}
			} else if (holder.getWhichMonth() == CalendarViewHolder.MONTH_PREVIOUS){
				//invoke a 'previous' click listener
				if (getMonthListener() != null){
					getMonthListener().onPreviousMonthClicked(holder.getDay());
				}
			}
		}
	}


	/**
	 * Highlights v, reports the day to the listener if one is set, and remembers v so the next tap
	 * in onItemClick can clear it. It does not clear an earlier highlight itself; onItemClick does
	 * that before calling it.
	 */
	public void selectDateInThisMonth(View v, int dayInThisMonth){
		checkView(v);
		if (getMonthListener() != null)
			getMonthListener().onCurrentMonthClicked(dayInThisMonth);
		_selectedDayView = v;
	}

	private CalendarMonthListener getMonthListener() {
		return _monthListener;
	}

	public void setMonthListener(CalendarMonthListener monthListener) {
		this._monthListener = monthListener;
	}

	private boolean isDaysGridSet() {
		return _isDaysGridSet;
	}

	private void setDaysGridSet(boolean _isDaysGridSet) {
		this._isDaysGridSet = _isDaysGridSet;
	}
	
	private GridView getDaysGrid() {
		return _daysGrid;
	}

	private void setDaysGrid(GridView _daysGrid) {
		this._daysGrid = _daysGrid;
	}

	private GridView getMonthGrid() {
		return _monthGrid;
	}

	private void setMonthGrid(GridView _monthGrid) {
		this._monthGrid = _monthGrid;
	}
	
	private CalendarAdapter getCalendarAdapter() {
		return _calendarAdapter;
	}

	private void setCalendarAdapter(CalendarAdapter _calendarAdapter) {
		this._calendarAdapter = _calendarAdapter;
	}

	/**
	 * Adapter for the header row: exactly seven cells, each inflated from calendar_day with a
	 * three-letter weekday name. A new view is inflated on every call; convertView is not reused.
	 */
	class WeekDaysAdapter extends BaseAdapter{

		private AbstractActivity _context;
		

        public WeekDaysAdapter(AbstractActivity context) {
            setContext(context);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = this.getContext().getLayoutInflater().inflate(R.layout.calendar_day, null);
        	TextView dayTitle = (TextView)v.findViewById(R.id.day_title);
        	dayTitle.setText(getDayByPosition(position));
        	return v; 
           
        }
        public final int getCount() {
            return 7;
        }
        /**
         * The item is the position as a string, and the id is the position itself.
         */
        public final Object getItem(int position) {
            return "" + position;
        }
        public final long getItemId(int position) {
            return position;
        }       
        
        private AbstractActivity getContext() {
			return _context;
		}


		private void setContext(AbstractActivity _context) {
			this._context = _context;
		}

		/**
		 * Maps 0 to 6 onto Mon to Sun; any other position yields "---", which getCount's fixed 7
		 * never requests.
		 */
		private String getDayByPosition(int position){
			String ret;
			switch (position) {
			case 0:
				ret = "Mon";
				break;
			case 1:
				ret = "Tue";
				break;
			case 2:
				ret = "Wed";
				break;
			case 3:
				ret = "Thu";
				break;
			case 4:
				ret = "Fri";
				break;
			case 5:
				ret = "Sat";
				break;
			case 6:
				ret = "Sun";
				break;
			default:
				ret = "---";
				break;
			}
			return ret;
		}
	}

	
}

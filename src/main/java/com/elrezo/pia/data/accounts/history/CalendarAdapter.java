/*
 * Supplies cells for a month grid whose weeks run Monday to Sunday, padded with the last days of
 * the previous month and the first days of the next so that only whole weeks are shown. The
 * constructor parses the month string and precomputes the weekday of the first and last day, the
 * month length and the last date of the previous month. getCount and getView derive each cell's
 * date from those numbers. getView also sets borders, greys out neighbouring months, lets an
 * optional CalendarEnricher decorate cells and asks the CalendarView to select today or day 1.
 */
package com.elrezo.pia.data.accounts.history;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.r.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarAdapter extends BaseAdapter {

	private static final String LOG_TAG = "CalendarAdapter";

	/**
	 * The month argument must match this pattern or the constructor throws ParseException; only
	 * its month and year matter, because the day is reset to 1.
	 */
	public static final DateFormat _internalMonthNameFormatter = new SimpleDateFormat("MM/dd/yy");
	public static final DateFormat _displayMonthNameFormatter = new SimpleDateFormat("MMMM yyyy");

	private CalendarView _calendarView;
	private String _inputMonth;
	private int _numOfDaysInMonth;
	private CalendarEnricher _enricher;
	private AbstractActivity _context;
	private int _dayInWeekOfFirstDayOfMonth;
	private int _dayInWeekOfLastDayOfMonth;
	private boolean _showingCurrentMonth;
	private int _dateOfLastDayInPreviousMonth;
	private int _dayToSelect;
	private ColorStateList _defaultTextColors;

	public CalendarAdapter(AbstractActivity context, String month, CalendarEnricher enricher) throws ParseException {
		setContext(context);
		setInputMonth(month);
		setEnricher(enricher);
		Date date = _internalMonthNameFormatter.parse(month);

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int inputMonth = calendar.get(Calendar.MONTH);
		int inputYear = calendar.get(Calendar.YEAR);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 and Monday to Saturday 2 to 7. Mapping Sunday to 8 makes
		// Monday the first weekday, so the first-day index runs from 1 (Monday) to 7 (Sunday).
		if (dayOfWeek == Calendar.SUNDAY) {
			dayOfWeek = 8;
		}
		_dayInWeekOfFirstDayOfMonth = dayOfWeek - 1;

		// Moving to the next month and then setting day 0 rolls the lenient Calendar back to the
		// last day of the input month. This yields its weekday, kept as 2 for Monday to 8 for
		// Sunday without subtracting one, and the month length.
		calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		if (dayOfWeek == Calendar.SUNDAY) {
			dayOfWeek = 8;
		}

		_dayInWeekOfLastDayOfMonth = dayOfWeek;
		_numOfDaysInMonth = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTime(date);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Day 0 of the input month rolls back to the last date of the previous month, which
		// numbers the leading grey cells.
		calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);

		_dateOfLastDayInPreviousMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 is selected unless the grid shows the current month and year, in which case
		// today's date is selected.
		_dayToSelect = 1;
		calendar.setTime(new Date());
		int currentMonth = calendar.get(Calendar.MONTH);
		if ((currentMonth == inputMonth) && (calendar.get(Calendar.YEAR) == inputYear)) {
			setShowingCurrentMonth(true);
			_dayToSelect = calendar.get(Calendar.DAY_OF_MONTH);			
		} else {
			setShowingCurrentMonth(false);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ClientLog.d(LOG_TAG, "position=" + position);
			View view = null;
			CalendarViewHolder holder;
			// A recycled view is reused only if it carries a CalendarViewHolder tag; otherwise a
			// cell is inflated and its child views are cached in a new holder.
			if ((convertView != null) && (convertView.getTag() != null) && (convertView.getTag() instanceof CalendarViewHolder)) {
				view = convertView;
				holder = (CalendarViewHolder) view.getTag();
			} else {
				LayoutInflater layoutInflater = getContext().getLayoutInflater();
				view = layoutInflater.inflate(R.layout.calendar_cell, null);
				TextView textView = (TextView) view.findViewById(R.id.cell_title);
				// The first inflated cell's colours are remembered so that current-month cells can
				// be restored after a recycled view was greyed for a neighbouring month.
				if (_defaultTextColors == null) {
					_defaultTextColors = textView.getTextColors();
				}
				ImageView redCircleView = (ImageView) view.findViewById(R.id.alert_red_circle);
				ImageView orangeCircleView = (ImageView) view.findViewById(R.id.alert_orange_circle);
				ImageView greenCircleView = (ImageView) view.findViewById(R.id.alert_green_circle);
				View bulletView = view.findViewById(R.id.cell_bullet);
				View leftBorderView = view.findViewById(R.id.calendar_cell_left_border);
				View topBorderView = view.findViewById(R.id.calendar_cell_top_border);
				View lowerBorderView = view.findViewById(R.id.lowerBar);
				
				holder = new CalendarViewHolder(textView, redCircleView, orangeCircleView, greenCircleView, bulletView, leftBorderView, topBorderView, lowerBorderView);
				view.setTag(holder);
			}

			// The left border shows only in the first column, the bottom border on every row but
			// the last, and the top border never.
			holder.getTopBorderView().setVisibility(View.GONE);
			if (position % 7 != 0) {
				holder.getLeftBorderView().setVisibility(View.GONE);
			} else {
				holder.getLeftBorderView().setVisibility(View.VISIBLE);
			}
			if (position >= getCount() - 7) {
				holder.getLowerBorder().setVisibility(View.GONE);
			} else {
				holder.getLowerBorder().setVisibility(View.VISIBLE);
			}

			// Example: a 31-day month starting on a Wednesday after a 30-day month has first-day
			// index 3, last weekday 6 (Friday) and 35 cells. Positions 0 and 1 show 29 and 30, and
			// positions 2 to 32 show days 1 to 31 (position minus 3 plus 2). positionOfNextMonth
			// is 33, so positions 33 and 34 show days 1 and 2 of the next month.
			int positionOfNextMonth = _dayInWeekOfFirstDayOfMonth + _numOfDaysInMonth - 1;
			int day;
			if (isInPreviousMonth(position)) {
				day = _dateOfLastDayInPreviousMonth - _dayInWeekOfFirstDayOfMonth + position + 2;
				holder.setDay(day);
				holder.setWhichMonth(CalendarViewHolder.MONTH_PREVIOUS);
				holder.getTextView().setTextColor(Color.LTGRAY);
				enrich(holder, -1000);
			} else	if (isInNextMonth(position, positionOfNextMonth)) {
				day = position - positionOfNextMonth + 1;
				holder.setDay(day);
				holder.setWhichMonth(CalendarViewHolder.MONTH_NEXT);
				holder.getTextView().setTextColor(Color.LTGRAY);
				enrich(holder, 1000);
			} else {
				day = (position - _dayInWeekOfFirstDayOfMonth) + 2;
				holder.setDay(day);
				enrich(holder, day);
				holder.setWhichMonth(CalendarViewHolder.MONTH_CURRENT);				
				if (_defaultTextColors != null) {
					holder.getTextView().setTextColor(_defaultTextColors);
				}
				// Selection happens while the matching cell is rendered, and only once a
				// CalendarView has been set.
				if ((day == _dayToSelect) && (getCalendarView() != null)) {					
					getCalendarView().selectDateInThisMonth (view, day);
				}
			}
			holder.getTextView().setText("" + day);
			return view;
		} catch (Exception e) {
			ClientLog.e (LOG_TAG, "Error!", e);
		}
		return new View(_context);
	}

	/**
	 * @param holder
	 * @param dayInThisMoth
	 *            the day of the month, or -1000 / 1000 for cells of the previous / next month
	 */
	private void enrich(CalendarViewHolder holder, int dayInThisMoth) {
		if (getEnricher() != null) {
			getEnricher().enrich(holder, dayInThisMoth, getInputMonth());
		}
	}

	private boolean isInNextMonth(int position, int positionOfNextMonth) {
		return position >= positionOfNextMonth;
	}

	/**
	 * Tests if the date belongs to a cell in the previous month 
	 * @param position
	 * @return
	 */
	private boolean isInPreviousMonth(int position) {
		// There is one fewer leading previous-month cell than the first-day index, since a Monday
		// start (index 1) needs none.
		return position < _dayInWeekOfFirstDayOfMonth - 1;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public final int getCount() {
		// Adds the leading cells (first-day index minus 1), the month's days and the trailing
		// cells (8 minus the last weekday), with the -1 and +8 folded together; a month ending on
		// a Sunday gets no trailing cells.
		int result = _numOfDaysInMonth + _dayInWeekOfFirstDayOfMonth + (7 -_dayInWeekOfLastDayOfMonth);
		ClientLog.d (LOG_TAG, "result=" + result);
		
		return result;
	}


	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public final Object getItem(int position) {
		return "" + position;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * @return the input month 
	 */
	private String getInputMonth() {
		return _inputMonth;
	}

	private void setInputMonth(String inputMonth) {
		this._inputMonth = inputMonth;
	}

	/**
	 * @return the enricher
	 */
	private CalendarEnricher getEnricher() {
		return _enricher;
	}

	private void setEnricher(CalendarEnricher enricher) {
		this._enricher = enricher;
	}

	/**
	 * @return the context
	 */
	private AbstractActivity getContext() {
		return _context;
	}

	private void setContext(AbstractActivity context) {
		this._context = context;
	}

	/**
	 * @return the calendar view
	 */
	private CalendarView getCalendarView() {
		return _calendarView;
	}

	/**
	 *  Sets the calendar view 
	 * @param calendarView
	 */
	public void setCalendarView(CalendarView calendarView) {
		this._calendarView = calendarView;
	}

	public boolean isShowingCurrentMonth() {
		return _showingCurrentMonth;
	}

	private void setShowingCurrentMonth(boolean showingCurrentMonth) {
		this._showingCurrentMonth = showingCurrentMonth;
	}

}

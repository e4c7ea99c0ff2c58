package com.elrezo.pia.data.accounts.history;

/**
 * Gets called when the calendar navigates to another month 
 *
 */
public interface CalendarMonthListener {
	/**
	 * Called when en element belonging to the next month is clicked 
	 * @param day	the date in this month the just got selected
	 */
	void onNextMonthClicked (int day);
	
	/**
	 * Called when en element belonging to the current monthis clicked 
	 * @param day	the date in this month the just got selected
	 */
	void onCurrentMonthClicked (int day);
	
	/**
	 * Called when en element belonging to the previous month is clicked 
	 * @param day	the date in this month the just got selected
	 */
	void onPreviousMonthClicked (int day);
}

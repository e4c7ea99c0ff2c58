package com.elrezo.pia.data.accounts.history;

/**
 * Allows clients to enrich a calendar cell.
 */
public interface CalendarEnricher {
	
	/**
	 * Enrich the cell with inner content
	 * 
	 * @param holder	the holder of the cell to be enriched
	 * @param day	the day of the month
	 * @param month	the current month 
	 */
	void enrich(CalendarViewHolder holder, int day, String month);
}

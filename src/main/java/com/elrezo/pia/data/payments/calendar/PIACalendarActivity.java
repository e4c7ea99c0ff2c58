/*
 * Shows a month calendar of bills due and, below it, the bills due on a tapped day. getData runs a
 * background fetch, and its success callback hands the bean list to bind. bind groups the beans by
 * due date into a map and builds the month listener, the day enricher and the list click handler
 * around that map. The month on screen is kept only as the header text: drawMonthCalendar writes
 * it, and moveMonth and day taps parse it back, so the display month format must parse back to the
 * same month. A content observer repeats the fetch and bind whenever the bills data changes.
 */
package com.elrezo.pia.data.payments.calendar;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.BillsDBFetchTask;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.data.accounts.history.CalendarAdapter;
import com.elrezo.pia.data.accounts.history.CalendarEnricher;
import com.elrezo.pia.data.accounts.history.CalendarMonthListener;
import com.elrezo.pia.data.accounts.history.CalendarView;
import com.elrezo.pia.data.accounts.history.CalendarViewHolder;
import com.elrezo.pia.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.pia.data.payments.PaymentItemBean;
import com.elrezo.pia.data.payments.PaymentsListAdapter;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PIACalendarActivity extends PIAAbstractActivity
{
private static final String LOG_TAG = "PIACalendarActivity";
	private CalendarView	_calendarView;
	private TextView		_monthNameView;
	private CalendarEnricher _calendarEnricher;
	/**
	 * Maps each due date to the bills due that day. It is replaced on every bind and shared by the
	 * listener and enricher created in that bind. Lookups use Date equality, so a due date matches
	 * a calendar day only if its Date equals the one built from the month plus the day.
	 */
	private Map<Date, List<PaymentItemBean>> _billsMap;
	private ListView _billsListView;
	private ContentObserver _contentObserver;

	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		try {				
			setContentView(R.layout.calendar);
			
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
			super.doOnCreate(savedInstanceState);
			findViewById(R.id.customTitle).setBackgroundColor(Color.WHITE);
			
			TextView title = ((TextView) findViewById(R.id.titleText));			
			// The spinner stays up and the calendar stays hidden until a fetch succeeds.
			findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);			
			findViewById(R.id.myCalendar).setVisibility(View.GONE);
			
			title.setText("Payments due");
			
			// Any change under ALL_BILLS_SUMMARY_URI, whose insert rewrites the bills table read
			// below, descendants included, refetches and rebuilds the whole calendar.
			ContentObserver contentObserver = new ContentObserver(getHandler()) {
				@Override
				public void onChange(boolean selfChange) {
					getData();
				}
			};
			getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI, true, contentObserver);
			// Kept so getContentObservers can return it.
			_contentObserver = contentObserver;
			
			// Initial load; later loads are triggered by the observer.
			getData();	
		}
		catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return Collections.singletonList(_contentObserver);
	}

	private void getData() {
		try {
			ClientLog.d(LOG_TAG, "getData started");
			ServiceCaller serviceCaller = new ServiceCaller() {
								
				@Override
				public void success(Object result) {
					ClientLog.d(LOG_TAG, "received success from getData");
					
					findViewById(R.id.loadingProgress).setVisibility(View.GONE);
					findViewById(R.id.myCalendar).setVisibility(View.VISIBLE);
					
					// A null result still reveals the calendar, but bind does not run, so on the
					// first load the calendar is left without an adapter.
					if (result != null){
						List<PaymentItemBean> list = (List<PaymentItemBean>)result;
						try {
							bind(list);
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error!", e);
						}
						ClientLog.d(LOG_TAG, "success ended");
					}
				}
				
				@Override
				public void failure(Object result, String errorMsg) {
					// Failure is only logged. success is not called, so the spinner stays visible.
					ClientLog.e(LOG_TAG, "Error! " +  errorMsg);
				}										
			};
			
			BillsDBFetchTask task = new BillsDBFetchTask(serviceCaller, getApplication());
			task.execute(PIASettingsManager.DB_URIs.ALL_BILLS_SUMMARY_URI);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	private void bind(List<PaymentItemBean> list) {
		ClientLog.d(LOG_TAG, "bind started");
		
		// A fresh map on each bind. Beans without a due date are dropped and never appear on the
		// calendar.
		_billsMap = new HashMap<Date, List<PaymentItemBean>>();
		if (list != null) {
			for (PaymentItemBean bean : list) {
				Date date = bean.getDueDateAsDate();
				if (date != null) {
					addToList(bean);
				}
			}
		}
			
		_calendarView = (CalendarView)findViewById(R.id.myCalendar);
		// Each bind creates a new month listener, click handler and enricher bound to the new map,
		// replacing the ones from the previous bind.
		CalendarMonthListener monthListener = new MyCalendarMonthListener(_billsMap);								
		_calendarView.setMonthListener(monthListener);

		_monthNameView = (TextView)findViewById(R.id.month_name);
		_billsListView = (ListView)findViewById(R.id.calendarBillsList);
		
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof PaymentItemBean) {
					PaymentItemBean bean = (PaymentItemBean) item;
					if (bean != null) {
						reportEventGoogle(getScreenId(),"Account",bean.getTitle(),position);
					}
					
					String accoutID = bean.getAccountID();
					Intent in = null;
					// Boolean.parseBoolean accepts only "true" in any letter case. A null or any
					// other value opens the account details screen instead of the manual bill
					// details.
					if (Boolean.parseBoolean(bean.getManual())) {
						in = PIAManualBillDetailsActivity.getCreationIntent(PIACalendarActivity.this, accoutID);
						startActivity(in);
					}
					else {
						in = PIAAccountDetailsActivity.getCreationIntent(PIACalendarActivity.this, accoutID, 0,"");
						startActivity(in);
					}
				}
			}
		};
		_billsListView.setOnItemClickListener(onItemClickListener);				
		
		_calendarEnricher = new BillsCalendarEnricher(_billsMap);
		
		Calendar todayCalendar = Calendar.getInstance();
		Date presentDate = new Date();
		todayCalendar.setTime(presentDate);					
		
		// Moves to day 1 of the current month, so a load on the 17th starts from the 1st. It is
		// formatted in the internal month format that drawMonthCalendar parses.
		todayCalendar.set(Calendar.DAY_OF_MONTH, 1);
	    String todayString = CalendarAdapter._internalMonthNameFormatter.format(todayCalendar.getTime());
		
		drawMonthCalendar(todayString);
		// The left arrow moves one month back and the right arrow one month forward.
		findViewById(R.id.arrow_pie_l).setOnClickListener(new CalendarNavigationListener(CalendarNavigationListener.ADVANCE_BACKWARD));
		findViewById(R.id.arrow_pie_r).setOnClickListener(new CalendarNavigationListener(CalendarNavigationListener.ADVANCE_FORWARD));
		
		ClientLog.d(LOG_TAG, "bind ended");
	}
	
	private void addToList(PaymentItemBean bean) {
		// Creates the per-date list on first use. Bills that share a due date are kept in input
		// order.
		if (_billsMap.get(bean.getDueDateAsDate()) == null) {
			List<PaymentItemBean> list = new ArrayList<PaymentItemBean>();
			_billsMap.put(bean.getDueDateAsDate(),list);
		}
		_billsMap.get(bean.getDueDateAsDate()).add(bean);
		
	}
	
	private void drawMonthCalendar(String monthToDisplay){
		ClientLog.d(LOG_TAG, "drawMonthCalendar started with " + monthToDisplay);
		
		try {
			// Parsed only to derive the header text. If parsing or adapter creation throws, the
			// error is logged and the previous header and adapter stay.
			Date displayMonthDate = CalendarAdapter._internalMonthNameFormatter.parse(monthToDisplay);
			_monthNameView.setText(CalendarAdapter._displayMonthNameFormatter.format(displayMonthDate));
			
			CalendarAdapter calendarAdapter = new CalendarAdapter(this, monthToDisplay, _calendarEnricher);
			_calendarView.setAdapter(calendarAdapter);
			
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		ClientLog.d(LOG_TAG, "drawMonthCalendar ended with " + monthToDisplay);
	}	

	private void moveMonth(int advanceBy) {
		
		String currentDisplayedMonth = "";
		
		try  {
				
			currentDisplayedMonth = _monthNameView.getText().toString();		
			
			Date currentMonthDate = CalendarAdapter._displayMonthNameFormatter.parse(currentDisplayedMonth);
	
			Calendar currentMonthCalendar = new GregorianCalendar();
			currentMonthCalendar.setTime(currentMonthDate);
			
			// A default Calendar is lenient, so month overflow carries into the year. Month 11
			// plus 1 becomes month 0 of the next year, and month 0 minus 1 becomes month 11 of the
			// previous year.
			currentMonthCalendar.set(GregorianCalendar.MONTH, currentMonthCalendar.get(Calendar.MONTH) + advanceBy);
			String newMonthToDisplay = CalendarAdapter._internalMonthNameFormatter.format(currentMonthCalendar.getTime());
							
			drawMonthCalendar(newMonthToDisplay);
			
		} catch (Exception e) {
			// Any failure, such as header text that no longer parses, is shown as a toast with the
			// exception class and message.
			Toast.makeText(this, 
					e.getClass().getName() + " : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Handles day clicks and month changes coming from the calendar view.
	 */
	class MyCalendarMonthListener implements CalendarMonthListener {		
		private Map<Date, List<PaymentItemBean>> _billsMap;

		MyCalendarMonthListener(Map<Date, List<PaymentItemBean>> billsMap) {			
			_billsMap = billsMap;
		}
		
		@Override
		public void onCurrentMonthClicked(int dayInMonth) {
			Map<Date, List<PaymentItemBean>> billsMap = _billsMap;
			try {
				if (billsMap != null) {
					// Builds the tapped day from the header month and the day number, then looks
					// it up. No bills gives the single placeholder row; otherwise the day's bills
					// are shown in a payments list.
					String currentDisplayedMonth = _monthNameView.getText().toString();
					
					Date currentDisplayedDate = CalendarAdapter._displayMonthNameFormatter.parse(currentDisplayedMonth);
				
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(currentDisplayedDate);				
					calendar.set(GregorianCalendar.DAY_OF_MONTH, dayInMonth);
					
					List<PaymentItemBean> list =  _billsMap.get(calendar.getTime());
					ListAdapter adapter;
					if (list == null || list.size() == 0) {
						adapter = new EmptyBillsListAdapter(PIACalendarActivity.this);
					}
					else {
						adapter = new PaymentsListAdapter(PIACalendarActivity.this);
						((PaymentsListAdapter)adapter).setList(list);	
					}

					_billsListView.setAdapter(adapter);
				}
			} 
			catch (Exception e) {
				ClientLog.d(LOG_TAG, "Error!", e);
			}
		}

		@Override
		public void onNextMonthClicked(int dayInMonth) {
			// A tap on a day outside the shown month only moves one month; the day itself is not
			// used.
			moveMonth(CalendarNavigationListener.ADVANCE_FORWARD);
		}

		@Override
		public void onPreviousMonthClicked(int dayInMonth) {
			moveMonth(CalendarNavigationListener.ADVANCE_BACKWARD);
		}
	}
	
	/**
	 * Handles clicks on the previous and next month arrows.
	 */
	class CalendarNavigationListener implements View.OnClickListener {
		
		/**
		 * Step sizes passed to moveMonth.
		 */
		public static final int ADVANCE_BACKWARD	= -1;
		public static final int ADVANCE_FORWARD 	= 1;
		private int _advanceBy;
		
		CalendarNavigationListener(int advanceBy) {
			_advanceBy = advanceBy;
		}

		@Override
		public void onClick(View v) {
			int mAdvanceBy = _advanceBy;
			moveMonth(mAdvanceBy);
		}
	}

	/**
	 * Marks each calendar day with a colored circle matching the most urgent bill due that day.
	 */
	class BillsCalendarEnricher implements CalendarEnricher {

		private Map<Date, List<PaymentItemBean>> _billsMap;
		
		BillsCalendarEnricher(Map<Date, List<PaymentItemBean>> billsMap) {
			_billsMap = billsMap;
		}
		
		@Override
		public void enrich(CalendarViewHolder viewHolder, int dayInMonth, String month) {
			
			ClientLog.d(LOG_TAG, "enrich started with dayInMonth=" + dayInMonth + " month=" + month);
			
			try {

				// The internal month string plus the day number rebuilds the key used by the bills
				// map.
				Date monthDate = CalendarAdapter._internalMonthNameFormatter.parse(month);						
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(monthDate);				
				calendar.set(GregorianCalendar.DAY_OF_MONTH, dayInMonth);
				
				List<PaymentItemBean> list =  _billsMap.get(calendar.getTime());
				if (list != null && list.size() != 0) {
					// Red outranks yellow, and yellow outranks green. For example, a day with one
					// yellow and one green bill shows only the orange circle. A day whose bills
					// have none of these colors shows the plain bullet.
					boolean isRed = false;
					boolean isYellow = false;
					boolean isGreen = false;
					// Colors are compared ignoring case here, whereas the list adapter matches
					// them exactly.
					for (PaymentItemBean bean : list) {
						if ("red".equals(bean.getMessageColor().toLowerCase())) {
							isRed = true;
						}
						if ("yellow".equals(bean.getMessageColor().toLowerCase())) {
							isYellow = true;
						}
						if ("green".equals(bean.getMessageColor().toLowerCase())) {
							isGreen = true;
						}
					}
					
					if (isRed) {
						viewHolder.getRedCircleView().setVisibility(View.VISIBLE);
						viewHolder.getOrangeCircleView().setVisibility(View.GONE);
						viewHolder.getGreenCircleView().setVisibility(View.GONE);
						viewHolder.getBulletView().setVisibility(View.GONE);
					}
					else {
						if (isYellow) {
							viewHolder.getRedCircleView().setVisibility(View.GONE);
							viewHolder.getOrangeCircleView().setVisibility(View.VISIBLE);
							viewHolder.getGreenCircleView().setVisibility(View.GONE);
							viewHolder.getBulletView().setVisibility(View.GONE);
						}
						else {
							if (isGreen) {
								viewHolder.getRedCircleView().setVisibility(View.GONE);
								viewHolder.getOrangeCircleView().setVisibility(View.GONE);
								viewHolder.getGreenCircleView().setVisibility(View.VISIBLE);
								viewHolder.getBulletView().setVisibility(View.GONE);
							}
							else {
								viewHolder.getRedCircleView().setVisibility(View.GONE);
								viewHolder.getOrangeCircleView().setVisibility(View.GONE);
								viewHolder.getGreenCircleView().setVisibility(View.GONE);
								viewHolder.getBulletView().setVisibility(View.VISIBLE);
							}
						}
					}					
				}
				else {
					// Days without bills hide all four indicators.
					viewHolder.getRedCircleView().setVisibility(View.GONE);
					viewHolder.getOrangeCircleView().setVisibility(View.GONE);
					viewHolder.getGreenCircleView().setVisibility(View.GONE);
					viewHolder.getBulletView().setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}
			
			ClientLog.d(LOG_TAG, "enrich ended with dayInMonth=" + dayInMonth + " month=" + month);
		}
	}

	@Override
	public String getScreenId() {
		// Also passed as the screen id when a bill tap is reported.
		return "/Overview/PaymentsDue/Calendar";
	}
}

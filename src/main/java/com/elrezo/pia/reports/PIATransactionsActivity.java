/*
 * Loads transaction records from the transactions URI through a DBFetchTask parsed by
 * TransactionSaxHandler, then sorts them by normalized date into three week groups: this week,
 * last week and two weeks ago. Each non-empty group becomes a header plus TransactionListAdapter
 * inside one MultiAdapter shown in a single ListView. A ContentObserver registered on the same URI
 * re-runs the whole load on every change, and the base class receives it through
 * getContentObservers. Tapping a transaction row opens that transaction's account details. The
 * title-bar images close all activities, start account-category creation, or simply finish this
 * screen.
 */
package com.elrezo.pia.reports;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.android.list.MultiAdapter.NamedList;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.activities.SettingsHeaderViewController;
import com.elrezo.pia.data.DBFetchTask;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.pia.data.transaction.TransactionBean;
import com.elrezo.pia.data.transaction.TransactionListAdapter;
import com.elrezo.pia.data.transaction.TransactionSaxHandler;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PIATransactionsActivity extends PIAAbstractActivity implements
		AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "PIATransactionsActivity";

	/**
	 * Rebuilt from scratch on every successful load and set on the list, replacing the previous
	 * adapter.
	 */
	private MultiAdapter _adapter;

	/**
	 * Created in doOnCreate and exposed through getContentObservers, so it is null until
	 * doOnCreate has run.
	 */
	protected ContentObserver _observer;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// request window feature added IN THIS ORDER
		setContentView(R.layout.transactions_layout);
	
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		// request window feature added ABOVE THIS LINE
		super.doOnCreate(savedInstanceState);
		findViewById(R.id.customTitle).setBackgroundColor(Color.WHITE);
		((TextView) findViewById(R.id.titleText)).setText("Reports");
		ImageView image = (ImageView) findViewById(R.id.dashImage);
		// The result code is set before doOnCloseAllActivities, so the activity that receives this
		// result sees RESULT_CLOSE_ALL_ACTIVITIES rather than a default code.
		image.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PIATransactionsActivity.this.setResult(RESULT_CLOSE_ALL_ACTIVITIES);
				PIATransactionsActivity.this.doOnCloseAllActivities();
			}
		});

		// Only the success path with a List result hides this indicator again; on failure, a null
		// result or a wrong type it stays visible.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

		ImageView addAccount = (ImageView) findViewById(R.id.addAccountImg);
		
		// Captured because inside the anonymous listener `this` refers to the listener, not the
		// activity.
		final PIATransactionsActivity activity = this;
		addAccount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = PIAAccountsCategoryTabActivity
						.getCreationIntent(activity);
				startActivity(intent);
			}
		});
		// Unlike the dash image, this just finishes the screen without setting a result.
		findViewById(R.id.pieImage).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PIATransactionsActivity.this.finish();
			}
		});

		getList().setOnItemClickListener(this);
		Uri uri = PIASettingsManager.XML_URIs.TRANSACTIONS_URI;
		// onChange runs on the handler from getHandler() and starts a fresh fetch, which builds
		// and installs a new adapter.
		_observer = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				PIATransactionsActivity.this.getTransactions();
			}
		};
		// With notifyForDescendants false, only notifications for this exact URI trigger a reload,
		// not for URIs below it.
		getContentResolver().registerContentObserver(uri, false, _observer);

		getTransactions();

	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return Collections.singletonList(_observer);
	}

	/**
	 * Each call starts its own DBFetchTask, so an observer change during a load can lead to two
	 * fetches, and the adapter from whichever finishes last stays on screen.
	 */
	private void getTransactions() {
		ClientLog.d(LOG_TAG, "getTransactions started");
		
		final PIATransactionsActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {
			public void success(Object result) {
				if (result == null) {
					ClientLog.e(LOG_TAG, "getTransactions got null in caller");
				} else if (result instanceof List<?>) {
					// Unchecked cast: the list's elements are assumed to be TransactionBean, and a
					// different element type would only fail inside the loop below.
					List<TransactionBean> listXml = (List<TransactionBean>) result;
					ClientLog.e(LOG_TAG, "listXml.size()=" + listXml.size());
					List<TransactionBean> thisWeek = new ArrayList<TransactionBean>();
					List<TransactionBean> lastWeek = new ArrayList<TransactionBean>();
					List<TransactionBean> lastLastWeek = new ArrayList<TransactionBean>();
					
					Calendar thisWeekCalendar = Calendar.getInstance();
					Calendar lastWeekCalendar = Calendar.getInstance();
					Calendar lastLastWeekCalendar = Calendar.getInstance();
					
					// Days since the last Monday, with DAY_OF_WEEK running Sunday=1 to Saturday=7.
					// Wednesday gives 4-2=2. Sunday gives 1-2=-1, which the next step turns into
					// 6.
					int diffToStartOfWeek = thisWeekCalendar.get(Calendar.DAY_OF_WEEK) - FIRST_DAY_OF_WEEK;
					
					if (diffToStartOfWeek < 0) {
						diffToStartOfWeek += 7;
					}
					
					// The group boundaries are midnight on this week's Monday and on the Mondays 7
					// and 14 days before it. On a Wednesday the calendars move back 2, 9 and 16
					// days.
					setDate(thisWeekCalendar, diffToStartOfWeek);
					setDate(lastWeekCalendar, diffToStartOfWeek + 7);
					setDate(lastLastWeekCalendar, diffToStartOfWeek + 7 + 7);
					
					ClientLog.e(LOG_TAG, "thisWeekCalendar=" + thisWeekCalendar);
					ClientLog.e(LOG_TAG, "lastWeekCalendar=" + lastWeekCalendar);
					ClientLog.e(LOG_TAG, "lastLastWeekCalendar=" + lastLastWeekCalendar);
					
					if (listXml != null) {
						for (TransactionBean transaction : listXml) {
							ClientLog.d(LOG_TAG, "transaction.getNormalizedDate()=" + transaction.getNormalizedDate());
							
							if (transaction.getNormalizedDate() != null) {
								long transactionTimeinMillis = transaction.getNormalizedDate().getTime();
						
								// The thresholds are tested from newest to oldest, so the first
								// match wins. Dates later than now also land in this week. Dates
								// before the oldest boundary, and null dates, are dropped.
								if (transactionTimeinMillis >= thisWeekCalendar.getTimeInMillis()) {
					
									thisWeek.add(transaction);
									
								} else if (transactionTimeinMillis >= lastWeekCalendar.getTimeInMillis()) {
									
									lastWeek.add(transaction);
									
								} else if (transactionTimeinMillis >= lastLastWeekCalendar.getTimeInMillis()) {
									
									lastLastWeek.add(transaction);
									
								}
							}
						}
					}
					
					Collection<NamedList> lists = new ArrayList<NamedList>();
					
					// Only non-empty groups get a header and adapter, and the order they are added
					// here is the order they appear on screen.
					if (thisWeek != null && thisWeek.size() != 0) {
						
						SettingsHeaderViewController thisWeekHeader = new SettingsHeaderViewController(activity, "This week");
						TransactionListAdapter lvThisWeek = new TransactionListAdapter(activity);
						lvThisWeek.setList(thisWeek);
						lists.add(new NamedList(thisWeekHeader, lvThisWeek));
					}
					
					if (lastWeek != null && lastWeek.size() != 0) {
						SettingsHeaderViewController lastWeekHeader = new SettingsHeaderViewController(activity, "Last week");
						TransactionListAdapter lvLastWeek = new TransactionListAdapter(activity);
						lvLastWeek.setList(lastWeek);
						lists.add(new NamedList(lastWeekHeader, lvLastWeek));
					}
					
					if (lastLastWeek != null && lastLastWeek.size() != 0) {
						SettingsHeaderViewController lastLastWeekHeader = new SettingsHeaderViewController(activity, "2 weeks ago");
						TransactionListAdapter lvLastLastWeek = new TransactionListAdapter(activity);
						lvLastLastWeek.setList(lastLastWeek);
						lists.add(new NamedList(lastLastWeekHeader, lvLastLastWeek));
					}
					
					_adapter = new MultiAdapter(activity, lists);

					// Hides the loading indicator (8 is the value of View.GONE) once the grouped
					// lists are ready.
					findViewById(R.id.loadingProgress).setVisibility(8);
					
					getList().setAdapter(_adapter);
				} else {
					ClientLog.e(LOG_TAG, "Error! got wrong type: " + result);
				}
			}

			

			public void failure(Object result, String errorMessage) {
				ClientLog.e(LOG_TAG, "Error! " + errorMessage);
			}
		};
		
		// The caller receives whatever the task produces from parsing the URI's content with a new
		// TransactionSaxHandler.
		DBFetchTask dbTask = new DBFetchTask(caller, getApplication(), new TransactionSaxHandler());
		dbTask.execute(new Uri[] { PIASettingsManager.XML_URIs.TRANSACTIONS_URI });
	}

	/**
	 * Moves the calendar back diff days (Calendar.add carries across month and year boundaries)
	 * and then zeroes every time field, leaving local midnight of that day.
	 */
	private void setDate(Calendar calendar, int diff) {
		
		calendar.add(Calendar.DAY_OF_MONTH, -1 * diff);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
	}

	

	/**
	 * Looks the view up on every call instead of caching it, so it needs the content view set in
	 * doOnCreate.
	 */
	private ListView getList() {
		ListView cashList = (ListView) findViewById(R.id.transactionsItemsList);
		return cashList;
	}

	public static Intent getCreationIntent(Activity activity) {
		Intent startIntent = new Intent(activity, PIATransactionsActivity.class);
		return startIntent;
	}

	/**
	 * The week always starts on Monday, whatever the device's locale.
	 */
	private static final int FIRST_DAY_OF_WEEK = Calendar.MONDAY; 

	/**
	 * Header rows and any other non-TransactionBean items, including null, return early. A
	 * transaction tap reports an event labelled with the provider name and row position, then
	 * opens account details for its account id with the fixed arguments 0 and "finance".
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		ClientLog.d(LOG_TAG, "onItemClick started");
		
		Object item = adapterView.getItemAtPosition(position);
		if (!(item instanceof TransactionBean)) {
			return;
		}

		final TransactionBean transBean = (TransactionBean) adapterView.getItemAtPosition(position);
		
		if (transBean != null) {
			// passing the screen id, event label and providerName of transaction item
			reportEventGoogle(getScreenId(), "TransactionAccount", transBean.getProviderName(), position);
		}		
		
		// calling PIAAccountDetailsActivity with intent											
		Intent accountDetailsIntent = PIAAccountDetailsActivity.getCreationIntent(this, transBean.getAccountId(), 0, "finance");

		startActivity(accountDetailsIntent);
		
	}

	/**
	 * Used as the screen id in the event reported from onItemClick.
	 */
	@Override
	public String getScreenId() {
		return "/Reports/Transactions";
	}

}

/*
 * Shows the user's alerts as a grouped list, reloading it whenever the alerts content URI changes.
 * doOnCreate registers a ContentObserver on that URI, clears posted notifications and starts the
 * first load. Each load in getUpdates parses the URI off the main thread with DBFetchTask and
 * FeedsGroupsSaxHandler; on success bindNotificationsList builds one header-plus-adapter section
 * per group, and saveTimeStamp stores the newest alert time. Tapping a feed opens either the
 * account details or the manual bill details screen.
 */
package com.elrezo.pia.data.alerts;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.AccountFeed;
import com.elrezo.android.data.ExtraDataFeedField;
import com.elrezo.android.data.Feed;
import com.elrezo.android.data.FeedGroup;
import com.elrezo.android.data.FeedsGroupsSaxHandler;
import com.elrezo.android.list.HeaderViewController;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.DBFetchTask;
import com.elrezo.pia.data.accounts.AccountsHeaderViewController;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;

public class PIAAlertsActivity extends PIAAbstractActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Intent extra key, written by getCreationIntent and read by isFromNotification.
	 */
	private static final String FROM_NOTIFICATION_PARAM = "fromNotif";

	/**
	 * Its value matches the literal key that saveTimeStamp writes.
	 */
	public static final String LATEST_ALERT_TIME_STAMP = "latest_alert";

	private static final String LOG_TAG = "PIAAlertsActivity";

	/**
	 * Registered in doOnCreate and unregistered in onDestroy, so it lives exactly as long as the
	 * activity.
	 */
	protected ContentObserver _observer;

	public static final Integer ALERT_RED = 1;
	public static final Integer ALERT_ORNAGE = 2;
	public static final Integer ALERT_GREY = 3;

	@Override
	protected void doOnCreate(Bundle savedInstance) {
		ClientLog.d(LOG_TAG, "doOnCreate started");
		
		// A custom title's layout can be set with setFeatureInt only after a content view exists,
		// hence this order.
		setContentView(R.layout.tt_feeds_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.overview_title);

		super.doOnCreate(savedInstance);

		TextView textTitle = (TextView) findViewById(R.id.titleText);
		textTitle.setText("Alerts");

		ImageView overview = (ImageView) findViewById(R.id.dashImage);
		overview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opened normally, the dash image closes the whole activity chain through
				// RESULT_CLOSE_ALL_ACTIVITIES; opened from a notification, it only finishes this
				// screen.
				if (!isFromNotification()) {
					setResult(RESULT_CLOSE_ALL_ACTIVITIES);
					doOnCloseAllActivities();
				} else {
					finish();
				}
			}
		});

		Uri notificationsUri = PIASettingsManager.XML_URIs.ALERTS_URI;
		// onChange is delivered on the activity's handler, and each change reloads the whole list.
		_observer = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				getUpdates(true);
			}
		};

		// register the observer for alert changes
		getContentResolver().registerContentObserver(notificationsUri, false,
				_observer);
		// clear the shown notifications
		NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, not only alert ones.
		nm.cancelAll();	
		getUpdates(false);
	}

	private boolean isFromNotification() {
		return getIntent().getBooleanExtra(FROM_NOTIFICATION_PARAM, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getContentResolver().unregisterContentObserver(_observer);
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	};

	/**
	 * Every load first resets the screen to the list layout with a spinner; results arrive later
	 * in the ServiceCaller callbacks.
	 */
	private void getUpdates(boolean fromObserver) {

		ClientLog.d(LOG_TAG, "getUpdates started");	
		// Re-setting the layout is needed because displayNoItems may have swapped in the
		// no_updates layout, which has no list.
		setContentView(R.layout.tt_feeds_list);
		setUpdatingAnimation();

		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

		final PIAAlertsActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object result) {

				ClientLog.d(LOG_TAG, "getUpdates success started");
				List<FeedGroup> list = (List<FeedGroup>) result;
				if (list != null) {
					ClientLog.d(LOG_TAG, "list has " + list.size());
					bindNotificationsList(list);
					saveTimeStamp(list);
					// reset the alerts count
					SettingsManager.setInt(activity,
							"lastNewAlerts", 0);
				} else {
					ClientLog.d(LOG_TAG, "list is null");
				}
			}

			@Override
			public void failure(Object result, String errorMsg) {
				ClientLog.e(LOG_TAG, "getUpdates failure, " + errorMsg);
			}
		};

		ClientLog.d(LOG_TAG, "starting job");
		DBFetchTask task = new DBFetchTask(caller, getApplication(),
				new FeedsGroupsSaxHandler());
		// DBFetchTask reads and parses the URI in the background, then reports through success or
		// failure.
		task.execute(PIASettingsManager.XML_URIs.ALERTS_URI);
	}

	/**
	 * Stores the largest date value found across every feed of every group. For example, date
	 * strings "1000", "2500" and "1800" store 2500. With no feeds, 0 is stored. A string that is
	 * not a number ends the scan at that feed, and the maximum seen so far is stored.
	 */
	private void saveTimeStamp(List<FeedGroup> list) {
		long latest = 0;
		try {

			Long temp;
			for (FeedGroup group : list) {
				for (AccountFeed accountFeed : group.getAccountFeeds()) {
					for (Feed feed : accountFeed.getFeeds()) {
						String dateStamp = feed.getDateLongStr();
						temp = Long.parseLong(dateStamp);
						if (temp > latest) {
							latest = temp;
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		SettingsManager.setLong(this, "latest_alert", latest);
	}

	protected ListView getListView() {
		ListView list = (ListView) findViewById(R.id.list);
		return list;
	}

	/**
	 * Each group becomes one MultiAdapter section: a header with the group name, plus a
	 * TTFeedsAdapter over all its accounts' feeds merged and ordered by colour. A null or empty
	 * list shows the no_updates layout instead.
	 */
	protected void bindNotificationsList(List<FeedGroup> feedGroups) {

		ClientLog.d(LOG_TAG, "bindNotificationsList started");
		NotificationManager nm = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
		List<MultiAdapter.NamedList> groups = new ArrayList<MultiAdapter.NamedList>();
		BaseAdapter adapter = null;
		ClientLog.d(LOG_TAG, "turning off the loading progress");
		// Checked because the current layout may not contain the progress view.
		if (findViewById(R.id.loadingProgress) != null) {
			findViewById(R.id.loadingProgress).setVisibility(View.GONE);
		}

		if (feedGroups != null && feedGroups.size() > 0) {
			for (FeedGroup feedGroup : feedGroups) {
				ClientLog.d(LOG_TAG, "in group name: " + feedGroup.getName());
				List<Feed> feeds = new ArrayList<Feed>();

				for (AccountFeed accountFeed : feedGroup.getAccountFeeds()) {

					feeds.addAll(accountFeed.getFeeds());
				}
				List<Feed> list2 = sortFeeds(feeds);
				ClientLog.d(LOG_TAG, "going to create adapter");
				// Each section gets its own adapter; the variable is simply reassigned per group.
				adapter = new TTFeedsAdapter(PIAAlertsActivity.this, list2);
				HeaderViewController header = new TTFeedsHeaderViewController(
						this, feedGroup.getName());

				groups.add(new MultiAdapter.NamedList(header, adapter));
			}
			MultiAdapter mAdapter = new MultiAdapter(this, groups);
			ListView list = (ListView) findViewById(R.id.list);
			ClientLog.d(LOG_TAG, "going to set adapter");
			list.setAdapter(mAdapter);

			list.setOnItemClickListener(this);
		} else {
			displayNoItems();
		}
	}

	/**
	 * Stable partition by type code: "1" (red) first, then "0" (orange), then everything else
	 * (grey), keeping input order within each band. For example, types [0, 2, 1, 0] come out as
	 * [1, 0, 0, 2]. A null input returns null.
	 */
	private List<Feed> sortFeeds(List<Feed> feeds) {
		List<Feed> redList = null;
		List<Feed> orangeList = null;
		List<Feed> greyList = null;

		if (feeds != null) {
			for (Feed feed : feeds) {
				if ("1".equals(feed.getType())) { // RED
					redList = addToList(redList, feed);
				} else if ("0".equals(feed.getType())) { // ORANGE
					orangeList = addToList(orangeList, feed);
				} else { // GREY
					greyList = addToList(greyList, feed);
				}
			}
			List<Feed> res = new ArrayList<Feed>();
			if (redList != null) {
				res.addAll(redList);
			}
			if (orangeList != null) {
				res.addAll(orangeList);
			}
			if (greyList != null) {
				res.addAll(greyList);
			}
			return res;
		}
		return null;
	}

	/**
	 * Creates the list lazily, so callers must store the returned reference.
	 */
	private List<Feed> addToList(List<Feed> feeds, Feed feed) {
		if (feeds == null) {
			feeds = new ArrayList<Feed>();
		}

		feeds.add(feed);
		return feeds;
	}

	protected HeaderViewController getHeaderViewController(String text) {
		return new AccountsHeaderViewController(this, text);
	}

	public static Intent getCreationIntent(Context fromContext,
			boolean fromNotification) {
		Intent intent = new Intent(fromContext, PIAAlertsActivity.class);
		intent.putExtra(FROM_NOTIFICATION_PARAM, fromNotification);
		return intent;
	}

	private void displayNoItems() {
		setContentView(R.layout.no_updates);
		findViewById(R.id.loadingImage).setVisibility(View.GONE);
	}

	/**
	 * MultiAdapter positions also cover header rows, so only Feed items open a details screen. Any
	 * exception is logged rather than crashing the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View viaView,
			int position, long id) {
		try {
			Object obj = adapterView.getItemAtPosition(position);
			if (obj instanceof Feed) {
				Feed feed = (Feed) adapterView.getItemAtPosition(position);
				if (feed != null) {

					this.reportEventGoogle(getScreenId(), "Alert",
							feed.getProviderName(), position);
				}
				ClientLog.d(LOG_TAG, "onItemClick called with feed: "
						+ feed);
					
				Intent intent = null;
				String accountId = feed.getAccountID();
				// Manual feeds go to the manual bill screen by account id; all others go to
				// account details with 0 and the "alert" source.
				if (!isManual(feed)) {
					intent = PIAAccountDetailsActivity.getCreationIntent(
							PIAAlertsActivity.this, accountId, 0, "alert");
				} else {
					intent = PIAManualBillDetailsActivity.getCreationIntent(
							PIAAlertsActivity.this, accountId);
				}
				startActivity(intent);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Decided by the first extra field whose key is "manual", compared ignoring case. Its value is
	 * true only for "true" in any case, so a missing field or null feed gives false.
	 */
	private boolean isManual(Feed feed) {
		boolean ret = false;
		if (feed != null) {
			List<ExtraDataFeedField> list = feed.getExDataFields();
			if (list != null) {
				for (ExtraDataFeedField extraDataFeedField : list) {
					if (extraDataFeedField != null) {
						String key = extraDataFeedField.getKey();
						if (key != null
								&& key.toLowerCase().equals(
										"manual"
												.toLowerCase())) {
							String _manual = extraDataFeedField.getValue();
							try {
								ret = Boolean.parseBoolean(_manual);
							} catch (Exception e) {
								ClientLog.e(LOG_TAG, "error!", e);
							}
							break;
						}
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Reloads exactly as the first load does.
	 */
	public void doOfflineWork() {
		getUpdates(false);
	}

	@Override
	public String getScreenId() {
		// The same id is passed as the screen when onItemClick reports a tap.
		String screenId = "/Overview/Alerts/Alerts";
		return screenId;
	}

}

/*
 * Runs the main overview screen: tiles for cash, bills, investments, credit cards, alerts and blog
 * (or a tax tile), filled from money summary data and from alerts and blog feeds read in the
 * background. doOnCreate(Bundle) sets up a loading layout, then either runs the no-argument
 * doOnCreate at once or, when neither the after-registration extra nor the received-data flag is
 * set, waits for the first money summary change. The no-argument doOnCreate registers observers
 * for accounts, blog, alerts and fetch URIs, and each observer re-runs the matching refresh method
 * when its data changes. Results arrive through ServiceCaller callbacks, and the last alert and
 * blog counts are kept in settings so tiles show numbers before fresh data comes. A money tile
 * switches between showing a value and an add-account state, marked by a view tag that
 * handleOnClick reads to choose which screen to open.
 */
package com.elrezo.pia.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.data.AccountFeed;
import com.elrezo.android.data.Feed;
import com.elrezo.android.data.FeedGroup;
import com.elrezo.android.data.FeedsGroupsSaxHandler;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.ReviewsUtil;
import com.elrezo.pia.data.DBFetchTask;
import com.elrezo.pia.data.accounts.AccountsListActivity;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.data.accounts.PIAAccountsProvidersTabActivity;
import com.elrezo.pia.data.alerts.PIAAlertsActivity;
import com.elrezo.pia.data.blog.BlogItemBean;
import com.elrezo.pia.data.blog.BlogSaxHandler;
import com.elrezo.pia.data.blog.PIABlogActivity;
import com.elrezo.pia.data.cash.PIACashActivity;
import com.elrezo.pia.data.investments.PIAInvestmentsActivity;
import com.elrezo.pia.data.money.MoneyDbFetchTask;
import com.elrezo.pia.data.money.MoneySummaryBean;
import com.elrezo.pia.data.payments.PIAPaymentsActivity;
import com.elrezo.pia.data.payments.creditcard.PIACreditCardsActivity;
import com.elrezo.pia.handr.PIAHandRActivity;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PIADashboardActivity extends PIAAbstractActivity {

	private static final String LOG_TAG = "PIADashboardActivity";
	/**
	 * Settings key for the count of accounts in error; setErrorAccounts shows the error marker
	 * only when the stored value is above zero, and the default is -1.
	 */
	public static final String NUM_OF_ERROR_ACCOUNTS = "numErrorAccounts";
	/**
	 * Tag that the doLetsGetStarted methods put on a tile with no accounts; handleOnClick compares
	 * a tile's tag with it to open the add-account flow instead of the detail screen.
	 */
	private static final String ADD_ACCOUNT_TAG = "addAcountTag";
	public static final String HAS_ACCOUNT_PARAM = "hasAccounts";
	/**
	 * Settings keys for the last total and new alert counts; -1, the default when reading them,
	 * means nothing has been stored yet.
	 */
	private static final String LAST_TOTAL_ALERTS = "lastTotalAlerts";
	public static final String LAST_NEW_ALERTS = "lastNewAlerts";
	/**
	 * Intent extra written by getCreationIntent and read by isAfterRegister.
	 */
	private static final String AFTER_REGISTRATION_PARAM = "isAfterRegister";
	/**
	 * Settings key read by dataRecievedForTheFirstTime; while it is false and the screen is not
	 * opened after registration, setup waits for the first money summary change.
	 */
	public static final String RECEIVED_DATA_PARAM = "recievedData";
	/**
	 * Settings keys for the last new and total blog post counts, written by populateBlogInfo and
	 * read back by setBlogInfo.
	 */
	protected static final String LAST_NEW_BLOG_POSTS = "lastNewBlogPosts";
	protected static final String LAST_TOTAL_BLOG_POSTS = "nomTotalPosts";
	public static final String TAX_SEASON = "isTaxSeason";

	/**
	 * Seconds per minute, hour and day, used by the countdown to split a difference in seconds;
	 * for example, 90061 seconds gives 1 day, 1 hour, 1 minute and 1 second.
	 */
	private static final long MIN_IN_SEC = 60; 
	private static final long HOUR_IN_SEC = 60*MIN_IN_SEC;
	private static final long DAY_IN_SEC = 24*HOUR_IN_SEC;
	private Uri _blogUri = PIASettingsManager.XML_URIs.BLOG_URI;
	private Uri _alertsUri = PIASettingsManager.XML_URIs.ALERTS_URI;
	/**
	 * Id of the last tapped tile, set at the start of handleOnClick.
	 */
	private int _selectedTileId;
	/**
	 * Menu item id that onOptionsItemSelected answers by opening the blog screen.
	 */
	private static final int BLOG_MENU_ITEM = 2345;
	/**
	 * Observers created in the two doOnCreate methods; getContentObservers returns every non-null
	 * one so onConfigurationChanged can unregister them before setup runs again.
	 */
	private ContentObserver _accountsObserver;
	private ContentObserver _alertsObserver;
	private ContentObserver _blogObserver;
	private ContentObserver _moneySummaryObserver;
	/**
	 * Observer that waits for the first data when none has arrived; it unregisters itself after it
	 * runs setup.
	 */
	private ContentObserver _firstDataObserver;
	private TextView _counterView;
	/**
	 * Last list received by getMoneySummary; getTaxBean and taxAccountCreated search it, and it
	 * stays null until the first result.
	 */
	private List<MoneySummaryBean> _moneySummaryList;
	/**
	 * Returned by isScreenSupportPromotions; true at first and set to false by
	 * onConfigurationChanged.
	 */
	private boolean _supportsAds = true;
	

	/**
	 * Shows the screen in a loading state, with tile images hidden and the alerts and tips
	 * spinners running. It registers the money summary observer before anything else, so later
	 * summary changes re-read the data whichever path setup takes.
	 */
	@Override
	protected void doOnCreate(Bundle state) {
		ClientLog.d(LOG_TAG, "doOnCreate(bundle) started");
		processLoginXml();
		// The login XML stored by an earlier launch: its limitations and startup actions.
		PIAFirstActivity.processLoginXml(getApplication(), this);
		setContentView(R.layout.non_animated_db);
		// A landscape start passes the current configuration to toggleAdView, as onResume and
		// onConfigurationChanged also do.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			toggleAdView(this.getResources().getConfiguration());
		}
		showLoadingProgress(View.VISIBLE);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,	R.layout.overview_title_2);

		super.doOnCreate(state);   
		findViewById(R.id.welcomeBubble).setVisibility(View.GONE);
		findViewById(R.id.errorAccounts).setVisibility(View.GONE);
		((ImageView)findViewById(R.id.dashImage)).setImageResource(R.drawable.list_button_selector);
		findViewById(R.id.dashImage).setVisibility(View.GONE);
		findViewById(R.id.ImageView02).setVisibility(View.GONE);
		findViewById(R.id.pieImage).setVisibility(View.GONE);
		findViewById(R.id.pieSplitter).setVisibility(View.GONE);
		findViewById(R.id.taxBalanceBox).setVisibility(View.GONE);

		findViewById(R.id.newAlertsLabel).setVisibility(View.GONE);		
		findViewById(R.id.tipsProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.alertsProgress).setVisibility(View.VISIBLE);
		
		// Reloads the money summary on each change; the exception is caught so a failed refresh
		// only logs and does not break the observer callback.
		_moneySummaryObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				try {
					ClientLog.d(LOG_TAG, "_moneySummaryObserver onChange started");

					getMoneySummary("dbChange");
				}
				catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}

		};
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI, false, _moneySummaryObserver);		

		try {

			// After registration, setup goes ahead at once; otherwise it goes ahead only if the
			// received-data flag is set. With both false, the box container stays hidden until the
			// money summary URI reports a change.
			if (!isAfterRegister() && !dataRecievedForTheFirstTime()){
				ClientLog.e(LOG_TAG, "account db is empty. waiting for web transfer to complete");
				//don't proceed. wait for after data is recieved
				findViewById(R.id.boxesContainer).setVisibility(View.GONE);
				
				ContentObserver accountObserver = new ContentObserver(getHandler()) {
					@Override
					public void onChange(boolean selfChange){
						ClientLog.d(LOG_TAG, "recived onChange in !accountsListFetched");

						// Runs full setup on the first change and then unregisters, so this path
						// triggers setup once.
						doOnCreate();						
						getContentResolver().unregisterContentObserver(this);
					}
				};
				getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI, false, accountObserver);
				_firstDataObserver = accountObserver;
			}
			else{//this is not the first time the user logs in. proceed on loading the account
				ClientLog.d(LOG_TAG, "after register OR account db is not empty. proceeding with the activity");

				doOnCreate();
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}


	/**
	 * Reads the stored login XML on a background DBFetchTask with no parser; success casts the
	 * result to a String and passes any non-null value to ReviewsUtil.askForReview with this
	 * activity.
	 */
	private void processLoginXml(){
		ClientLog.d(LOG_TAG, "processLoginXml started");
		
		final PIADashboardActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				String startupXml = (String)data;
				if (startupXml != null){
					ClientLog.d(LOG_TAG, "loginxml fetched");
					ReviewsUtil.askForReview(startupXml, activity);
				}
				else{
					ClientLog.e(LOG_TAG, "loginxml not fethced");
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
			}
		};
		DBFetchTask task = new DBFetchTask(caller, getMyApplication(), null);
		task.execute(PIASettingsManager.XML_URIs.LOGIN_XML_URI);
		
	}
	
	/**
	 * Right after registration the base updating state is skipped; otherwise the base behaviour
	 * runs.
	 */
	@Override
	protected void setUpdating(){
		if (!isAfterRegister())
			super.setUpdating();
	}

	@Override
	protected String getActivityName() {
		return "OverviewScreen";
	}


	/**
	 * Builds the Refresh All confirmation for any id; onOptionsItemSelected opens it with
	 * showDialog(0). Continue calls AccountsListActivity.callRefreshAll and Cancel dismisses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ClientLog.d(LOG_TAG, "onCreateDialog started");
		
		final PIADashboardActivity activity = this;
		return new AlertDialog.Builder(this).setIcon(R.drawable.refresh_all).setTitle("Refresh All")
		.setMessage("This button will refresh all accounts that have not been refreshed within the last 15 minutes")
		.setPositiveButton("Continue",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				AccountsListActivity.callRefreshAll(activity);
			}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (dialog != null)
					dialog.cancel();
			}
		}).create();		
	}


	/**
	 * Adds Refresh All with id 11 only in premium pay mode; onOptionsItemSelected maps id 11 to
	 * the confirmation dialog.
	 */
	protected void createAdditionalMenuItems(Menu menu) {
		if (SettingsManager.CONSTANTS.PAY_MODE == SettingsManager.CONSTANTS.PREMUIM){
			menu.add(0,11, 0,"Refresh All").setIcon(R.drawable.ic_menu_refresh);
		}
	}



	/**
	 * The blog item reports an event and opens the blog screen, and it counts as handled even if
	 * that throws, because the error is only logged. Id 11 shows the Refresh All dialog, and all
	 * other ids go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		if (item.getItemId() == BLOG_MENU_ITEM){
			try{
				ClientLog.d(LOG_TAG, "blog menu clicked");

				this.reportEventGoogle(getScreenId(), "Menu_Tips", "Menu", 0);

				Intent intent = PIABlogActivity.getCreationIntent(this);
				
				startActivity(intent);
			}		
			catch(Exception e){
				ClientLog.e(LOG_TAG, "Error!", e);
			}

			handled = true;
		}
		else if (item.getItemId() == 11){
			this.showDialog(0);
			handled = true;
		}

		else{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}


	/**
	 * Returns false for every context, so each tax branch that depends on it (tax tile, tip text,
	 * countdown) is skipped and the blog box is used.
	 */
	public static boolean isTaxSeason(Context context){
		return false;
	}

	/**
	 * A missing extra counts as false.
	 */
	private boolean isAfterRegister(){
		return getIntent().getBooleanExtra(AFTER_REGISTRATION_PARAM, false);
	}

	/**
	 * Main setup once data is expected. It shows the loading spinner, wires the account list
	 * button, registers the account, blog, alert and fetch observers and starts the blog and alert
	 * loads. Then it either shows the add-account state, when the has-accounts flag is unset, or
	 * reveals the dashboard images and loads the money summary.
	 */
	private void doOnCreate(){
		ClientLog.d(LOG_TAG, "doOnCreate() started");

		hideAllBoxes(View.GONE);
		try{
			if (isTaxSeason(this)){
				initTaxCounterHandler();
			}
		}catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		ImageView accountList = ((ImageView)findViewById(R.id.dashImage));

		accountList.setImageResource(R.drawable.list_button_selector);

		final PIADashboardActivity activity = this;
		accountList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The reported action depends on whether the error marker is visible; see
				// getThreeLinesAction.
				reportEventGoogle(getScreenId(), getThreeLinesAction(), "", 0);

				ClientLog.d(LOG_TAG, "accountList OnClick started");

				Intent intent = AccountsListActivity.getCreationIntent(activity);
				startActivity(intent);	
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

			}
		});

		_accountsObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "_accountsObserver onChange started");

				try {
					setErrorAccounts();
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}

		};
		// Registering first and then reading once makes the error marker match both the current
		// setting and later changes.
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.DETAILED_USER_ACCOUNTS_URI, false, _accountsObserver);		
		setErrorAccounts();
		
		
		
		_blogObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				try {
					ClientLog.d(LOG_TAG, "_blogObserver onChange started");

					setBlogInfo();
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}

		};
		getContentResolver().registerContentObserver(_blogUri, false, _blogObserver);

		_alertsObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				try {
					ClientLog.d(LOG_TAG, "_alertsObserver onChange started");

					setAlertsInfo();
				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}

		};
		getContentResolver().registerContentObserver(_alertsUri, false, _alertsObserver);

		// _fetchObserver belongs to the base class and listens on the same fetch URI that
		// getFetchUri returns.
		getContentResolver().registerContentObserver(PIASettingsManager.FETCH_URIs.MONEY_SUMMARY_URI, false, _fetchObserver);


		setBlogInfo();		
		setAlertsInfo();	
		// hasAccounts reads a settings flag; without it no balances are loaded and the tiles offer
		// to add accounts.
		if (!hasAccounts()){
			ClientLog.d(LOG_TAG, "the user doesn't have any accounts yet. draw the bubble");
			doLetsGetStartedGeneral();
		}
		else{
			// findViewById returns null when no view has this id, so the view is made visible only
			// if it exists.
			View adView = findViewById(88776);		
			if (adView != null)
				adView.setVisibility(View.VISIBLE);
			findViewById(R.id.dashImage).setVisibility(View.VISIBLE);
			findViewById(R.id.ImageView02).setVisibility(View.VISIBLE);
			findViewById(R.id.pieImage).setVisibility(View.VISIBLE);
			findViewById(R.id.pieSplitter).setVisibility(View.VISIBLE);
			findViewById(R.id.pieImage).setEnabled(true);
			findViewById(R.id.dashImage).setEnabled(true);
			findViewById(R.id.welcomeBubble).setVisibility(View.GONE);
			getMoneySummary("doOnCreate");
		}		
	}


	/**
	 * Chooses the event action for the account list button: the error variant while the error
	 * marker is visible. It returns null if the lookup throws.
	 */
	protected String getThreeLinesAction(){
		String ans = null;
		try{
			ans = ((findViewById(R.id.errorAccounts).getVisibility() == View.VISIBLE) ? "Title-ThreeLinesError" : "Title-ThreeLines");
		}catch(Exception e){}
		return ans;
	}

	/**
	 * Sets the tax tip, then starts a countdown that recomputes the time left every second and
	 * reposts itself on the same Handler.
	 */
	private void initTaxCounterHandler(){
		setTipText();
		_counterView = (TextView) findViewById(R.id.taxCounter);


		Calendar end = Calendar.getInstance();
		end.set(2011, 0, 1, 0, 0, 0);
		final Handler handler = new Handler();

		final Runnable runner = new Runnable() {

			@Override
			public void run() {
				try {
					Calendar end = Calendar.getInstance();
					end.set(2011, 3, 16, 0, 0, 0);
					Calendar start = Calendar.getInstance();
						
					// The difference in whole seconds is split by integer division; for example,
					// 200000 seconds gives 2 days, then 27200 left gives 7 hours, then 2000 left
					// gives 33 minutes, leaving 20 seconds.
					long timeDiff = (end.getTimeInMillis() - start.getTimeInMillis()) / 1000;
					long days = timeDiff / DAY_IN_SEC;
					timeDiff -= days* DAY_IN_SEC;
					long hours = timeDiff / HOUR_IN_SEC;
					timeDiff -= hours* HOUR_IN_SEC;					


					long mins = timeDiff / MIN_IN_SEC;
					timeDiff -= mins * MIN_IN_SEC;

					long secs = timeDiff;//secs remainder

					_counterView.setText(days + "d " + hours + "h " + mins + "m "+secs + "s");
					// Reposting at the end keeps the loop going; an exception before this line
					// skips the repost and stops the countdown.
					handler.postDelayed(this, 1000);
					
				}
				catch (Exception e){
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
		};

		if (isTaxSeason(this)){
			handler.postDelayed(runner, 1000);
		}
	}

	/**
	 * Swaps the tip tile for the tax balance box, using the Tax entry of the money summary; if
	 * there is no such entry, only a log line is written.
	 */
	private void setTaxTile(){
		ClientLog.d(LOG_TAG, "setTaxTile started");

		MoneySummaryBean taxBean = getTaxBean();
		if (taxBean == null){
			ClientLog.d(LOG_TAG, "got taxBean null");
		}
		else{
			findViewById(R.id.blogBox).setVisibility(View.GONE);
			findViewById(R.id.taxCenter).setVisibility(View.GONE);
			findViewById(R.id.taxBalanceBox).setVisibility(View.VISIBLE);
			findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));
			TextView balanceView = (TextView) findViewById(R.id.taxBalance);
			( (TextView) findViewById(R.id.taxCounter)).setVisibility(View.GONE);
			String taxBalance = taxBean.getBalance();
			// A balance that is not numeric throws NumberFormatException here, and this method
			// does not catch it.
			Double balanceDbl = Double.parseDouble(taxBalance);
			TextView taxRefund = ((TextView) findViewById(R.id.taxRefund));
			
			// A zero or positive balance reads as a refund; a negative one gets an explicit minus
			// and the owed label.
			if (balanceDbl >= 0){
				balanceView.setText(ViewUtil.formatCurrencyValue(taxBalance, taxBean.getCurrency()));
				taxRefund.setText("tax refund");
			}
			else{
				balanceView.setText("-" + ViewUtil.formatCurrencyValue(taxBalance, taxBean.getCurrency()));
				taxRefund.setText("taxes owed");
			}

			// An error level that cannot be parsed stays 0; any level above zero replaces both
			// texts with an attention message and a dash placeholder.
			Integer errorLevel = 0;
			try{
			 errorLevel = Integer.parseInt(taxBean.getErrorLevel());
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			if (errorLevel > 0){
				findViewById(R.id.errorTax).setVisibility(View.VISIBLE);
				taxRefund.setText("Account needs attention");
				balanceView.setText("--");
			}
			else{
				findViewById(R.id.errorTax).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns the first entry named Tax, compared case-insensitively by lowercasing both sides;
	 * null when the list is not loaded or has no such entry.
	 */
	private MoneySummaryBean getTaxBean(){
		ClientLog.d(LOG_TAG, "getTaxBean started");

		if (_moneySummaryList != null){
			for (MoneySummaryBean aBean : _moneySummaryList){
				if (aBean.getName().toLowerCase().equals(("Tax").toLowerCase())){
					return aBean;
				}
			}
		}else{
			ClientLog.d(LOG_TAG, "_moneySummaryList == null");

		}
		return null;
	}


	/**
	 * Uses the same match as getTaxBean but returns that entry's has-accounts flag; false when the
	 * list is null or has no Tax entry.
	 */
	private boolean taxAccountCreated(){
		if (_moneySummaryList != null){
			for (MoneySummaryBean aBean : _moneySummaryList){
				if (aBean.getName().toLowerCase().equals(("Tax").toLowerCase())){
					return aBean.isHasAccounts();
				}
			}
		}
		return false;
	}

	/**
	 * Picks the tax tile's tip text, background and countdown visibility by calendar month
	 * (zero-based, so 0 is January) and day. Months after index 3 show the teaser with no tip and
	 * no timer.
	 */
	private void setTipText(){
		TextView tipText = (TextView) findViewById(R.id.taxTipLabel);

		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH);
		int dayInMonth = cal.get(Calendar.DAY_OF_MONTH);			
		TextView timer = (TextView) findViewById(R.id.taxCounter);		
		View taxLabel = findViewById(R.id.taxLabel);
		findViewById(R.id.taxCenter).setVisibility(View.VISIBLE);

		findViewById(R.id.blogBox).setVisibility(View.GONE);
		findViewById(R.id.taxBalanceBox).setVisibility(View.GONE);

		if (month == 0){
			if (dayInMonth < 15){
				tipText.setVisibility(View.GONE);
				taxLabel.setVisibility(View.GONE);

				TextView teaser = (TextView) findViewById(R.id.taxTeaser);
				teaser.setVisibility(View.VISIBLE);
				findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.add_banks_selector));

				timer.setVisibility(View.GONE);
			}
			else if (dayInMonth < 31){
				tipText.setVisibility(View.VISIBLE);
				taxLabel.setVisibility(View.VISIBLE);
				tipText.setText("Tax help is here!");
				findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.tile_background_new_selector));
			}
			else{
				tipText.setVisibility(View.VISIBLE);
				taxLabel.setVisibility(View.VISIBLE);
				tipText.setText("Did you get your W-2?");
				findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.tile_background_new_selector));
				
				timer.setVisibility(View.VISIBLE);
			}
		}
		else if(month == 1){
			if (dayInMonth < 7){
				tipText.setVisibility(View.VISIBLE);
				taxLabel.setVisibility(View.VISIBLE);
				tipText.setText("Did you get your W-2?");
				findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.tile_background_new_selector));

				timer.setVisibility(View.VISIBLE);
			}
			else{
				tipText.setVisibility(View.VISIBLE);
				taxLabel.setVisibility(View.VISIBLE);
				tipText.setText("Need help with your taxes?");
				findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));

				timer.setVisibility(View.VISIBLE);
			}
		}
		else if(month == 2){
			if (dayInMonth < 15){
				tipText.setVisibility(View.VISIBLE);
				taxLabel.setVisibility(View.VISIBLE);
				tipText.setText("Are your taxes done yet?");
				findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));


				// From month index 2 the timer turns orange, and in month index 3 it turns red.
				timer.setTextColor(Color.parseColor("#FF8040"));
				timer.setVisibility(View.VISIBLE);
			}
			else{
				tipText.setVisibility(View.VISIBLE);
				taxLabel.setVisibility(View.VISIBLE);
				tipText.setText("One month left to file!");
				findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));

				timer.setTextColor(Color.parseColor("#FF8040"));
				timer.setVisibility(View.VISIBLE);
			}
		}
		else if(month == 3){
			if (dayInMonth < 16){
				tipText.setVisibility(View.VISIBLE);
				taxLabel.setVisibility(View.VISIBLE);
				tipText.setText("Only two weeks left!");
				findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));

				timer.setTextColor(Color.RED);
				timer.setVisibility(View.VISIBLE);
			}
			else{
				tipText.setVisibility(View.VISIBLE);
				taxLabel.setVisibility(View.VISIBLE);
				tipText.setText("Are your taxes done yet?");
				findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));

				timer.setTextColor(Color.RED);
				timer.setVisibility(View.GONE);
			}
		}
		else{
			tipText.setVisibility(View.GONE);
			taxLabel.setVisibility(View.GONE);
			TextView teaser = (TextView) findViewById(R.id.taxTeaser);
			teaser.setVisibility(View.VISIBLE);
			findViewById(R.id.taxCenter).setBackgroundDrawable(getResources().getDrawable(R.drawable.add_banks_selector));
			timer.setVisibility(View.GONE);
		}
	}

	/**
	 * The default -1, meaning nothing stored, and 0 both hide the marker; only a positive count
	 * shows it.
	 */
	private void setErrorAccounts(){
		ClientLog.d(LOG_TAG, "setErrorAccounts");

		Integer numOfErrorAccounts = SettingsManager.getInt(this, NUM_OF_ERROR_ACCOUNTS, -1);		
		if (numOfErrorAccounts > 0){
			ClientLog.e(LOG_TAG, "found error " + numOfErrorAccounts);
			findViewById(R.id.errorAccounts).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.errorAccounts).setVisibility(View.GONE);
		}
	}

	@Override
	protected Uri getFetchUri() {
		return PIASettingsManager.FETCH_URIs.MONEY_SUMMARY_URI;
	}

	/**
	 * Used by hideAllBoxes, doLetsGetStartedGeneral and populateMoneySummaryList to switch the
	 * full-screen spinner.
	 */
	private void showLoadingProgress(int visibility) {
		findViewById(R.id.loadingProgress).setVisibility(visibility);
	}

	/**
	 * Returns the stored received-data flag, which is false when it was never set.
	 */
	private boolean dataRecievedForTheFirstTime(){
		return SettingsManager.getBoolean(this, RECEIVED_DATA_PARAM, false);
	}

	/**
	 * Shows every box and hides the spinner, then puts all four money tiles into the add-account
	 * state and hides the dashboard images. It runs when there are no accounts or when the summary
	 * comes back null or empty.
	 */
	private void doLetsGetStartedGeneral(){
		showLoadingProgress(View.GONE);

		hideAllBoxes(View.VISIBLE);
		findViewById(R.id.boxesContainer).setVisibility(View.VISIBLE);
		doLetsGetStartedCash(View.GONE);
		doLetsGetStartedCredit(View.GONE);
		doLetsGetStartedInvest(View.GONE);
		doLetsGetStartedPayments(View.GONE);

		findViewById(R.id.dashImage).setVisibility(View.GONE);
		findViewById(R.id.ImageView02).setVisibility(View.GONE);
		findViewById(R.id.pieImage).setVisibility(View.GONE);
		findViewById(R.id.pieSplitter).setVisibility(View.GONE);
	}

	/**
	 * Reads the flag twice, once for the log and once for the result.
	 */
	private boolean hasAccounts(){
		ClientLog.d(LOG_TAG, "has account returning " + SettingsManager.getBoolean(this, PIADashboardActivity.HAS_ACCOUNT_PARAM, false));
		return SettingsManager.getBoolean(this, PIADashboardActivity.HAS_ACCOUNT_PARAM, false);
	}


	/**
	 * Applies the given visibility to every tile and the container; the blog box is skipped only
	 * in tax season. GONE also shows the loading spinner, and any other value hides it.
	 */
	private void hideAllBoxes(int visibility){
		findViewById(R.id.cashBox).setVisibility(visibility);
		findViewById(R.id.paymentsBox).setVisibility(visibility);
		findViewById(R.id.creditCardsBox).setVisibility(visibility);
		findViewById(R.id.investmentsBox).setVisibility(visibility);
		findViewById(R.id.alertsBox).setVisibility(visibility);
		if (!isTaxSeason(this))
			findViewById(R.id.blogBox).setVisibility(visibility);
		findViewById(R.id.boxesContainer).setVisibility(visibility);		
		
		if (visibility == View.GONE)
			showLoadingProgress(View.VISIBLE);
		else
			showLoadingProgress(View.GONE);
	}

	/**
	 * Makes every tile visible again, chooses between the blog and tax tiles, repaints the cached
	 * alert counts and refreshes the error marker. Any exception is logged so resume can finish.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try{
			ClientLog.d(LOG_TAG, "onResume started");

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				toggleAdView(this.getResources().getConfiguration());
			}
			findViewById(R.id.cashBox).setVisibility(View.VISIBLE);
			findViewById(R.id.paymentsBox).setVisibility(View.VISIBLE);
			findViewById(R.id.creditCardsBox).setVisibility(View.VISIBLE);
			findViewById(R.id.investmentsBox).setVisibility(View.VISIBLE);
			findViewById(R.id.alertsBox).setVisibility(View.VISIBLE);

			if (!isTaxSeason(this)){
				findViewById(R.id.blogBox).setVisibility(View.VISIBLE);
				findViewById(R.id.taxCenter).setVisibility(View.GONE);
				findViewById(R.id.taxBalanceBox).setVisibility(View.GONE);
			}
			else{
				findViewById(R.id.blogBox).setVisibility(View.GONE);
				findViewById(R.id.taxCenter).setVisibility(View.VISIBLE);			
				if (taxAccountCreated())
					setTaxTile();
				else
					setTipText();
			}

			// Both counts must have been stored (not -1) before anything is drawn.
			Integer lastTotal = SettingsManager.getInt(this, LAST_TOTAL_ALERTS, -1);
			Integer lastNew = SettingsManager.getInt(this, LAST_NEW_ALERTS, -1);

			if (lastTotal >= 0 && lastNew >= 0)
				setAlertsNumbers(lastNew, lastTotal);

			setErrorAccounts();
			ClientLog.d(LOG_TAG, "onResume ended");
		}catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!",e);
		}	
	}

	/**
	 * Starts a background read of the alerts feed parsed by FeedsGroupsSaxHandler, then draws the
	 * cached counts at once; the callback replaces them later. The timestamp under latest_alert (0
	 * if absent) is captured before the fetch and marks which alerts count as new.
	 */
	private void setAlertsInfo(){
		ClientLog.d(LOG_TAG, "setAlertsInfo started");

		final long currentTimeStamp = SettingsManager.getLong(this, "latest_alert", 0);
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "setAlertsInfo data success");

				setNewAlertsLabel(currentTimeStamp,(List<FeedGroup>) data);
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error in setAlertsInfo! " + description);
				// On failure the spinner is hidden, but the label keeps its cached or empty state.
				findViewById(R.id.alertsProgress).setVisibility(View.GONE);
			}
		};
		DBFetchTask task = new DBFetchTask(caller, getApplication(), new FeedsGroupsSaxHandler());
		task.execute(_alertsUri);


		Integer lastTotal = SettingsManager.getInt(this, LAST_TOTAL_ALERTS, -1);
		Integer lastNew = SettingsManager.getInt(this, LAST_NEW_ALERTS, -1);

		if (lastTotal >= 0 && lastNew >= 0)
			setAlertsNumbers(lastNew, lastTotal);
	}

	/**
	 * Counts each feed as one alert, and as new when its date number is greater than the
	 * timestamp. For example, a timestamp of 1000 and feeds dated 900, 1200 and 1500 give 2 new
	 * out of 3 total. Null feeds while the alerts fetch state is 1 return early and keep the
	 * cached numbers; otherwise zeros are shown and stored.
	 */
	private void setNewAlertsLabel(long currentTimeStamp, List<FeedGroup> feeds) {
		
		ClientLog.d(LOG_TAG, "setNewAlertsLabel started");

		Integer newAlerts = 0;
		Integer totalAlerts = 0;
		
		try{
			if (feeds != null){
				for (FeedGroup aGroup : feeds){
					for (AccountFeed aAccFeed : aGroup.getAccountFeeds()){
						for (Feed aFeed : aAccFeed.getFeeds())
						{
							totalAlerts++;
							String feedDate = aFeed.getDateLongStr();
							// A date that does not parse ends counting here; the catch is outside
							// the loops, so the partial counts are still shown and stored.
							long feedDateLng = Long.parseLong(feedDate);
							if (feedDateLng > currentTimeStamp){
								newAlerts++;
							}
						}
					}
				}
			}
			
			else{
				if (getMyApplication().getFetchState(PIASettingsManager.FETCH_URIs.ALERTS_URI) == 1){
					ClientLog.d(LOG_TAG, "alerts is still fetching...");
					return;
				}
			}
		}catch(Exception e){
			ClientLog.w(LOG_TAG, "Error!", e);
		}
		setAlertsNumbers(newAlerts, totalAlerts);
		
		SettingsManager.setInt(this, LAST_TOTAL_ALERTS, totalAlerts);
		SettingsManager.setInt(this, LAST_NEW_ALERTS, newAlerts);
	}

	/**
	 * Hides the alerts spinner. A new count above zero is shown with a singular or plural label;
	 * zero or less hides the number and shows the no-new label. The total is shown in parentheses
	 * in every case.
	 */
	private void setAlertsNumbers(Integer newAlerts, Integer totalAlerts) {
		findViewById(R.id.alertsProgress).setVisibility(View.GONE);

		TextView alertsValue = (TextView) findViewById(R.id.alertsValue);
		TextView newAlertsValue = (TextView) findViewById(R.id.newAlertsLabel);
		newAlertsValue.setVisibility(View.VISIBLE);

		if (newAlerts > 0){
			alertsValue.setVisibility(View.VISIBLE);
			alertsValue.setText(newAlerts.toString());
			if (newAlerts == 1)
				newAlertsValue.setText("new alert");
			else
				newAlertsValue.setText("new alerts");
		}
		else{
			alertsValue.setVisibility(View.GONE);
			newAlertsValue.setText("No new alerts");
		}
		TextView alertsTotalValue = (TextView) findViewById(R.id.totalAlerts);

		alertsTotalValue.setVisibility(View.VISIBLE);
		alertsTotalValue.setText("("  +totalAlerts + " total)");
	}

	/**
	 * Does not close this screen; it hides the welcome bubble and reloads the summary, blog and
	 * alerts.
	 */
	@Override
	protected void doOnCloseAllActivities() {
		ClientLog.d(LOG_TAG, this + " doOnCloseAllActivities started. doing nothing. main screen");

		findViewById(R.id.welcomeBubble).setVisibility(View.GONE);
		getMoneySummary("doOnCloseAllActivities");
		setBlogInfo();
		setAlertsInfo();
	}

	/**
	 * Fetches the blog feed through BlogSaxHandler, and a result that is not a list is passed on
	 * as null. Cached counts are then drawn until populateBlogInfo replaces them.
	 */
	private void setBlogInfo(){
		ClientLog.d(LOG_TAG, "setBlogInfo started");

		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				List<BlogItemBean> listXml = null;
				if (data instanceof List<?>)
					listXml = (List<BlogItemBean>) data;
				populateBlogInfo(listXml);
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
			}
		};
		DBFetchTask task = new DBFetchTask(caller, getApplication(), new BlogSaxHandler());
		task.execute(_blogUri);

		Integer lastBlogNum = SettingsManager.getInt(this, LAST_NEW_BLOG_POSTS, -1);
		Integer lastBlogTotal = SettingsManager.getInt(this, LAST_TOTAL_BLOG_POSTS, -1);

		if (lastBlogNum >= 0 && lastBlogTotal >= 0)
			setBlogNumbers(lastBlogNum, lastBlogTotal);
	}	

	/**
	 * Asks PIABlogActivity.setNumOfNewPosts for a string and counts each blog item whose link does
	 * not occur in it as new. For example, three items with only one link found give 2 new out of
	 * 3 total.
	 */
	private void populateBlogInfo(final List<BlogItemBean> listXml){

		ClientLog.d(LOG_TAG, "populateBlogInfo started");

		final PIADashboardActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "populateBlogInfo success called");
				Integer numOfNew = 0;
				Integer nomOfTotalPosts = 0;
				if (data != null && listXml != null){
					String fileContent = (String) data;
					for (BlogItemBean aBean : listXml) {
						nomOfTotalPosts++;
						if (!fileContent.contains(aBean.getLink())){
							numOfNew++;
						}
					}
				}
				else{
					// With null data or a null list while the blog fetch state is 1, it returns
					// and waits for the pending fetch; otherwise zeros are shown and stored.
					if (getMyApplication().getFetchState(PIASettingsManager.FETCH_URIs.BLOG_URI) == 1){
						//this is already in the middle of the fetch. This will be called again by the fetch
						return;
					}
				}
				setBlogNumbers(numOfNew, nomOfTotalPosts);

				SettingsManager.setInt(activity, LAST_NEW_BLOG_POSTS, numOfNew);
				SettingsManager.setInt(activity, LAST_TOTAL_BLOG_POSTS, nomOfTotalPosts);
			}			

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
			}
		};
		PIABlogActivity.setNumOfNewPosts(this,caller);

	}

	/**
	 * Hides the tips spinner. A new count of exactly zero hides the number; any other value,
	 * negative included, is shown with the new-articles label. The total is shown in every case.
	 */
	private void setBlogNumbers(Integer numOfNew,
			Integer totalPosts) {

		findViewById(R.id.tipsProgress).setVisibility(View.GONE);
		TextView blogNum = (TextView) findViewById(R.id.blogValue);
		TextView blogNewLabel = (TextView) findViewById(R.id.blogNewLabel);
		blogNewLabel.setVisibility(View.VISIBLE);
		blogNum.setVisibility(View.VISIBLE);
		if (numOfNew == 0){
			blogNum.setVisibility(View.GONE);
			blogNewLabel.setText("No new articles");
		}
		else{
			blogNum.setVisibility(View.VISIBLE);
			blogNum.setText(numOfNew.toString());
			blogNewLabel.setText("new articles");			
		}		
		TextView blogTotal = (TextView) findViewById(R.id.totalBlog);

		blogTotal.setVisibility(View.VISIBLE);
		blogTotal.setText("("  +totalPosts + " total)");


	}
	/**
	 * Unregisters every observer, including the base _fetchObserver, before doOnCreate(null)
	 * creates and registers them again; without this the old observers would stay registered
	 * beside the new ones and each change would refresh more than once.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		ClientLog.d(LOG_TAG, "onConfigurationChanged started");

		for (ContentObserver observer : getContentObservers())
			getContentResolver().unregisterContentObserver(observer);
		if (_fetchObserver != null)
			getContentResolver().unregisterContentObserver(_fetchObserver);
		doOnCreate(null);
		toggleAdView(newConfig);
		setIsScreenSupportPromotions(false);
		
		if (!isTaxSeason(this)){
			findViewById(R.id.blogBox).setVisibility(View.VISIBLE);
			findViewById(R.id.taxCenter).setVisibility(View.GONE);
		}
		else{
			findViewById(R.id.blogBox).setVisibility(View.GONE);
			findViewById(R.id.taxCenter).setVisibility(View.VISIBLE);
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Returns _supportsAds, which is true until a configuration change.
	 */
	protected boolean isScreenSupportPromotions(){
		return _supportsAds;
	}
	

	private void setIsScreenSupportPromotions(boolean value){
		_supportsAds = value;
	}

	/**
	 * Uses the application's cached summary list when it is non-empty, calling success directly on
	 * this thread; otherwise it starts MoneyDbFetchTask on the DB URI. A null or empty result
	 * shows the add-account state, a list is stored in _moneySummaryList and drawn, and any other
	 * type is only logged.
	 */
	private void getMoneySummary(String from) {
		
		ClientLog.d(LOG_TAG, "getMoneySummary started from: " + from);

		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				if (data == null){
					ClientLog.d(LOG_TAG, "getMoneySummary got null in caller");

					doLetsGetStartedGeneral();
				}
				else{
					ClientLog.d(LOG_TAG, "getMoneySummary recieved success");

					if (data instanceof List<?>){
						List<MoneySummaryBean> listXml = (List<MoneySummaryBean>) data;
						_moneySummaryList = listXml;

						if (listXml == null || listXml.size() == 0)
							doLetsGetStartedGeneral();
						else{
							populateMoneySummaryList(listXml);	
						}
					}
					else{
						ClientLog.e(LOG_TAG, "Error! got wrong type: " + data);

					}
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
			}
		};
		List<MoneySummaryBean> list = getMyApplication().getMoneySummaryList();
		if (list == null || list.size() == 0){
			MoneyDbFetchTask task = new MoneyDbFetchTask(getApplication());
			task.setCaller(caller);
			task.execute(PIASettingsManager.DB_URIs.MONEY_SUMMARY_URI);
		}
		else{
			caller.success(list);
		}
	}


	/**
	 * Reveals the dashboard and fills the tile of each entry named exactly Bank, Bills,
	 * Investments or Credit Cards; entries with other names are skipped.
	 */
	private void populateMoneySummaryList(List<MoneySummaryBean> listXml) {
		showLoadingProgress(View.GONE);
		
		if (isTaxSeason(this)){
			if (taxAccountCreated())
				setTaxTile();
			else
				setTipText();
		}
		
	
		findViewById(R.id.boxesContainer).setVisibility(View.VISIBLE);
		findViewById(R.id.welcomeBubble).setVisibility(View.GONE);
		findViewById(R.id.dashImage).setVisibility(View.VISIBLE);
		findViewById(R.id.ImageView02).setVisibility(View.VISIBLE);
		findViewById(R.id.pieImage).setVisibility(View.VISIBLE);
		findViewById(R.id.pieSplitter).setVisibility(View.VISIBLE);
		findViewById(R.id.pieImage).setEnabled(true);
		findViewById(R.id.dashImage).setEnabled(true);
		
		TextView cashValue = (TextView) findViewById(R.id.cashValue);

		TextView paymentsValue = (TextView) findViewById(R.id.paymentsValue);

		TextView investValue = (TextView) findViewById(R.id.investmentsValue);

		TextView creditValue = (TextView) findViewById(R.id.creditValue);
		ClientLog.d(LOG_TAG, "populateMoneySummaryList with " + listXml.size());

		for (MoneySummaryBean aBean : listXml) {
			TextView whichView = null;
			ClientLog.d(LOG_TAG, "bean is " + aBean.getName());
			if (aBean.getName().equals("Bank"))
				whichView = cashValue;
			if (aBean.getName().equals("Bills"))
				whichView = paymentsValue;
			if (aBean.getName().equals("Investments"))
				whichView = investValue;
			if (aBean.getName().equals("Credit Cards"))
				whichView = creditValue;
			if (whichView != null){
				// A balance containing a comma is shown raw, as currency followed by the text,
				// without parsing. A null balance enters the parse branch, throws and falls to the
				// catch.
				if (aBean.getBalance() == null || aBean.getBalance().indexOf(",") < 0){
					try{
						Double balance = Double.parseDouble(aBean.getBalance());						
						String modifiedBalance = processBalance(aBean);
						whichView.setText(modifiedBalance);

						// The tag holds the formatted signed balance, and getPaymentsTotal reads
						// it for the bills tile.
						whichView.setTag(ViewUtil.formatCurrencyValue(balance.toString(), aBean.getCurrency()));

						if ((balance > 0) && aBean.getName().equals("Bank"))
							whichView.setTextColor(Color.argb(255, 139, 190, 1));			
						else
							whichView.setTextColor(Color.BLACK);	
						// A tile switches to the add-account state only when its balance is
						// exactly 0 and the entry has no accounts.
						int visibility = View.VISIBLE;
						if (balance == 0 && !aBean.isHasAccounts())
							visibility = View.GONE;
						if (aBean.getName().equals("Bank")){
							doLetsGetStartedCash(visibility);
						}
						else if (aBean.getName().equals("Bills")){
							doLetsGetStartedPayments(visibility);
						}
						else if (aBean.getName().equals("Investments")){
							doLetsGetStartedInvest(visibility);
						}
						else if (aBean.getName().equals("Credit Cards")){
							doLetsGetStartedCredit(visibility);
						}

						// Only Bills gets a minimum payment line. A positive balance gives a minus
						// sign and a negative one none; for example, 50 gives a minus. The
						// absolute minimum is formatted, and a minimum that cannot be parsed is
						// passed on as text.
						if (aBean.getName().equals("Bills")){
							String sign = "";
							if ((balance != 0 && aBean.getName().equals("Credit Cards") ) || (balance != 0 && aBean.getName().equals("Bills"))){
								if (balance *-1 > 0)
									sign = "";
								else
									sign = "-";
							}

							TextView minPayment = (TextView) findViewById(R.id.minPayment);
							Double minimum = null;
							try{
								minimum = Double.parseDouble(aBean.getMinimum());
							}catch(Exception e){
								e.printStackTrace();
							}
							String minStr;
							if (minimum != null){
								minStr = new Double(Math.abs(minimum)).toString();
							}
							else{
								minStr = aBean.getMinimum(); 
							}
							minPayment.setText("min " + sign + ViewUtil.formatCurrencyValue(minStr, aBean.getCurrency()));
							// getPaymentsMin reads this tag when the bills tile is tapped.
							minPayment.setTag(ViewUtil.formatCurrencyValue(aBean.getMinimum(), aBean.getCurrency()));
						}
						// Each tile that parses shows every box again and hides the spinner.
						hideAllBoxes(View.VISIBLE);
					}catch(Exception e){
						e.printStackTrace();
						ClientLog.e(LOG_TAG, "Error in number format " + aBean.getBalance(), e);
						whichView.setText(aBean.getCurrency() + aBean.getBalance());
					}
				}
				else{
					whichView.setText(aBean.getCurrency() + aBean.getBalance());
				}
			}
		}
	}

	/**
	 * Formats the absolute balance and adds a sign only for Credit Cards and Bills: a positive
	 * balance gets a minus, and zero or negative gets none. For example, Bills at -120 becomes the
	 * formatted 120.0 with no sign, and Credit Cards at 75 becomes a minus plus the formatted
	 * 75.0. It throws if the balance is not numeric.
	 */
	public static String processBalance(MoneySummaryBean aBean) {
		Double balance = Double .parseDouble(aBean.getBalance());
		String sign = "";
		if ((balance != 0 && aBean.getName().equals("Credit Cards") ) || (balance != 0 && aBean.getName().equals("Bills"))){
			if (balance *-1 > 0)
				sign = "";
			else
				sign = "-";
		}

		Double balanceAfter = new Double(Math.abs(balance));

		String modifiedBalance = sign + ViewUtil.formatCurrencyValue(balanceAfter.toString(), aBean.getCurrency());
		return modifiedBalance;
	}



	/**
	 * GONE hides the tile's content, switches to the add background, tags the tile with
	 * ADD_ACCOUNT_TAG and shows the add prompt. Any other visibility restores the normal
	 * background and clears the tag, which handleOnClick relies on.
	 */
	private void doLetsGetStartedCredit(int visibility) {
		findViewById(R.id.creditLabel).setVisibility(visibility);
		findViewById(R.id.creditValue).setVisibility(visibility);
		findViewById(R.id.TextView04).setVisibility(visibility);
		findViewById(R.id.accountsImage).setVisibility(visibility);
		if (visibility == View.GONE){
			findViewById(R.id.creditCardsBox).setBackgroundDrawable(getResources().getDrawable(R.drawable.add_banks_selector));
			findViewById(R.id.creditCardsBox).setTag(ADD_ACCOUNT_TAG);
			findViewById(R.id.addCredit).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.creditCardsBox).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));
			findViewById(R.id.creditCardsBox).setTag(null);
			findViewById(R.id.addCredit).setVisibility(View.GONE);
		}
	}

	/**
	 * Follows the same pattern as doLetsGetStartedCredit for the bills tile, including the minimum
	 * payment line.
	 */
	private void doLetsGetStartedPayments(int visibility) {
		findViewById(R.id.paymentsLabel).setVisibility(visibility);
		findViewById(R.id.paymentsValue).setVisibility(visibility);
		findViewById(R.id.minPayment).setVisibility(visibility);
		findViewById(R.id.paymentsImage).setVisibility(visibility);
		if (visibility == View.GONE){
			findViewById(R.id.paymentsBox).setBackgroundDrawable(getResources().getDrawable(R.drawable.add_banks_selector));
			findViewById(R.id.paymentsBox).setTag(ADD_ACCOUNT_TAG);
			findViewById(R.id.addBills).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.paymentsBox).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));
			findViewById(R.id.paymentsBox).setTag(null);
			findViewById(R.id.addBills).setVisibility(View.GONE);
		}
	}

	/**
	 * Follows the same pattern as doLetsGetStartedCredit for the investments tile.
	 */
	private void doLetsGetStartedInvest(int visibility) {
		findViewById(R.id.investmentsLabel).setVisibility(visibility);
		findViewById(R.id.investmentsValue).setVisibility(visibility);
		findViewById(R.id.investmentsImage).setVisibility(visibility);
		findViewById(R.id.TextView03).setVisibility(visibility);
		if (visibility == View.GONE){
			findViewById(R.id.investmentsBox).setBackgroundDrawable(getResources().getDrawable(R.drawable.add_banks_selector));
			findViewById(R.id.investmentsBox).setTag(ADD_ACCOUNT_TAG);
			findViewById(R.id.addInvestments).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.investmentsBox).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));
			findViewById(R.id.investmentsBox).setTag(null);
			findViewById(R.id.addInvestments).setVisibility(View.GONE);
		}
	}

	/**
	 * Follows the same pattern as doLetsGetStartedCredit for the cash tile.
	 */
	private void doLetsGetStartedCash(int visibility) {
		findViewById(R.id.cashBoxLabel).setVisibility(visibility);
		findViewById(R.id.cashValue).setVisibility(visibility);
		findViewById(R.id.cashMsg).setVisibility(visibility);
		findViewById(R.id.cashImage).setVisibility(visibility);
		if (visibility == View.GONE){
			findViewById(R.id.cashBox).setBackgroundDrawable(getResources().getDrawable(R.drawable.add_banks_selector));
			findViewById(R.id.cashBox).setTag(ADD_ACCOUNT_TAG);
			findViewById(R.id.addBank).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.cashBox).setBackgroundDrawable(getResources().getDrawable(R.drawable.overview_box_selector));
			findViewById(R.id.cashBox).setTag(null);
			findViewById(R.id.addBank).setVisibility(View.GONE);
		}		
	}	


	public static Intent getCreationIntent(Context context, boolean isAfterRegister){
		Intent intent = new Intent(context, PIADashboardActivity.class);
		intent.putExtra(AFTER_REGISTRATION_PARAM, isAfterRegister);
		return intent;
	}

	/**
	 * A tile tagged for adding accounts opens the provider tabs with its category key, and any
	 * other tile opens its detail screen. Values passed on come from tags and texts set in
	 * populateMoneySummaryList, so tapping before they are set throws; the exception is only
	 * logged.
	 */
	public void handleOnClick(View v) {
		try{
			ClientLog.d(LOG_TAG, "handleOnClick started");

			_selectedTileId = v.getId();
			if (v.getTag() !=null && v.getTag().equals(ADD_ACCOUNT_TAG)){
				String selectionId = null;
				switch (_selectedTileId) {
				// Tiles outside these four cases leave selectionId null.
				case R.id.cashBox:
					selectionId = "banks";
					break;
				case R.id.paymentsBox:
					selectionId = "bills_utilities";
					break;
				case R.id.investmentsBox:
					selectionId = "investments";
					break;
				case R.id.creditCardsBox:
					selectionId = "credit_cards";
					break;

				default:
					break;
				}
				ClientLog.d(LOG_TAG, "selected category is " + selectionId);

				Intent intent = PIAAccountsProvidersTabActivity.getCreationIntent(this, selectionId, null);
				startActivity(intent);

			}
			else{
				switch (_selectedTileId) {
				case R.id.cashBox:
					Intent intent = PIACashActivity.getCreationIntent(this, getCashTotal());
					startActivity(intent);
					break;
				case R.id.paymentsBox:
					Intent intent2 = PIAPaymentsActivity.getCreationIntent(this, getPaymentsTotal(), getPaymentsMin());
					startActivity(intent2);
					break;
				case R.id.investmentsBox:
					Intent intent3 = PIAInvestmentsActivity.getCreationIntent(this);
					startActivity(intent3);
					break;
				case R.id.alertsBox:
					Intent intent4 = PIAAlertsActivity.getCreationIntent(this, false);
					startActivity(intent4);
					break;
				case R.id.creditCardsBox:
					Intent intent5 = PIACreditCardsActivity.getCreationIntent(this);
					startActivity(intent5);
					break;
				case R.id.blogBox:
					Intent intent6 = PIABlogActivity.getCreationIntent(this);					
					startActivity(intent6);											
					break;
				case R.id.taxCenter:
					reportPageonce("HRB_Landing_Page_clicked", getMyApplication().getReportProperties());
					Intent taxCenterIntent = PIAHandRActivity.getCreationIntent(this);
					this.startActivity(taxCenterIntent);

					break;
				case R.id.taxBalanceBox:
					reportPageonce("HRB_Details_clicked", getMyApplication().getReportProperties());

					// getTaxBean returns null when there is no Tax entry, and the call below then
					// throws into the catch.
					MoneySummaryBean taxBean = getTaxBean();
					Intent taxIntent = PIAAccountDetailsActivity.getCreationIntent(this, taxBean.getAccountID(), 0, "hrblock");
					startActivity(taxIntent);

					break;
				default:
					break;
				}
			}
		}
		catch(Exception e){
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Reads the tag set in populateMoneySummaryList; it throws while no tag is set.
	 */
	private String getPaymentsMin() {
		TextView paymentsValue = (TextView) findViewById(R.id.minPayment);
		return paymentsValue.getTag().toString();
	}


	/**
	 * Unlike the other two getters, this reads the displayed text rather than a tag.
	 */
	private String getCashTotal() {
		TextView paymentsValue = (TextView) findViewById(R.id.cashValue);
		return paymentsValue.getText().toString();
	}

	/**
	 * Reads the formatted signed bills balance stored as the tag.
	 */
	private String getPaymentsTotal() {
		TextView paymentsValue = (TextView) findViewById(R.id.paymentsValue);
		return paymentsValue.getTag().toString();
	}


	public void onAnimationRepeat(Animation animation) {
	}


	public void onAnimationStart(Animation animation){
	}	

	/**
	 * Collects the non-null observers in the order they are checked. _fetchObserver is not in the
	 * list, so onConfigurationChanged unregisters it separately.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		if (_accountsObserver != null)
			result.add(_accountsObserver);
		if (_blogObserver != null)
			result.add(_blogObserver);
		if (_alertsObserver != null)
			result.add(_alertsObserver);
		if (_moneySummaryObserver != null)
			result.add(_moneySummaryObserver);
		if (_firstDataObserver != null)
			result.add(_firstDataObserver);
		return result;
	}


	/**
	 * The screen id ends in Free or Pro, depending on the pay mode.
	 */
	@Override
	public String getScreenId() {
		return "/Overview/Overview/" + (SettingsManager.CONSTANTS.PAY_MODE.equals(SettingsManager.CONSTANTS.FREE) ? "Free" : "Pro");
	}


}

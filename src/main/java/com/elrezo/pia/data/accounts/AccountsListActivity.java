/*
 * Shows the user's accounts as a list grouped into category sections, with a leading section named
 * "dummy" whose click opens the add-account flow. doOnCreate registers two content observers: a
 * change to the detailed accounts URI reruns loadAccounts, and a refresh change reruns
 * updateAccountsIsRunning. loadAccounts takes the application's cached list or fetches it from the
 * database in the background. It then stores the list in the application, binds it into a
 * MultiAdapter through bindAccountsList and doBind, and marks the accounts the refresh manager
 * reports as refreshing. A click made while login is still in progress is kept as a pending
 * selection and opened after the next bind or after a failed load.
 */
package com.elrezo.pia.data.accounts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.network.PageonceResource;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.accounts.refresh.PIARefreshManager;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.List;

public class AccountsListActivity extends PIAAbstractActivity implements
		AdapterView.OnItemClickListener {

	private static final String LOG_TAG = "AccountsListActivity";

	/**
	 * Reloads the list whenever the detailed accounts data changes; created and registered in
	 * doOnCreate and returned by getContentObservers.
	 */
	private ContentObserver _accountsObserver;
	/**
	 * Re-marks the refreshing accounts whenever the refresh manager signals a change.
	 */
	private ContentObserver _refreshObserver;
	boolean mIsBound;

	/** Called when the activity is first created. */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		ClientLog.d(LOG_TAG, "doOnCreate started");
		
		setContentView(R.layout.list);
		// The progress indicator stays visible until doBind or a failed load hides it.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.overview_title);
		super.doOnCreate(savedInstanceState);
		((TextView) findViewById(R.id.titleText)).setText("Accounts");
		_accountsObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.e(LOG_TAG, "_accountsObserver onChange started");
				loadAccounts();
			}

		};
		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.DETAILED_USER_ACCOUNTS_URI, false,
				_accountsObserver);

		setActivityTitle();
		ListView listView = (ListView) findViewById(R.id.list);
		registerForContextMenu(listView);
		listView.setOnItemClickListener(this);

		
		ClientLog.d(LOG_TAG,"registering to " + PIARefreshManager.REFRESH_CHANGES);
		
		_refreshObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "refreshChange changed");
				updateAccountsIsRunning();
			}
		};
		getContentResolver().registerContentObserver(
				PIARefreshManager.REFRESH_CHANGES, false, _refreshObserver);

		// Initial load; both observers are already registered, so any data change after this point
		// also triggers a reload.
		loadAccounts();

		ClientLog.d(LOG_TAG, "doOnCreate ended");
	}

	/**
	 * Syncs each cached account's refreshing flag with the refresh manager. All flags are first
	 * cleared, then set for every account whose ID equals a reported ID, so an account that is no
	 * longer reported stops showing progress. Example: with cache A, B, C, where A was refreshing,
	 * a report of [C] leaves only C flagged. The list is rebound only when the report is non-null.
	 * With a null report the flags stay cleared and nothing is rebound. With no cached list
	 * nothing changes.
	 */
	private void updateAccountsIsRunning() {

		ClientLog.d(LOG_TAG, "updateAccountsIsRunning started");
		
		RefreshManager mBoundService = this.getMyApplication()
				.getRefreshManagerInstance();

		List<RefreshManager.AccountIDBean> refreshingAccounts = mBoundService
				.getRefreshingAccounts(this);

		// marking those who are refreshing:

		List<AccountBean> list = getMyApplication().getAccountsList();
		
		if (list != null) {
			
			ClientLog.d(LOG_TAG, "getMyApplication().getAccountsList() is alive");


			// clear all refresh:
			for (AccountBean bean : list) {
				bean.setRefreshing(false);
			}
	
			if (refreshingAccounts != null) {
				
				ClientLog.d(LOG_TAG, "recieved "  + refreshingAccounts.size() + " refreshing");
	
				// set refresh for the refreshing ones
				for (RefreshManager.AccountIDBean accountIDBean : refreshingAccounts) {
					for (AccountBean bean : list) {
						if (bean.getAccountID().equals(
								accountIDBean.getAccountId())) {
							ClientLog.d(LOG_TAG, "bean.getAccountID()="
									+ bean.getAccountID() + " id refreshing");
							bean.setRefreshing(true);
						}
					}
				}
	
				ClientLog.d(LOG_TAG, "re-binding new refreshed accounts");
				bindAccountsList(list);
			} else {
				ClientLog.d(LOG_TAG, "the new refreshing accounts list is NULL!!");
			}
		} else {
			
			ClientLog.d(LOG_TAG, "getMyApplication().getAccountsList() is null - probably the activity is onPaused");
		}
	}

	/**
	 * Returns the detailed accounts fetch URI to the base activity.
	 */
	@Override
	protected Uri getFetchUri() {
		return PIASettingsManager.FETCH_URIs.DETAILED_USER_ACCOUNTS_URI;
	}

	/**
	 * Builds the same refresh-all confirmation for every id. Continue runs callRefreshAll and
	 * Cancel dismisses the dialog. The options menu opens it with showDialog(0).
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ClientLog.d(LOG_TAG, "onCreateDialog started");
						
		final AccountsListActivity activity = this;
		
		return new AlertDialog.Builder(this)
				.setIcon(R.drawable.refresh_all)
				.setTitle("Refresh All")
				.setMessage(
						"This button will refresh all accounts that have not been refreshed within the last 15 minutes")
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								callRefreshAll(activity);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (dialog != null) {
									dialog.cancel();
								}
							}
						}).create();
	}

	/**
	 * The title gets a "username - " prefix, taken from the first stored credential, only when the
	 * login manager holds an authenticated client; otherwise it is just "Accounts List". Example:
	 * credentials starting with "user1" give "user1 - Accounts List".
	 */
	private void setActivityTitle() {

		String titlePrefix = "";

		boolean isAuthenticated = getLoginManagerInstance()
				.hasAuthenticatedHttpClient(this);
		if (isAuthenticated) {
			String[] credentials = getLoginManagerInstance().loadCredentials(
					this, true);

			String username = credentials == null ? null : credentials[0];
			titlePrefix = username + " - ";
		}

		setTitle(titlePrefix + "Accounts List");
	}

	/**
	 * Static and takes any PIAAbstractActivity, whose handler and updating animation are used. It
	 * asks the application's refresh manager to refresh all accounts through that handler, then
	 * starts the animation.
	 */
	public static void callRefreshAll(PIAAbstractActivity activity) {
		
		ClientLog.d(LOG_TAG, "callRefreshAll started");
		
		RefreshManager refresh = activity.getMyApplication()
				.getRefreshManagerInstance();

		refresh.refreshAll(activity.getHandler());

		// show the updating animation
		activity.showUpdatingAnimation();
	}

	/**
	 * Re-syncs the refreshing flags each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		updateAccountsIsRunning();
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	/**
	 * When authenticated, an account row opens the details screen at once. During authentication
	 * the row is stored as pending behind a wait dialog and is opened later by bindAccountsList or
	 * a failed load. When neither holds, onResume is called directly to re-sync the flags and
	 * nothing opens. A non-account item whose string form is "dummy", the name given to the
	 * leading header in doBind, reports an event and opens the account category tabs.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		Object itemAtPosition = adapterView.getItemAtPosition(position);

		ClientLog.d(LOG_TAG, "onItemClick started with " + itemAtPosition);
		
		if (itemAtPosition instanceof ListItemBean) {
			ListItemBean selectedItem = (ListItemBean) itemAtPosition;

			boolean isAuthenticated = getLoginManagerInstance()
					.hasAuthenticatedHttpClient(this);
			
			if (isAuthenticated) {

				showAccount(selectedItem);
				
			} else {

				boolean isAuthenticating = getLoginManagerInstance().isAuthenticating(this);
				
				if (isAuthenticating) {
					showWaitDialog("Loading...");
					setPendingSelectedItem(selectedItem);
				} else {
					onResume();
				}
		
			}
		}else if (itemAtPosition.toString().equals("dummy")) {
			
			ClientLog.d(LOG_TAG, "clicked from dummy");
			reportEventGoogle(getScreenId(), "AssAccount", "Button", 0);

			Intent intent = PIAAccountsCategoryTabActivity
					.getCreationIntent(this);
			startActivity(intent);
		}
	}

	/**
	 * Only AccountListItemBean rows carry a category; other rows pass an empty one. A name
	 * containing "h&r" in any letter case replaces the category with "hrblock". The details intent
	 * receives the ID, 0 and the category.
	 */
	private void showAccount(ListItemBean selectedItem) {
		String accountID = selectedItem.getID();
		
		String category = "";
		if (selectedItem instanceof AccountListItemBean) {
			category = ((AccountListItemBean)selectedItem).getCategory();	
		}
		if (selectedItem.getName()!= null && selectedItem.getName().toLowerCase().contains("h&r")) {
			category = "hrblock";
		}

		Intent intent = PIAAccountDetailsActivity.getCreationIntent(this,
				accountID,0, category);
		startActivity(intent);
	}

	/**
	 * A non-empty cached list is delivered synchronously through the same callback. A null or
	 * empty cache triggers a background DB fetch. On success with null data, the progress
	 * indicator stays visible and only the wait UI is hidden. Failure logs, hides the progress
	 * indicator and wait UI, and opens any pending selection.
	 */
	private void loadAccounts() {

		// Both paths below use this one callback, so the cached list and the database result are
		// handled the same way.
		ServiceCaller serviceCaller = new ServiceCaller() {

			public void success(Object data) {

				ClientLog.d(LOG_TAG, "success after accounts query");
				
				// Null data leaves the progress indicator up, but the wait UI below is still
				// hidden.
				if (data != null) {
					findViewById(R.id.loadingProgress).setVisibility(View.GONE);

					@SuppressWarnings("unchecked")
					List<AccountBean> accountsBean = (List<AccountBean>) data;

					// Caching the list in the application lets updateAccountsIsRunning and later
					// loads reuse it without a database query.
					getMyApplication().setAccountsList(accountsBean, LOG_TAG);

					ClientLog.d(LOG_TAG, "received " + accountsBean.size() + " accounts");
					
					bindAccountsList(accountsBean);
					// Runs after binding so the refreshing flags get applied; it rebinds again if
					// the refresh manager returns a report.
					updateAccountsIsRunning();
				}

				hideWaitDialog();
				hideWaitIcon();
			}

			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error!, " + description);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				hideWaitDialog();
				hideWaitIcon();
				// A pending click is still opened after a failed load, so the user's tap is not
				// lost.
				if (getPendingSelectedItem() != null) {
					ListItemBean selectedItem = getPendingSelectedItem();
					setPendingSelectedItem(null);
					showAccount(selectedItem);
				}
			}

		};

		List<AccountBean> accountsBean = getMyApplication().getAccountsList();
		// An empty cache counts as missing: a cached list of size 0 also goes to
		// AccountsDBFetchTask.
		if (accountsBean == null || accountsBean.size() == 0) {

			AccountsDBFetchTask fetchTask = new AccountsDBFetchTask(
					serviceCaller, getApplication());
			fetchTask
					.execute(PIASettingsManager.DB_URIs.DETAILED_USER_ACCOUNTS_URI);

			ClientLog.e(LOG_TAG, "AccountsDBFetchTask executed");
			
		} else {

			ClientLog.d(LOG_TAG, "got list from app");
			
			// Called synchronously on the current thread, so binding finishes before loadAccounts
			// returns.
			serviceCaller.success(accountsBean);

		}

	}

	/**
	 * Any exception from doBind is logged and swallowed, including a NumberFormatException from a
	 * non-numeric error level. Because of this, a pending selection is still opened afterwards.
	 */
	private void bindAccountsList(List<AccountBean> accountsBean) {
		
		try {
			doBind(accountsBean);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!",e);
		}

		if (getPendingSelectedItem() != null) {
			ListItemBean selectedItem = getPendingSelectedItem();
			setPendingSelectedItem(null);
			
			hideWaitDialog();
			showAccount(selectedItem);
			
		}
	}


	/**
	 * Builds the MultiAdapter sources. The first is a section headed "dummy" with an empty
	 * adapter. After it comes one section for each run of consecutive accounts that share a
	 * category, closed when the category changes. Example: categories Bank, Bank, Cards, Bank give
	 * the sections Bank(2), Cards(1), Bank(1). One section per category therefore holds only when
	 * the input is already grouped by category.
	 */
	private void doBind(List<AccountBean> accountsBean) {

		ClientLog.d(LOG_TAG, "doBind started with " + accountsBean.size() + " accounts");
		
		List<MultiAdapter.NamedList> lists = new ArrayList<MultiAdapter.NamedList>();

		lists.add(new MultiAdapter.NamedList(new AccountsHeaderViewController(this, "dummy"),
				new AccontsListAdapter(this)));
		
		String categoryName = null;
		String prevCategory = null;
		AccontsListAdapter acccountsAdapter = null;
		
		for (AccountBean accountBean : accountsBean) {
			categoryName = accountBean.getCategory();
			
			AccountListItemBean accountItem = new AccountListItemBean(
					accountBean.getProviderName(),
					accountBean.getDescription(), accountBean.getAccountID(), categoryName);
			
			accountItem.setRefreshing(accountBean.isRefreshing());

			String errorLevel = accountBean.getErrorLevel();
			// Error levels are numeric strings. Null or "0" means no error; any other number, such
			// as "3", flags the row.
			if (errorLevel != null && Integer.parseInt(errorLevel) != 0) {
				accountItem.setError(true);
			}
			// On a category change, the finished adapter is added under the previous category's
			// header, and a fresh adapter is started with this item.
			if(prevCategory != null && !categoryName.equals(prevCategory)){
				AccountsHeaderViewController accountHeader = new AccountsHeaderViewController(this, prevCategory);
				lists.add(new MultiAdapter.NamedList(accountHeader, acccountsAdapter));
				acccountsAdapter = null;
				acccountsAdapter = addToList(acccountsAdapter, accountItem);
			}else {
                acccountsAdapter =addToList(acccountsAdapter, accountItem);
			}
			prevCategory = categoryName;
		}
		// Closes the last run; an empty input adds nothing beyond the leading section.
		if(acccountsAdapter != null && acccountsAdapter.getCount() != 0){
			AccountsHeaderViewController accountHeader = new AccountsHeaderViewController(this, categoryName);
			lists.add(new MultiAdapter.NamedList(accountHeader, acccountsAdapter));
		}

		ListView listView = (ListView) findViewById(R.id.list);
		if(listView==null){// no list view yet: set the content view this late...
			ClientLog.d(LOG_TAG, "setting the content view this late...");
			setContentView(R.layout.list);
			listView = (ListView) findViewById(R.id.list);
		}
		// An existing adapter is reused: its data is set to an empty list and its sources are
		// replaced before it is notified, so the ListView keeps the same adapter instance.
		MultiAdapter accountsAdapter = (MultiAdapter) listView.getAdapter();
		if (accountsAdapter != null) {
			ClientLog.d(LOG_TAG, "adapter already exist");
			accountsAdapter.setData(new ArrayList<>());
			accountsAdapter.setSources(lists);
			accountsAdapter.notifyDataSetChanged();
		} else {
			ClientLog.d(LOG_TAG, "adapter creation now");
			MultiAdapter newAdapter = new MultiAdapter(this, lists);
			listView.setAdapter(newAdapter);
		}
		// Hidden here as well, because updateAccountsIsRunning can bind before any load has
		// succeeded.
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);


	}

	/**
	 * Creates the section adapter lazily for its first item and returns it, so the caller must
	 * keep the returned reference.
	 */
	private AccontsListAdapter addToList(AccontsListAdapter accontsListAdapter,
			ListItemBean accountItem) {
		if(accontsListAdapter == null){
			accontsListAdapter = new AccontsListAdapter(this);
		}
		accontsListAdapter.addItem(accountItem);
		return accontsListAdapter;
	}

	/**
	 * Only a null cache shows the wait icon and starts a load. A cached list, even an empty one,
	 * is rebound as it is, whereas loadAccounts refetches an empty list.
	 */
	private void startGettingAccounts() {

		ClientLog.d(LOG_TAG, "startGettingAccounts started");
		
		List<AccountBean> list = getMyApplication().getAccountsList();

		if (list == null) {
			// get data
			showWaitIcon();

			loadAccounts();

			return;

		}

		bindAccountsList(list);
	}

	/**
	 * Asks the preloader to reload the user-accounts resource from the common server, using this
	 * context's user agent. Does nothing when the job runner service is absent.
	 */
	public static void reloadAccounts(AbstractActivity context) {
		if (context.getJobRunnerService() != null) {
			context.getPreloaderInstance().reloadResource(
					context,
					new PageonceResource(NetworkManager.createGetRequest(
									LoginManager.commonServer
											+ "/android/getUserAccounts.htm",
									getUserAgent(context))));
		}
	}

	/**
	 * The Refresh All item, id 11, exists only in premium pay mode; onOptionsItemSelected maps id
	 * 11 to dialog 0.
	 */
	@Override
	protected void createAdditionalMenuItems(Menu menu) {
		if (SettingsManager.CONSTANTS.PAY_MODE == SettingsManager.CONSTANTS.PREMUIM) {
			menu.add(0, 11, 0, "Refresh All").setIcon(
					R.drawable.ic_menu_refresh);
		}
	}

	public static Intent getCreationIntent(Context context) {
		Intent intent = new Intent(context, AccountsListActivity.class);
		return intent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 11) {
			showDialog(0);

			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Row clicked while authentication was running. It is reset to null by bindAccountsList or a
	 * failed load just before being opened.
	 */
	private ListItemBean _pendingSelectedItem;

	private ListItemBean getPendingSelectedItem() {
		return _pendingSelectedItem;
	}

	private void setPendingSelectedItem(ListItemBean pendingSelectedItem) {
		_pendingSelectedItem = pendingSelectedItem;
	}
	
	/**
	 * Exposes both observers from doOnCreate, plus the inherited _fetchObserver, to the base
	 * activity.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
	    List<ContentObserver> result = new ArrayList<ContentObserver>();
	    result.add(_accountsObserver);
	    result.add(_refreshObserver);
	    result.add(_fetchObserver);
	    
	    
	    return result;
	}

	
	/**
	 * Any pay mode other than FREE reports "Pro", giving "/Overview/AccountsList/Pro".
	 */
	@Override
	public String getScreenId() {
		return "/Overview/AccountsList/" + (SettingsManager.CONSTANTS.PAY_MODE.equals(SettingsManager.CONSTANTS.FREE)?"Free":"Pro");
	}

}

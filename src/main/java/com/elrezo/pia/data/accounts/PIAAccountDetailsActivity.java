/*
 * Shows one account's details page in a WebView by loading cached HTML from a content provider
 * keyed by the account's URL, and drives the refresh, edit, delete and auto-login flows for that
 * account. In doOnCreate two ContentObservers are registered: one reloads the cached page when the
 * account's HTML row changes, and the other re-checks the refresh manager when refresh state
 * changes. The _state field (STATE_IDLE or STATE_REFRESHING) is shared by the refresh path, the
 * cached-load callback and the wait-icon overrides. It blocks a second refresh and keeps the
 * updating indicator up until fresh HTML arrives. Incoming intents are routed by which flag extra
 * they carry, both in onNewIntent and in the startActivity override, and the show-context extra
 * decides what runs once the first page finishes loading.
 */
package com.elrezo.pia.data.accounts;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServerLogger;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ServiceCallerWithAccountID;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.PromotionsManager;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.PageonceResource;
import com.elrezo.pia.PIAApplication;
import com.elrezo.pia.WebViewInteruptClient;
import com.elrezo.pia.activities.AutoLoginActivity;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.DBFetchTask;
import com.elrezo.pia.data.accounts.add.ClassificationActivity;
import com.elrezo.pia.data.accounts.refresh.PIARefreshManager;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class PIAAccountDetailsActivity extends PIAAbstractActivity {
	
	/**
	 * Values for _state. STATE_REFRESHING is set when a refresh starts or when the observed HTML
	 * changes, and goes back to STATE_IDLE after a cached load succeeds or a refresh fails.
	 */
	public static final int STATE_IDLE = 1;
	public static final int STATE_REFRESHING = 2;
	
	private static final String LOG_TAG = "PIAAccountDetailsActivity";

	/**
	 * Menu item ids. createAdditionalMenuItems adds only REFRESH, EDIT, DELETE and AUTO_LOGIN,
	 * while OVERVIEW is also handled in onOptionsItemSelected.
	 */
	private static final int MENU_ITEM_OVERVIEW = Menu.FIRST + 4;
	public static final int MENU_ITEM_EDIT = Menu.FIRST + 1;
	public static final int MENU_ITEM_DELETE = Menu.FIRST + 2;
	private static final int MENU_ITEM_AUTO_LOGIN = Menu.FIRST + 3;
	
	public static final int MENU_ITEM_REFRESH = Menu.FIRST + 10;
	
	/**
	 * Intent extra keys. The four flag keys (refresh, edit, auto login, after refresh) are tested
	 * only for presence, never for their value.
	 */
	public static final String PARAMETER_ACCOUNT_ID = "accountID";
	public static final String PARAMETER_SHOW_CONTEXT = "show_context";
	public static final String PARAMETER_CATEGORY="category";
	public static final String PARAMETER_REFRESH = "do_refresh";
	public static final String PARAMETER_EDIT = "do_edit";
	public static final String PARAMETER_AUTO_LOGIN = "do_auto_login";
	public static final String PARAMETER_AFTER_REFRESH = "after_refresh";
	public static final String PARAMETER_AFTER_REFRESH_DATA = "after_refresh_data";
	
	/**
	 * Request codes passed to startActivityForResult and matched in doOnActivityResult.
	 */
	private static final int SUB_ACTIVITY_SECURITY_QUESTIONS = 1;
	private static final int SUB_ACTIVITY_CLASSIFICATION = 2;
	private static final int SUB_ACTIVITY_EDIT_ACCOUNT = 3;
	public static final int SUB_ACTIVITY_AUTO_LOGIN = 4;
	
	/**
	 * This is a result code, not a request code: any sub-activity that returns it makes this
	 * screen finish before the normal result handling runs.
	 */
	private static final int H_AND_R_DELETE = 2011;
	
	/**
	 * Values for the show-context extra. doPageFinished acts once on REFRESH, ADD, AUTO_LOGIN and
	 * AFTER_REFRESH, then resets the context to CONTEXT_GET.
	 */
	public static final int CONTEXT_GET = 0;
	public static final int CONTEXT_ADD_ACCOUNT = 1;
	public static final int CONTEXT_REFRESH_ACCOUNT = 2;
	public static final int CONTEXT_AFTER_REFRESH_ACCOUNT = 3;
	public static final int CONTEXT_EDIT_ACCOUNT = 4;
	public static final int CONTEXT_AUTO_LOGIN = 5;
	
	/**
	 * Extra that carries an explicit page URL. getUrlFromIntent honors it only when it is relative
	 * or points at the common server's host.
	 */
	private static final String REQUESTED_URL = "requestedUrl";
	
	private int _showContext;
	
	private String _accountID;
	
	private ContentObserver _observer;
	
	/**
	 * HTML last loaded into the WebView. doEdit parses providerID and providerName from it, so the
	 * edit path for ordinary categories needs a load to have completed first.
	 */
	private String _currentHtml;
	
	/**
	 * Killed in onPause when non-null.
	 */
	private APIManager.OperationAliveEntity _aliveEntity;
	
	private int _state;
	
	private ContentObserver _refreshObserver;
	/**
	 * Intent from the most recent onNewIntent. getLatestIntent prefers it over getIntent so that
	 * later extra reads reflect the newest launch.
	 */
	private Intent _latestIntent;
	
	/**
	 * Order matters here. The content view and custom title are set before super.doOnCreate, and
	 * the spinner is shown with the WebView hidden until the first load succeeds.
	 * webActivityDoOnCreate must run before getUri, because the URI is built from the account ID
	 * it stores.
	 */
	@Override
	protected void doOnCreate(Bundle icicle) {
		View loading = null;
		setContentView(R.layout.pia_account_details);
		loading = findViewById(R.id.loadingImage);
		loading.setVisibility(View.GONE);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.overview_title);
		super.doOnCreate(icicle);
		
		TextView titleText = (TextView) findViewById(R.id.titleText);
		// Only one specific category value gets the "Tax Center" title; any other value, including
		// null, gets the generic title.
		if (getCategoryFromIntent()!=null && getCategoryFromIntent().equals("hrblock")) {
			titleText.setText("Tax Center");
		} else {
			titleText.setText("Account Details");
		}
		
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.webView).setVisibility(View.GONE);
		webActivityDoOnCreate(icicle);
		
		// Fires when the provider row holding this account's HTML changes. It marks the state as
		// refreshing so the wait icon stays up, then reloads from the DB, whose success callback
		// returns the state to idle.
		_observer = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				setState(STATE_REFRESHING);
				doWork();
			}
		};
		
		// Built from the account ID and any accepted requested URL in the launch intent, so it
		// matches the URI that doWork(true) later queries.
		Uri uriToRegister = getUri(this.getAccountID(), this.getMyApplication().getSettingsManager(), this);
		ClientLog.d(LOG_TAG, "registering on " +uriToRegister);
		getContentResolver().registerContentObserver(uriToRegister, false, _observer);
		
		// Re-checks whether this account is in the refresh manager's list each time
		// REFRESH_CHANGES is notified.
		_refreshObserver = new ContentObserver(getHandler()) {
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "refreshChange changed");
				checkRefreshManager();
			}
		};
		
		getContentResolver().registerContentObserver(PIARefreshManager.REFRESH_CHANGES, false, _refreshObserver);
		
		// Shows the animation if a refresh for this account was already running before the screen
		// opened, then loads the cached page.
		checkRefreshManager();
		
		doWork();
	}
	
	/**
	 * Scans the refresh manager's list for an entry whose account ID equals this one and shows the
	 * updating animation on the first match. It never hides the animation; that is left to the
	 * load and refresh callbacks.
	 */
	private void checkRefreshManager() {
		ClientLog.d(LOG_TAG, "checkRefreshManager started");
		RefreshManager refreshManager = getMyApplication().getRefreshManagerInstance();
		List<RefreshManager.AccountIDBean> refreshingAccounts = refreshManager.getRefreshingAccounts(this);
		if (refreshingAccounts!=null) {
			ClientLog.d(LOG_TAG, "recieved " +refreshingAccounts.size()+" refreshing");
			for (Iterator<RefreshManager.AccountIDBean> iterator = refreshingAccounts.iterator(); iterator
					.hasNext();) {
				RefreshManager.AccountIDBean accountIDBean = iterator.next();
				
				if (accountIDBean.getAccountId().equals(this.getAccountID())) {
					ClientLog.d(LOG_TAG, "this account is refreshing!");
					showUpdatingAnimation();
					return;
				}
				
			}
			ClientLog.d(LOG_TAG, "this account is not refreshing...");
		} else {
			ClientLog.d(LOG_TAG, "this account is not refreshing...");
		}
	}
	
	/**
	 * Passes the call to the base class only while the state is idle, so the indicator is not
	 * reset during a refresh.
	 */
	@Override
	protected void setUpdating() {
		if (getState()!=STATE_REFRESHING) {
			super.setUpdating();
		}
	}
	
	/**
	 * The default load reads cached HTML from the local provider.
	 */
	public void doWork() {
		doWork(true);
	}
	
	public void doWork(final boolean fromDb) {
		doWork(fromDb,null);
	}
	
	/**
	 * There are three paths. With fromDb, the content provider is queried at getUri. Otherwise,
	 * with no url, a RefreshHTMLTask fetches the account page and its callback only hides the
	 * animation without rendering anything. With a url, the task's result goes straight to the
	 * display callback.
	 */
	public void doWork(final boolean fromDb,String url) {
		final PIAAccountDetailsActivity activity = this;
		// Shared display callback. It stores the HTML, renders it with commonServer as base URL so
		// relative links resolve against the server, swaps the spinner for the WebView and ends a
		// refresh state.
		final ServiceCaller caller = new ServiceCaller() {
			public void success(Object data) {
				ClientLog.d(LOG_TAG, "received success from fetch uri " +getUri(getAccountID(), getMyApplication().getSettingsManager(), activity));
				if (data==null) {
					ClientLog.d(LOG_TAG,"data is null");
				} else {
					String html = (String)data;
					setCurrentHtml(html);
					
					WebView wv = (WebView) findViewById(R.id.webView);
					wv.clearView();
					
					// Two separate WebViewInteruptClient instances are used: one is exposed to
					// page JavaScript under the name "interupt", and the other is installed as the
					// WebView client.
					WebViewInteruptClient intrupt = new WebViewInteruptClient(activity);
					wv.addJavascriptInterface(intrupt, "interupt");
					WebViewClient client = new WebViewInteruptClient(activity);					
					wv.setWebViewClient(client);
					wv.loadDataWithBaseURL(LoginManager.commonServer,html, "text/html", "utf-8", null);
					
					findViewById(R.id.loadingProgress).setVisibility(View.GONE);
					wv.setVisibility(View.VISIBLE);
					
					removeOrangeRectangle();
					
					// Only a load that arrives during a refresh hides the animation and returns to
					// idle. A null result leaves the state unchanged.
					if (getState()==STATE_REFRESHING) {
						hideUpdatingAnimation();
						setState(STATE_IDLE);
					}
					
					
				}
			}
			
			// Failures are only logged, and the view is left as it was.
			public void failure(Object data, String errorDescription) {
				ClientLog.e(LOG_TAG, "Error! " +errorDescription);
			}
		};
		
		if (fromDb) {
			ClientLog.d(LOG_TAG, "fetching " +getUri(getAccountID(), getMyApplication().getSettingsManager(), this)+" from db");
			DBFetchTask task = new DBFetchTask(caller,getApplication(),null);
			task.execute(getUri(getAccountID(), getMyApplication().getSettingsManager(), this));
		} else {
			if (url==null) {
				ServiceCaller hideAnimCaller = new ServiceCaller () {
					public void success(Object data) {
						ClientLog.d(LOG_TAG, "received success from RefreshHTMLTask");
						hideUpdatingAnimation();
					}
					
					// A failed HTTP refresh resets the state to idle so that mayStartRefresh
					// allows another attempt.
					public void failure(Object data, String errorDescription) {
						ClientLog.e(LOG_TAG, "Error! from RefreshHTMLTask " +errorDescription);
						setState(STATE_IDLE);
						hideUpdatingAnimation();
					}
				};
				
				RefreshHTMLTask  httpRefreshTask = new RefreshHTMLTask(activity,hideAnimCaller);
				// The URL passed here is the same fixed account URL that getUri builds its key
				// from.
				httpRefreshTask.execute(getFixedUrl(getRequestedUrl(getAccountID(), getMyApplication().getSettingsManager()), this.getMyApplication()));
			} else {
				RefreshHTMLTask httpRefreshTask = new RefreshHTMLTask(activity,caller);
				httpRefreshTask.execute(url);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		removeOrangeRectangle();
	}
	
	/**
	 * Gives focus to the progress view, taking it away from the WebView. It runs on resume and
	 * after each successful load.
	 */
	private void removeOrangeRectangle() {
		View webview = findViewById(R.id.loadingProgress);
		if (webview !=null) {
			webview.setFocusableInTouchMode(true);
			webview.requestFocus();
		}
	}

	/**
	 * Builds the content URI of the cached HTML by encoding the fixed account URL with
	 * HTMLsProvider.encodeUrl and appending it after /html/.
	 */
	public static Uri getUri(String accountId, SettingsManager manager, Context caller) {
		String fixedUrl = getFixedUrl(getRequestedUrl(accountId, manager),caller);
		Uri uri = Uri.parse("content://com.elrezo.android.provider.pia.premium.htmls/html/" + HTMLsProvider.encodeUrl(fixedUrl));
		return uri;
	}

	/**
	 * An accepted URL from the intent wins over requestedUrl. Either way a value starting with
	 * "http" (which also covers "https") is used as is, and anything else is appended to
	 * commonServer, e.g. "/acct" becomes commonServer + "/acct".
	 */
	public static String getFixedUrl(String requestedUrl,Context caller) {
		String result;
		if (getUrlFromIntent(caller)==null) {
			if ((requestedUrl.startsWith("http"))||(requestedUrl.startsWith("https"))) {
				result = requestedUrl;
			} else {
				result = LoginManager.commonServer + requestedUrl;
			}
		} else {
			result = getUrlFromIntent(caller);
			// An intent URL that reaches here has already passed isOnCommonServer, so it is either
			// absolute on the common host or relative.
			if (!result.startsWith("http")) {
				result = LoginManager.commonServer + result;
			}
		}
		ClientLog.d(LOG_TAG,"getFixedUrl returning " + result);
		
		return result;
	}

	/**
	 * Only an Activity caller has an intent to read; for any other Context the result is null and
	 * requestedUrl is used. This reads getIntent(), not the latest intent.
	 */
	private static String getUrlFromIntent(Context context) {
		String result=null;
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			result = activity.getIntent().getStringExtra(REQUESTED_URL);
			if (result!=null && !isOnCommonServer(result)) {
				ClientLog.e(LOG_TAG, "ignoring requested url outside of the common server");
				result = null;
			}
		}
		return result;
	}

	/**
	 * A URL with neither scheme nor host, such as "/acct/view", is accepted because getFixedUrl
	 * prefixes commonServer. Otherwise it needs http or https and a host equal to commonServer's
	 * host, ignoring case. "//host/x" has a host but no scheme, so it fails the scheme check.
	 */
	private static boolean isOnCommonServer(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (scheme==null && host==null) {
			return true;
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String serverHost = Uri.parse(LoginManager.commonServer).getHost();
		return serverHost!=null && serverHost.equalsIgnoreCase(host);
	}
	
	/**
	 * Resets the state, re-reads account ID, show context and category from the latest intent, and
	 * reports a view event. It runs on create and for a plain onNewIntent. On create it runs
	 * before doWork, so an edit context starts doEdit before any HTML is stored.
	 */
	protected void webActivityDoOnCreate(Bundle icicle) {
		setState(STATE_IDLE);
		String accountId = getAccountIDFromIntent();
		setAccountID(accountId);
		
		int showContext = getContextFromIntent();
		setShowContext(showContext);
		
		String categoryFromIntent = this.getCategoryFromIntent();
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("Category", categoryFromIntent);
		reportEventFlurry("ViewAccount",params);
		
		if (getShowContext()==CONTEXT_EDIT_ACCOUNT) {
			doEdit();
		}
	}
	
	/**
	 * Stops a recorded outstanding API operation when the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (_aliveEntity!=null) {
			_aliveEntity.kill();
		}
	}
	
	@Override
	protected String getActivityName() {
		return "ShowAccount";
	}
	
	@Override
	protected String getActivityContent() {	
		String category = getCategoryFromIntent();
		return PromotionsManager.categoryToKeywords(category);
	}
	
	/**
	 * The dispatch order decides which flag wins when several are present: refresh, then edit,
	 * then auto login, then after refresh. An intent with none of these reinitializes from its
	 * extras and reloads from the DB. getIntent() is not replaced, so getScreenId and
	 * getUrlFromIntent keep reading the original intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		ClientLog.d(LOG_TAG, "onNewIntent started");
		setLatestIntent(intent);
		if (isRefreshIntent(intent)) {
			ClientLog.d(LOG_TAG, "onNewIntent isRefreshIntent");
			doRefresh(this);
		} else if (isEditIntent(intent)) {
			ClientLog.d(LOG_TAG, "onNewIntent isEditIntent");
			doEdit();
		} else if (isAutoLoginIntent(intent)) {
			ClientLog.d(LOG_TAG, "onNewIntent isAutoLoginIntent");
			doAutoLogin();
		} else if (isAfterRefreshIntent(intent)) {
			ClientLog.d(LOG_TAG, "onNewIntent isAfterRefreshIntent");
			doAfterRefreshIntent(intent);
		} else {
			ClientLog.d(LOG_TAG, "onNewIntent webActivityDoOnCreate");
			webActivityDoOnCreate(null);
			doWork();
		}
	}

	/**
	 * Feeds the HTML carried in the intent straight into the refresh-account callback, as if a
	 * refresh had just returned it.
	 */
	private void doAfterRefreshIntent(Intent intent) {
		ServiceCaller caller = createRefreshAccountCaller(this);
		String htmls = intent.getExtras().getString(PARAMETER_AFTER_REFRESH_DATA);
		caller.success(htmls);
	}
	
	/**
	 * While refreshing, the icon stays visible; only the idle state lets the base class hide it.
	 */
	@Override
	public void hideWaitIcon() {
		if (getState()!=STATE_REFRESHING) {
			super.hideWaitIcon();
		}
	}
	
	/**
	 * Runs the action requested by the launch context once a page finishes, then sets CONTEXT_GET
	 * so later page loads do nothing extra. Both REFRESH and ADD contexts start a refresh.
	 */
	protected void doPageFinished(WebView view, String url) {
		PIAAccountDetailsActivity.this.hideWaitIcon();
		if (this.getShowContext()==CONTEXT_REFRESH_ACCOUNT) {
			ClientLog.d(LOG_TAG, "doPageFinished CONTEXT_REFRESH_ACCOUNT");
			doRefresh(this);
		}
		if (this.getShowContext()==CONTEXT_ADD_ACCOUNT) {
			ClientLog.d(LOG_TAG, "doPageFinished CONTEXT_ADD_ACCOUNT");
			doRefresh(this);
		}
		if (this.getShowContext()==CONTEXT_AUTO_LOGIN) {
			ClientLog.d(LOG_TAG, "doPageFinished CONTEXT_AUTO_LOGIN");
			doAutoLogin();
		}
		if (this.getShowContext()==CONTEXT_AFTER_REFRESH_ACCOUNT) {
			ClientLog.d(LOG_TAG, "doPageFinished CONTEXT_AFTER_REFRESH_ACCOUNT");
			doAfterRefreshIntent(this.getIntent());
		}
		
		setShowContext(CONTEXT_GET);
	}
	
	/**
	 * Ignores any intent URL; getFixedUrl applies that override afterwards.
	 */
	public static String getRequestedUrl(String accountId, SettingsManager settingsManager) {
		return createAccountUrl(accountId, settingsManager);
	}
	
	/**
	 * For example, account "42" with details path "/details" gives commonServer +
	 * "/details?accountID=42".
	 */
	public static String createAccountUrl(String accountId, SettingsManager settingsManager) {
		return  LoginManager.commonServer +  settingsManager.getAccountDetailsUrl() +"?accountID=" +accountId;
	}

	/**
	 * Builds the menu only from createAdditionalMenuItems, without calling the base class's
	 * onCreateOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		createAdditionalMenuItems(menu);
		return true;
	}

	@Override
	public void createAdditionalMenuItems(Menu menu) {
		menu.add(0, MENU_ITEM_REFRESH , 0, "Refresh").setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, MENU_ITEM_EDIT , 0, "Edit").setIcon(R.drawable.edit);
		menu.add(0, MENU_ITEM_DELETE , 0, "Delete").setIcon(R.drawable.delete);
		menu.add(0, MENU_ITEM_AUTO_LOGIN , 0, "Login").setIcon(R.drawable.login);
	}

	/**
	 * Each handled item reports analytics events tagged with the account category before acting.
	 * Unknown ids go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String category = this.getCategoryFromIntent();
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("Category", category);
		boolean result;
		switch (item.getItemId()) {
			case MENU_ITEM_REFRESH : {
				
					reportEventFlurry("Account Refresh",params);
					reportEventGoogle(this.getScreenId(), "Menu_Refresh", "", 0);
					// The animation is shown before doRefresh, so if a refresh is already running
					// the animation stays up and no second refresh starts.
					showUpdatingAnimation();
					doRefresh(this);
					result = true;
				}
				break;
			case MENU_ITEM_EDIT : {
					reportEventGoogle(this.getScreenId(), "Menu_Edit", "", 0);
					reportEventFlurry("Account Edit",params);
					doEdit();
					result = true;
				}
				break;
			// The delete API call starts only after the user confirms, and setCancelable(false)
			// stops the back key dismissing the dialog. On success the application is notified and
			// all activities are closed; on failure the error is shown and the screen stays open.
			case MENU_ITEM_DELETE : {
					reportEventFlurry("Account Delete",params);
					reportEventGoogle(this.getScreenId(), "Menu_Delete", "", 0);
					AlertDialog.Builder builder = new AlertDialog.Builder(PIAAccountDetailsActivity.this);
					final PIAAccountDetailsActivity a = this;
					builder.setMessage("Are you sure you want to delete this account?")
					       .setCancelable(false)
					       .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   PIAAccountDetailsActivity.this.showWaitDialog("Deleting...");
					        	   ServiceCaller caller = new ServiceCaller() {
										public void success(Object data) {
											PIAAccountDetailsActivity.this.hideWaitDialog();
											Toast.makeText(a, "Account was successfully deleted", Toast.LENGTH_LONG).show();
											PIAAccountDetailsActivity.this.getMyApplication().onDeleteAccount(a, PIAAccountDetailsActivity.this.getAccountID());
											PIAAccountDetailsActivity.this.setResult(RESULT_CLOSE_ALL_ACTIVITIES);
											PIAAccountDetailsActivity.this.doOnCloseAllActivities();
										}
					       	   
										public void failure(Object data,
												String errorDescription) {
											Toast.makeText(a, "Account was not deleted: " +errorDescription, Toast.LENGTH_LONG).show();
											PIAAccountDetailsActivity.this.hideWaitDialog();
										}
								};
								
								APIManager apiManagerInstance = a.getAPIManagerInstance();
								apiManagerInstance.deleteAccount(a, PIAAccountDetailsActivity.this.getHandler(), PIAAccountDetailsActivity.this.getAccountID(), caller);
					           }
					       })
					       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                if (dialog!=null) {
					                	dialog.cancel();
					                }
					           }
					       });
					AlertDialog alert = builder.create();
					alert.show();
					result = true;
				}
				break;
			case MENU_ITEM_AUTO_LOGIN : {
					reportEventGoogle(this.getScreenId(), "Menu_Login", "", 0);
					reportEventFlurry("Account AutoLogin",params);
					doAutoLogin();
					result = true;
				}
				break;
			// createAdditionalMenuItems does not add this id.
			case MENU_ITEM_OVERVIEW : {
					reportEventFlurry("Overview",params);
					PIAApplication.setResultCode(RESULT_CLOSE_ALL_ACTIVITIES, this);
					this.doOnCloseAllActivities();
					result =  true;
				}
				break;
			default :
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Launches AutoLoginActivity with only the account ID. The intent carries no flag extras, so
	 * this class's startActivity override passes it to the base class. A launch failure is shown
	 * to the user and reported to the server log.
	 */
	private void doAutoLogin() {
		try {
			Intent intent = new Intent(this,AutoLoginActivity.class);
			intent.putExtra(PARAMETER_ACCOUNT_ID, this.getAccountID());
			startActivity(intent);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			String autoLoginError = "An error has occured; unable to login.";
			Toast.makeText(this, autoLoginError, Toast.LENGTH_LONG).show();
			ServerLogger.log(autoLoginError + ". " +e.getClass().getName() +":" +e.getMessage());
		}
	}
	
	/**
	 * The special category opens the credentials screen without waiting for a result. Other
	 * categories parse providerID and providerName from the current HTML and start the editor for
	 * SUB_ACTIVITY_EDIT_ACCOUNT. A missing or non-numeric providerID throws from parseInt, and the
	 * catch turns that into a toast and a server log entry.
	 */
	private void doEdit() { 
		try {
			if (this.getCategoryFromIntent()!=null && this.getCategoryFromIntent().equals("hrblock")) {
				Intent intent = AccountCredentialsActivity.getHandRIntent(this, this.getAccountID());
				startActivity(intent);
			} else {
				String providerIdStr = PlainXmlParser.getElementValue(getCurrentHtml(), "providerID");
				int providerId = Integer.parseInt(providerIdStr);
				String providerName = PlainXmlParser.getElementValue(getCurrentHtml(), "providerName");
				Intent intent = AccountCredentialsActivity.getCreationIntentForEdit(this,providerId,providerName,this.getAccountID(),null);
				startActivityForResult(intent, SUB_ACTIVITY_EDIT_ACCOUNT);
			}
		} catch (Exception e) {
			String editError = "An error has occured; unable to edit account.";
			Toast.makeText(this, editError, Toast.LENGTH_LONG).show();
			ServerLogger.log(editError + ". " +e.getClass().getName() +":" +e.getMessage());
			ClientLog.e(LOG_TAG, "Error!",e);
		}
	}
	
	/**
	 * Guarded by mayStartRefresh, so a refresh requested while one is running is dropped. The
	 * state becomes refreshing before the request goes to the refresh manager with this screen's
	 * handler. The callback then picks the next step from status-error-code.
	 */
	private void doRefresh(final AbstractActivity context) {
		ClientLog.d(LOG_TAG, "doRefresh started");
		if (mayStartRefresh()) {
			ClientLog.d(LOG_TAG, "doRefresh started");
			setState(STATE_REFRESHING);
			ServiceCallerWithAccountID caller = new ServiceCallerWithAccountID() {
				
				@Override
				public void success(Object data) {
					String htmls = (String)data;
					ClientLog.d(LOG_TAG, "IsRunningWait is over with data=" + htmls);
					String errorCode = PlainXmlParser.getElementValue(htmls, "status-error-code");
					
					// With no error code, or with "harvesting-additional-data-required", the
					// questions type is checked. A security question or classification request
					// ends the refresh and opens the matching sub-activity, whose RESULT_OK
					// restarts doRefresh. Any other questions type reloads from the server.
					if ((errorCode==null) || ("harvesting-additional-data-required".equals(errorCode))) {
						
						ClientLog.d(LOG_TAG, "no error OR additional data required");
						String questionsType = PlainXmlParser.getElementValue(htmls, "questions-type");
						
						ClientLog.d(LOG_TAG, "questionsType=" + questionsType);
						if (hasExtendedQuestions(questionsType)) {
							setState(STATE_IDLE);
							hideWaitDialog();
							hideUpdatingAnimation();
							if ("Security Question".equals(questionsType)) {
								Intent intent = PIASecurityQuestionsActivity.getCreationIntent(context, getAccountIDFromCaller(), htmls);
								startActivityForResult(intent, SUB_ACTIVITY_SECURITY_QUESTIONS);
							} else if ("Accounts Classification".equals(questionsType)) {
								Intent intent = ClassificationActivity.getCreationIntent(context, getAccountIDFromCaller(), htmls);
								startActivityForResult(intent, SUB_ACTIVITY_CLASSIFICATION);
							}
						} else {
							ClientLog.d(LOG_TAG, "going to do work(false)");
							// This path's success callback does not reset the state, so
							// mayStartRefresh keeps refusing until a cached load or a failure
							// returns the state to idle.
							doWork(false); //From server
						}
					} else if ("harvesting-provider-configuration-required".equals(errorCode)) {
						ClientLog.d(LOG_TAG, "harvesting-additional-data-required - going to do work(true)");
						// The DB load's success callback returns the state to idle when HTML comes
						// back.
						doWork(true); //From local DB
					} else{
						ClientLog.d(LOG_TAG, "no additional data required - doWork(false)");
						doWork(false); //From server
					}
				}
				
				// Besides resetting the state and hiding both indicators, this shows the progress
				// view again without touching the WebView.
				@Override
				public void failure(Object data, String errorDescription) {
					setState(STATE_IDLE);
					PIAAccountDetailsActivity.this.hideWaitDialog();
					PIAAccountDetailsActivity.this.hideUpdatingAnimation();
					ClientLog.e(LOG_TAG, "Error " +errorDescription);
					Toast.makeText(context, "Error! your request had failed. please try again later...", Toast.LENGTH_LONG).show();
					PIAAccountDetailsActivity.this.findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
				}

				// Read at call time, so it reflects any account ID set by a later intent.
				@Override
				public String getAccountIDFromCaller() {
					ClientLog.d(LOG_TAG, "getAccountID=" +PIAAccountDetailsActivity.this.getAccountID());
					return PIAAccountDetailsActivity.this.getAccountID();
				}
			};
			RefreshManager refreshMgr = getMyApplication().getRefreshManagerInstance();
			refreshMgr.refresh(this.getAccountID(), getHandler(), caller);
			ClientLog.d(LOG_TAG, "doRefresh ended");
		} else {
			ClientLog.d(LOG_TAG, "not allowed to refresh");
		}
	}
	
	
	/**
	 * Handles HTML delivered after a refresh. The state goes idle before hideWaitIcon, because the
	 * override ignores hide requests while refreshing. Without a security or classification
	 * question, the account page is preloaded, the application is told of the refresh and the
	 * cached page is reloaded; otherwise nothing more happens.
	 */
	private ServiceCaller createRefreshAccountCaller(final AbstractActivity context) {
		ServiceCaller caller = new ServiceCaller() {
			
			public void success(Object data) {
				setState(STATE_IDLE);
				hideWaitIcon();
				String htmls = (String)data;
				ClientLog.d(LOG_TAG, "refreshAccountCaller - " +htmls);
				String questionsType = PlainXmlParser.getElementValue(htmls, "questions-type");
				
				if (!hasExtendedQuestions(questionsType)) {
					PageonceResource resource = getAccountResource();
					

					getPreloaderInstance().preLoadResource(context,resource);
					
					getMyApplication().onRefreshAccount(context, getAccountID());
					
					doWork();
				}
			}
			
			// Shows the raw error text to the user and clears the refreshing state.
			public void failure(Object data, String errorDescription) {
				Toast.makeText(context, errorDescription, Toast.LENGTH_SHORT).show();
				setState(STATE_IDLE);
				hideWaitIcon();
			}

		};
		
		return caller;
	}
	
	protected void doOnRefreshFinish() {
		
	}

	/**
	 * Wraps a GET for the plain account URL (without the intent override) and the app's user agent
	 * in a resource for the preloader.
	 */
	private PageonceResource getAccountResource() {
		String url = createAccountUrl(this.getAccountID(),this.getMyApplication().getSettingsManager());
		HttpGet request = getNetworkManagerInstance().createGetRequest(url, getUserAgent());
		PageonceResource resource = new PageonceResource(request);
		return resource;
	}
	
	/**
	 * True only for the two question types that doRefresh opens a sub-activity for; null or any
	 * other text is false.
	 */
	private boolean hasExtendedQuestions(String questionsType) {
		boolean result;
		if (questionsType==null) {
			result = false;
		} else if ("Accounts Classification".equals(questionsType)) {
			result = true;
		} else if ("Security Question".equals(questionsType)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	/**
	 * H_AND_R_DELETE finishes the screen, but processing continues below. For question screens
	 * only RESULT_OK re-runs the refresh. For any other request a cancel reloads from the DB, and
	 * an edit result either refreshes or reloads the cached page per isIntentRequiresRefresh.
	 * Anything else, for example SUB_ACTIVITY_AUTO_LOGIN with RESULT_OK, refreshes.
	 */
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult with subActivityCode=" +requestCode +" resultCode=" +resultCode);
		if (resultCode==H_AND_R_DELETE) {
			finish();
		}
		if ((requestCode == SUB_ACTIVITY_SECURITY_QUESTIONS) || (requestCode == SUB_ACTIVITY_CLASSIFICATION)) {
			if (resultCode==Activity.RESULT_OK) {
				doRefresh(this);
			}
		} else {
			if (resultCode==Activity.RESULT_CANCELED) {
				this.doWork();
			} else if (SUB_ACTIVITY_EDIT_ACCOUNT == requestCode) {
				boolean requiresRefresh = AccountCredentialsActivity.isIntentRequiresRefresh(data);
				if (requiresRefresh) {
					doRefresh(this);
				} else{
					String createAccountUrl = createAccountUrl(this.getAccountID(), this.getMyApplication().getSettingsManager());
					HttpGet request = getNetworkManagerInstance().createGetRequest(createAccountUrl, getUserAgent());
					PageonceResource resource = new PageonceResource(request);
					getPreloaderInstance().reloadResource(this,resource);
					doWork();
				}
			} else {
				doRefresh(this);
			}
			
		}
	}
	
	private static Class<PIAAccountDetailsActivity> getShowAccountClass(Activity activity) {
		return PIAAccountDetailsActivity.class;
	}
	
	/**
	 * Standard launch with account ID, show context and category. It has no flag extras, so a
	 * re-delivery to onNewIntent is treated as a plain reload.
	 */
	public static Intent getCreationIntent(Activity activity, String accountID, int showContext, String category) {
		Intent intent = new Intent(activity,getShowAccountClass(activity));
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(PARAMETER_SHOW_CONTEXT, showContext);
		intent.putExtra(PARAMETER_CATEGORY, category);
		return intent;
	}
	
	public static Intent getCreationIntentForEdit(PIAAbstractActivity context,String accountID) {
		return null;
	}
	
	/**
	 * This launch carries no show context, so getInt yields 0 (CONTEXT_GET). The URL must still
	 * pass isOnCommonServer.
	 */
	public static Intent getCreationIntent(Activity context, String requestedUrl, String category, String accountID) {
		Intent intent = new Intent(context, PIAAccountDetailsActivity.class);
		intent.putExtra(REQUESTED_URL, requestedUrl);
		intent.putExtra(PARAMETER_CATEGORY, category);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		return intent;
	}

	/**
	 * Marked by the presence of PARAMETER_REFRESH. It carries no category, so a screen created
	 * from it shows the generic title.
	 */
	public static Intent getRefreshIntent(AbstractActivity activity, String accountID, int showContext) {
		Intent intent = new Intent(activity,getShowAccountClass(activity));
		intent.putExtra(PARAMETER_REFRESH, true);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(PARAMETER_SHOW_CONTEXT, showContext);
		return intent;
	}
	
	/**
	 * CONTEXT_AUTO_LOGIN makes a newly created screen open AutoLoginActivity once its first page
	 * finishes.
	 */
	public static Intent getAutoLoginIntent(AbstractActivity activity, String accountID) {
		Intent intent = new Intent(activity,getShowAccountClass(activity));
		intent.putExtra(PARAMETER_AUTO_LOGIN, true);
		intent.putExtra(PARAMETER_ACCOUNT_ID, accountID);
		intent.putExtra(PARAMETER_SHOW_CONTEXT, PIAAccountDetailsActivity.CONTEXT_AUTO_LOGIN);
		return intent;
	}
	
	/**
	 * Carries no account ID, but the startActivity override still treats it as an edit of the
	 * current account, because isEditIntent alone qualifies.
	 */
	public static Intent getEditIntent(Context activity, int showContext) {
		Intent intent = new Intent(activity,PIAAccountDetailsActivity.class);
		intent.putExtra(PARAMETER_EDIT, true);
		intent.putExtra(PARAMETER_SHOW_CONTEXT, showContext);
		return intent;
	}
	
	/**
	 * This is a presence test only: an extra set to false still counts as a request. The other
	 * three flag checks below work the same way.
	 */
	private static boolean isRefreshIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		boolean result;
		if (extras==null) {
			result = false;
		} else {
			result = extras.containsKey(PARAMETER_REFRESH);
		}
		return result;
	}
	
	private static boolean isAfterRefreshIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		boolean result;
		if (extras==null) {
			result = false;
		} else {
			result = extras.containsKey(PARAMETER_AFTER_REFRESH);
		}
		return result;
	}
	
	private static boolean isAutoLoginIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		boolean result;
		if (extras==null) {
			result = false;
		} else {
			result = extras.containsKey(PARAMETER_AUTO_LOGIN);
		}
		return result;
	}
	
	private static boolean isEditIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		boolean result;
		if (extras==null) {
			result = false;
		} else {
			result = extras.containsKey(PARAMETER_EDIT);
		}
		return result;
	}

	/**
	 * Reads the latest intent, so after onNewIntent the ID comes from the new extras.
	 */
	private String getAccountIDFromIntent() {
		Intent intent = getLatestIntent();
		return getAccountIDFromIntent(intent);
	}

	private String getAccountIDFromIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String accountID;
		if (extras==null) {
			accountID = null;
		} else {
			accountID = extras.getString(PARAMETER_ACCOUNT_ID);
		}
		return accountID;
	}
	
	protected String getCurrentHtml() {
		return _currentHtml;
	}

	private void setCurrentHtml(String currentHtml) {
		this._currentHtml = currentHtml;
	}
	protected String getCategoryFromIntent() {
		Intent intent = this.getLatestIntent();
		return getCategoryFromIntent(intent);
	}

	private String getCategoryFromIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String accountCategory;
		if (extras==null) {
			accountCategory = null;
		} else {
			accountCategory = extras.getString(PARAMETER_CATEGORY);
		}
		return accountCategory;
	}
	
	/**
	 * A missing key yields 0, which is CONTEXT_GET.
	 */
	private int getContextFromIntent() {
		Intent intent = this.getLatestIntent();
		Bundle extras = intent.getExtras();
		int result = extras.getInt(PARAMETER_SHOW_CONTEXT);
		return result;
	}
	
	/**
	 * Allows only one refresh at a time per screen.
	 */
	private boolean mayStartRefresh() {
		return getState()!=STATE_REFRESHING;
	}
	
	/**
	 * Intents aimed at this same account, or any edit intent, are handled in place instead of
	 * launching a new screen, checking refresh, then edit, then auto login. Anything else,
	 * including an intent for another account, goes to the base class. The account ID must be
	 * non-null here, because equals is called on it.
	 */
	@Override
	public void startActivity(Intent intent) {
		String accountIDFromIntent = getAccountIDFromIntent(intent);
		if ((this.getAccountID().equals(accountIDFromIntent)) || (isEditIntent(intent))) {
			if (isRefreshIntent(intent)) {
				ClientLog.d(LOG_TAG, "activity started as a refresh one");
				doRefresh(this);
				return;
			}
			if (isEditIntent(intent)) {
				doEdit();
				return;
			}
			if (isAutoLoginIntent(intent)) {
				doAutoLogin();
				return;
			}	
		}
		super.startActivity(intent);
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	protected String getAccountID() {
		return _accountID;
	}

	private void setAccountID(String accountID) {
		this._accountID = accountID;
	}

	private int getShowContext() {
		return _showContext;
	}

	private void setShowContext(int showContext) {
		this._showContext = showContext;
	}

	/**
	 * Falls back to the launch intent until onNewIntent has run.
	 */
	private Intent getLatestIntent() {
		return (this._latestIntent!=null)?this._latestIntent:this.getIntent();
	}

	private void setLatestIntent(Intent latestIntent) {
		this._latestIntent = latestIntent;
	}
	
	/**
	 * Does the reverse of the display callback: clears and hides the WebView and shows the
	 * spinner.
	 */
	public void showLoadingProgress() {
		WebView wv = (WebView) findViewById(R.id.webView);
		wv.clearView();
		findViewById(R.id.webView).setVisibility(View.GONE);
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
	}
	
	private int getState() {
		return _state;
	}

	private void setState(int state) {
		this._state = state;
	}

	/**
	 * Hands the observers to the base class. The third one, _fetchObserver, is inherited rather
	 * than declared here.
	 */
	@Override
	protected List<ContentObserver> getContentObservers() {
		List<ContentObserver> result = new ArrayList<ContentObserver>();
		result.add(_observer);
		result.add(_refreshObserver );
		result.add(_fetchObserver);
		return result;
	}
	
	/**
	 * Uses the original launch intent's category, so after onNewIntent it can differ from
	 * getCategoryFromIntent(). A null category is appended as text, giving "/AccountDetails/null".
	 */
	@Override
	public String getScreenId() {
		StringBuilder result = new StringBuilder();
		result.append("/AccountDetails/");
		result.append(this.getCategoryFromIntent(this.getIntent()));
		return result.toString();
	}
	
}

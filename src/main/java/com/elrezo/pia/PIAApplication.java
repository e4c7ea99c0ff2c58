/*
 * Serves as the application-wide state holder: it caches summary lists (bills, accounts, money,
 * cash, investments, credit cards) loaded from the database, tracks a fetch state per Uri, and
 * supplies a promoted providers list parsed from the login XML or a hard-coded fallback.
 * loadDataFromDb starts six fetch tasks and keeps them in a shared task list. Each task's callback
 * stores its list and removes the task, and a content observer registered in onCreate updates the
 * all-data Uri once that list is empty. A second observer on the close-app Uri clears four cached
 * lists and re-registers the first observer so the next load triggers the update again. The class
 * also builds server requests for resource reloads and opens market or browser links.
 */
package com.elrezo.pia;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.AbstractSaxhandler;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.android.data.ProvidersList;
import com.elrezo.android.data.ProvidersListSaxHandler;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.android.network.PageonceResource;
import com.elrezo.pia.data.BillsDBFetchTask;
import com.elrezo.pia.data.Callback;
import com.elrezo.pia.data.accounts.AccountBean;
import com.elrezo.pia.data.accounts.AccountsDBFetchTask;
import com.elrezo.pia.data.accounts.refresh.PIARefreshManager;
import com.elrezo.pia.data.cash.CashDbFetchTask;
import com.elrezo.pia.data.cash.CashSummaryBean;
import com.elrezo.pia.data.money.MoneyDbFetchTask;
import com.elrezo.pia.data.money.MoneySummaryBean;
import com.elrezo.pia.data.payments.PaymentItemBean;
import com.elrezo.pia.data.payments.creditcard.CreditCardBean;
import com.elrezo.pia.data.payments.creditcard.CreditDbFetchTask;

import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The PIA global application context, used for keeping the context between activities
 */
public class PIAApplication extends PageOnceApplication {

	private static final String LOG_TAG = "PIAApplication";

	/**
	 * Keeps a state as to if user has answered the security question. True if
	 * yes(should question the user), false if no
	 */
	public static final String IS_SECURITY_ANSWER_SET = "scurityAnswer";

	/**
	 * getSignVersion in this class returns VERSION_4; the other constants are public values for
	 * callers.
	 */
	public static final String VERSION_0 = "0";
	public static final String VERSION_1 = "1";
	public static final String VERSION_2 = "2";
	public static final String VERSION_3 = "3";
	public static final String VERSION_4 = "4";
	public static final String VERSION_5 = "5";

	public static final String DEFAULT_APP_VERSION = "1.0";

	public static final String PIA_APPLICATION_CATEGORY = "com.elrezo.android.category.PIA";

	/**
	 * Static, so a code set from any context is visible to all of them; getResultCode reads and
	 * clears it, so each value is delivered once.
	 */
	private static Integer _resultCode = null;

	/**
	 * Static maps keyed by content Uri and shared by every instance; this class declares them but
	 * does not read them.
	 */
	public static Map<Uri, AbstractSaxhandler> s_uri_to_saxHandlers = new HashMap<Uri, AbstractSaxhandler>();
	public static Map<Uri, Callback> s_uri_to_callbacks = new HashMap<Uri, Callback>();

	/**
	 * Created in onCreate; getFetchState treats an absent Uri as state 0. It is public, so a
	 * direct change skips the notify that setFetchState performs.
	 */
	public HashMap<Uri, Integer> uri_to_fetchState_map;

	/**
	 * Holds fetch tasks started by loadDataFromDb that have not yet reported back; the update
	 * observer in onCreate acts only when this list is empty.
	 */
	private final List<Object> tasks = new ArrayList<Object>();
	/**
	 * Internal signal Uri: removeFromTasks notifies it after each task finishes, and the observer
	 * registered in onCreate listens on it.
	 */
	private static final Uri NOTIFY_TASK_ENDED = Uri
			.parse("content://com.elrezo.android.provider.pia.premium/taskEnded");

	/**
	 * Clears the cached lists when the close-app Uri changes; it is held in a field, unlike the
	 * update observer.
	 */
	private ContentObserver _closeAppObserver;

	/**
	 * a marker for app version
	 */
	private String trackID;

	/**
	 * Keeps the ProviderBeans, that represents the promoted providers
	 * configured for the current login
	 */
	private ProvidersList _promotedProvidersList;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		try {
			// Store a copy of the device ID
			String androidId = Settings.System.getString(getContentResolver(), SettingsManager.getDeviceID(this));
			getSettingsManager().setAndroidId(androidId);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		// Must exist before any getFetchState or setFetchState call, because both use it without a
		// null check.
		uri_to_fetchState_map = new HashMap<Uri, Integer>();

		// Handler() binds to the current thread's looper, so onChange runs on the thread that ran
		// onCreate, which is the same thread as the close-app observer.
		ContentObserver updateObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				// Runs on every task-ended notification. Only when the last task has been removed
				// does it stop listening and update the all-data Uri, so that update happens once
				// per batch. Example: of the six tasks from loadDataFromDb, the notification that
				// finds the list empty is the one that triggers the update.
				if (tasks.size() == 0) {
					getContentResolver().unregisterContentObserver(this);
					getContentResolver().update(
							PIASettingsManager.XML_URIs.ALL_DATA_URI, null,
							null, null);
				} else {
					ClientLog.d(LOG_TAG, "tasks list is " + tasks.size());
				}
			}
		};

		// notifyForDescendents is false, so only changes to this exact Uri are delivered.
		getContentResolver().registerContentObserver(NOTIFY_TASK_ENDED, false,
				updateObserver);

		_closeAppObserver = new ContentObserver(new Handler()) {

			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "Appis closing!");

				// Nulls four cached lists; the investments and credit lists are not cleared here.
				// Because the bills list is now null, the next non-null setBillsList will notify.
				setBillsList(null, "Appis closing!");
				setAccountsList(null, "Appis closing!");
				setMoneySummaryList(null, "Appis closing!");
				setCashSummaryList(null, "Appis closing!");

				// Re-registers the task-ended observer, which unregisters itself after a completed
				// batch, so the next loadDataFromDb again ends in an all-data update.
				getContentResolver().registerContentObserver(
						NOTIFY_TASK_ENDED, false, updateObserver);
				

			}
		};

		getContentResolver().registerContentObserver(
				PIASettingsManager.XML_URIs.CLOSE_APP_URI, false,
				_closeAppObserver);

	}

	/**
	 * @return  list of ProviderBeans, that represents the promoted providers 
	 * configured for the current login
	 */
	public ProvidersList getPromotedProviders() {
		// Lazily built and cached. createPromotedProvidersList returns null when there is no login
		// XML, so nothing is cached in that case and the next call tries again.
		if(_promotedProvidersList == null) {
			_promotedProvidersList = createPromotedProvidersList();
		}
		
		return _promotedProvidersList;
	}

	
	@Override
	public void onRefreshAccount(AbstractActivity ctx, String accountName) {
		// Ignores accountName and reloads all five resource feeds.
		reloadResources(ctx);
	}

	public static int getNumOfErrorAccounts(AbstractActivity ca) {
		int count = 0;
		return count;
	}

	public static void setResultCode(Integer resultCode, Context c) {
		ClientLog.d(LOG_TAG, "setResultCode " + resultCode + " from " + c);
		// Overwrites any unread value; passing null clears it.
		_resultCode = resultCode;
	}

	public static Integer getResultCode(TabActivity c) {
		// Read-and-clear: a second call with no setResultCode in between returns null.
		Integer retStr = _resultCode;
		setResultCode(null, c);
		return retStr;
	}

	private PiaPreloader _piaPreloader;

	@Override
	public synchronized PiaPreloader getPreloaderInstance() {
		if (_piaPreloader == null) {
			_piaPreloader = new PiaPreloader();
		}
		return _piaPreloader;
	}

	public void reloadResources(AbstractActivity ctx) {
		// Accounts
		PageonceResource pageonceResource;
		PiaPreloader preloader;

		// The return value is discarded; the request itself is built by the static
		// NetworkManager.createGetRequest.
		getNetworkManagerInstance();
		// Each of the five blocks builds a GET request for one path under
		// LoginManager.commonServer, using the user agent for ctx, and hands it to the shared
		// preloader. The order is accounts, finance, travel, credit cards, then transactions.
		pageonceResource = new PageonceResource(NetworkManager.createGetRequest(
				LoginManager.commonServer + "/android/getUserFeeds.htm",
				getSettingsManager().getUserAgent(ctx)));

		preloader = getPreloaderInstance();
		preloader.reloadResource(ctx, pageonceResource);

		// Finance
		getNetworkManagerInstance();
		pageonceResource = new PageonceResource(NetworkManager.createGetRequest(
				LoginManager.commonServer + "/android/financeSummary.htm",
				getSettingsManager().getUserAgent(ctx)));

		preloader = getPreloaderInstance();
		preloader.reloadResource(ctx, pageonceResource);

		// Travel
		getNetworkManagerInstance();
		pageonceResource = new PageonceResource(NetworkManager.createGetRequest(
				LoginManager.commonServer
						+ "/android/travelItinerarySummary.htm",
				getSettingsManager().getUserAgent(ctx)));

		preloader = getPreloaderInstance();
		preloader.reloadResource(ctx, pageonceResource);

		// Creditcards
		getNetworkManagerInstance();
		pageonceResource = new PageonceResource(NetworkManager.createGetRequest(
				LoginManager.commonServer
						+ "/android/creditCardSummary.htm",
				getSettingsManager().getUserAgent(ctx)));

		preloader = getPreloaderInstance();
		preloader.reloadResource(ctx, pageonceResource);

		// Transactions
		getNetworkManagerInstance();
		pageonceResource = new PageonceResource(NetworkManager.createGetRequest(
				LoginManager.commonServer
						+ "/android/allTransactions.htm",
				getSettingsManager().getUserAgent(ctx)));

		preloader = getPreloaderInstance();
		preloader.reloadResource(ctx, pageonceResource);
	}

	public Integer getFetchState(Uri forUri) {
		// Defaults to 0 for a Uri that was never set; a Uri mapped to null returns null.
		Integer retVal = 0;
		if (uri_to_fetchState_map.containsKey(forUri)) {
			retVal = uri_to_fetchState_map.get(forUri);
		}
		ClientLog.d(LOG_TAG, "getFetchState for uri " + forUri
				+ " returns " + retVal);
		return retVal;
	}

	public void setFetchState(Uri forUri, Integer state) {
		// When the check below finds that the stored state matches, the call only logs and
		// returns, and observers get no notification.
		if (uri_to_fetchState_map.containsKey(forUri)) {
			if (uri_to_fetchState_map.get(forUri) == state) {
				ClientLog.d(
						LOG_TAG,
						"got the same fetch state again. you might want to check that... uri="
								+ forUri + ", fetchState=" + state);
				return;
			} else {
				ClientLog.d(LOG_TAG, "removing uri=" + forUri);
				uri_to_fetchState_map.remove(forUri);
			}

		}
		ClientLog.d(LOG_TAG, "putting/notifying " + state + " to uri "
				+ forUri);
		// Stores the state and notifies observers of forUri itself, so anything watching that Uri
		// can reread the state through getFetchState.
		uri_to_fetchState_map.put(forUri, state);
		getContentResolver().notifyChange(forUri, null);

	}

	
	/**
	 * Create and parse XML with the providers, that is use for presenting featured providers on overview screen.
	 * @return the Providers list or the default provider list if cannot create custom one
	 */
	private ProvidersList createPromotedProvidersList() {
		
		ProvidersList retVal = null;
		
		String loginXML = getLoginXml();
		// With no login XML the result stays null instead of falling back to the defaults.
		if(loginXML == null) {
			retVal = null;
		} else {
			StringReader is = new StringReader(loginXML);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				try {
					// Turns off external entity resolution. If the parser rejects these features
					// it throws, and parsing goes on without them.
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// feature not supported by this parser
				}

				ProvidersListSaxHandler saxHandler = new ProvidersListSaxHandler();
				
				xr.setContentHandler(saxHandler);
				// Parses the whole login XML with the providers handler. Any setup or parsing
				// exception is swallowed and leaves retVal null.
				xr.parse(new InputSource(is));

				retVal = saxHandler.getProvidersList();
				
			} catch (Exception e) {
				// Do nothing
			} finally {
				if (is != null) {
					is.close();
				}
			}
			
			// Only a list of exactly eight providers is accepted; a null, shorter or longer list
			// is replaced by the eight hard-coded defaults. Example: a login XML that lists five
			// providers yields the default list.
			if (retVal == null || retVal.size() != 8) {
				retVal = getDefaultPromotedProviders();
			}
		}
		
		
		return retVal;
	}

	/**
	 * 
	 * @return Hard Coded create a default list of ProviderBeans, that
	 *         represents the promoted providers configured for the current login
	 */
	private ProvidersList getDefaultPromotedProviders() {

		// Builds eight ProviderBeans in a fixed order. Each uses the same icon name for its image
		// and its promoted image, and its integer ID is passed both to the bean and to
		// getProviderUrl.
		ProvidersList retVal = new ProvidersList();
		String tmpStr;
		int tmpInt;
		String tmpImage;
		String tmpPromotedImage;
		String tmpLink;

		tmpStr = "American Express";
		tmpInt = 64;
		tmpImage = "ic_finance";
		tmpLink = getProviderUrl(tmpInt);
		tmpPromotedImage = "ic_finance";
		
		retVal.add(new ProviderBean(tmpStr, tmpInt, tmpImage, tmpPromotedImage, tmpLink));

		tmpStr = "Wells Fargo Bank";
		tmpInt = 2000;
		tmpImage = "ic_finance";
		tmpLink = getProviderUrl(tmpInt);
		tmpPromotedImage = "ic_finance";

		retVal.add(new ProviderBean(tmpStr, tmpInt, tmpImage, tmpPromotedImage, tmpLink));

		tmpStr = "AT&T Wireless";
		tmpInt = 32;
		tmpImage = "ic_utilities";
		tmpLink = getProviderUrl(tmpInt);
		tmpPromotedImage = "ic_utilities";

		retVal.add(new ProviderBean(tmpStr, tmpInt, tmpImage, tmpPromotedImage, tmpLink));

		tmpStr = "Comcast";
		tmpInt = 55;
		tmpImage = "ic_utilities";
		tmpLink = getProviderUrl(tmpInt);
		tmpPromotedImage = "ic_utilities";

		retVal.add(new ProviderBean(tmpStr, tmpInt, tmpImage, tmpPromotedImage, tmpLink));

		tmpStr = "United Airlines";
		tmpInt = 1;
		tmpImage = "ic_travel";
		tmpLink = getProviderUrl(tmpInt);
		tmpPromotedImage = "ic_travel";

		retVal.add(new ProviderBean(tmpStr, tmpInt, tmpImage, tmpPromotedImage, tmpLink));

		tmpStr = "Marriott";
		tmpInt = 40;
		tmpImage = "ic_travel";
		tmpLink = getProviderUrl(tmpInt);
		tmpPromotedImage = "ic_travel";

		retVal.add(new ProviderBean(tmpStr, tmpInt, tmpImage, tmpPromotedImage, tmpLink));

		tmpStr = "Netflix";
		tmpInt = 14;
		tmpImage = "ic_social";
		tmpLink = getProviderUrl(tmpInt);
		tmpPromotedImage = "ic_social";

		retVal.add(new ProviderBean(tmpStr, tmpInt, tmpImage, tmpPromotedImage, tmpLink));

		tmpStr = "Gmail";
		tmpInt = 22;
		tmpImage = "ic_email";
		tmpLink = getProviderUrl(tmpInt);
		tmpPromotedImage = "ic_email";

		retVal.add(new ProviderBean(tmpStr, tmpInt, tmpImage, tmpPromotedImage, tmpLink));
		

		return retVal;
	}
	
	/**
	 * Get the providers Url
	 * @param providerID
	 * @return always an empty string
	 */
	private String getProviderUrl(int providerID) {
		return "";
	}
	
	@Override
	protected SettingsManager createSettingsManager() {
		// Overrides the base factory so the settings manager is a PIASettingsManager.
		return new PIASettingsManager();
	}

	@Override
	public void runAndroidMarket(Context from, String botURI) {
		ClientLog.d(LOG_TAG, "runAndroidMarket started url: " + botURI);

		String url = botURI;
		Uri uri = Uri.parse(url);
		// Opens botURI with a generic view intent and leaves the system to choose a handler.
		Intent in = new Intent(Intent.ACTION_VIEW, uri);

		try {
			ClientLog.d(LOG_TAG, "trying to run " + in);
			from.startActivity(in);
		} catch (Exception e) {

			// On any failure, falls back to a server error page that carries the failure message
			// and the original URL as query parameters.
			String error = e.getMessage();
			ClientLog.d(LOG_TAG, "exception in startActivity: " + error);
			// These placeholders are used if encoding fails: the error becomes CouldNotParse and
			// the URL is sent unencoded. The URL is encoded first, so if only the error encoding
			// fails the URL is still encoded. A null message makes that step throw and keeps the
			// placeholder.
			String errorEncoded = "CouldNotParse";
			String urlEncoded = botURI;
			try {
				urlEncoded = URLEncoder.encode(botURI, "UTF-8");
				errorEncoded = URLEncoder.encode(error, "UTF-8");
			} catch (Exception e1) {
				// if the encoding fails the default placeholder is sent
			}
			url = LoginManager.commonServer + "/android/marketError.htm"
					+ "?error=" + errorEncoded + "&url=" + urlEncoded;
			// runBrowser has no catch of its own, so a failure to open the error page propagates
			// to the caller.
			runBrowser(from, url);

		}

	}

	public static void runBrowser(Context from, String url) {
		ClientLog.d(LOG_TAG, "runBrowser started url ");

		Uri uri = Uri.parse(url);

		Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// An exception from startActivity, such as no activity that handles the Uri, propagates to
		// the caller.
		from.startActivity(intent);
	}

	@Override
	public void onDeleteAccount(AbstractActivity context, String accountName) {
		Uri uri = PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI;

		// Triggers an update on the money summary Uri and then on the all-data Uri, whichever
		// account was deleted.
		getContentResolver().update(uri, null, null, null);

		uri = PIASettingsManager.XML_URIs.ALL_DATA_URI;
		getContentResolver().update(uri, null, null, null);
	}

	@Override
	protected RefreshManager getRefreshManager() {
		// Creates a new refresh manager on every call; none is cached.
		return new PIARefreshManager(this);
	}
	
	public void setSignVersion(String appVersion) {
	}

	public String getSignVersion() {
		return VERSION_4;
	}

	public void setTrackID(String trackID) {
		ClientLog.d(LOG_TAG, "setTrackID=" + trackID);
		this.trackID = trackID;
	}
	
	public String getTrackID() {
		return trackID;
	}

	
	@Override
	protected void getAdditionalReportProps(Map<String, String> ret) {
		// trackID is reported only when it is set and non-empty; appID is added on every call.
		if (this.getTrackID() != null && this.getTrackID().length() > 0) {
			ClientLog.d(LOG_TAG, "getTrackID=" + getTrackID());
			ret.put("trackID", this.getTrackID());
		}
		
		ret.put("appID", SettingsManager.CONSTANTS.APP_ID);
	}
	
	/**
	 * Cached lists shared with the rest of the app through these getters and setters. Each stays
	 * null until it is set, and the getters return the stored list itself, not a copy.
	 */
	private List<PaymentItemBean> _billsList;
	private List<AccountBean> _accountsList;
	private List<MoneySummaryBean> _moneySummaryList;
	private List<CashSummaryBean> _cashSummaryList;
	private List<CashSummaryBean> _investmentsSummaryList;
	private List<CreditCardBean> _creditSummaryList;

	/**
	 * set and notify the new bills list
	 */
	public void setBillsList(List<PaymentItemBean> list, String exception) {
		// Observers of the bills summary Uri are notified only when the previous list was null,
		// that is, on the first set after startup or after the close-app observer cleared it.
		// Replacing one non-null list with another sends no notification. The exception argument
		// only labels the log line.
		boolean notifyChange = false;
		if (_billsList == null) {
			notifyChange = true;
		}

		_billsList = list;
		
		ClientLog.d(LOG_TAG, "bills list set by " + exception);

		if (notifyChange) {
			getContentResolver().notifyChange(
					PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI, null);
		}
	}

	/**
	 * @return the list of bills that was parsed from the network or the DB
	 */
	public List<PaymentItemBean> getBillsList() {
		return _billsList;
	}

	public void setAccountsList(List<AccountBean> list, String exception) {
		ClientLog.d(LOG_TAG, "accounts list set by " + exception);
		// Unlike setBillsList, no Uri is notified here.
		_accountsList = list;
	}

	/**
	 * @return the list of accounts (banks, brokers, credit cards) that was
	 *         parsed from the network or the DB
	 */
	public List<AccountBean> getAccountsList() {
		return _accountsList;
	}
	
	public void setMoneySummaryList(List<MoneySummaryBean> list, String exception) {
		_moneySummaryList = list;
		ClientLog.d(LOG_TAG, "money list set by " + exception);
	}

	/**
	 * @return the list of money summary
	 */
	public List<MoneySummaryBean> getMoneySummaryList() {
		return _moneySummaryList;
	}
	
	
	public void setCashSummaryList(List<CashSummaryBean> list, String exception) {
		ClientLog.d(LOG_TAG, "cash list set by " + exception);
		_cashSummaryList = list;
	}

	/**
	 * @return the list of cash summary 
	 */
	public List<CashSummaryBean> getCashSummaryList() {
		return _cashSummaryList;
	}

	public void loadDataFromDb() {

		ClientLog.e(LOG_TAG, "loadDataFromDb started");

		// Six database fetch tasks. The investments task reuses the cash fetch task class and
		// differs only in the Uri passed to execute.
		final AccountsDBFetchTask accountsTask = new AccountsDBFetchTask(this);
		final BillsDBFetchTask billsTask = new BillsDBFetchTask(this);
		final CashDbFetchTask cashTask = new CashDbFetchTask(this);
		final MoneyDbFetchTask moneyTask = new MoneyDbFetchTask(this);
		final CashDbFetchTask investmentsTask = new CashDbFetchTask(this);
		final CreditDbFetchTask creditTask = new CreditDbFetchTask(this);

		
		
		// Each caller stores a non-null result through the matching setter and keeps the old list
		// on null. On success or failure it removes its own task, so the task-ended observer can
		// count down to an empty list.
		ServiceCaller accountsCaller = new ServiceCaller() {

			@Override
			public void success(Object object) {
				if (object != null) {
					@SuppressWarnings("unchecked")
					List<AccountBean> accountsList = (List<AccountBean>) object;
					setAccountsList(accountsList, "loadDataFromDb");
				}
				removeFromTasks(accountsTask);
			}

			@Override
			public void failure(Object object,
					String error) {
				ClientLog.e(LOG_TAG, "accountsCaller Error! " + error);
				removeFromTasks(accountsTask);
			}

		};

		ServiceCaller billsCaller = new ServiceCaller() {

			@Override
			public void success(Object object) {
				if (object != null) {
					@SuppressWarnings("unchecked")
					List<PaymentItemBean> list = (List<PaymentItemBean>) object;
					setBillsList(list, "billsCaller loadDataFromDb");
				}
				removeFromTasks(billsTask);
			}

			@Override
			public void failure(Object object,
					String error) {
				ClientLog.e(LOG_TAG, "Error! " + error);
				removeFromTasks(billsTask);
			}

		};

		ServiceCaller cashCaller = new ServiceCaller() {

			@Override
			public void success(Object object) {
				if (object != null) {
					@SuppressWarnings("unchecked")
					List<CashSummaryBean> list = (List<CashSummaryBean>) object;
					setCashSummaryList(list, "loadDataFromDb");
				}
				removeFromTasks(cashTask);
			}

			@Override
			public void failure(Object object,
					String error) {
				ClientLog.e(LOG_TAG, "cashCaller Error! " + error);
				removeFromTasks(cashTask);
			}

		};

		ServiceCaller investmentsCaller = new ServiceCaller() {

			@Override
			public void success(Object object) {
				if (object != null) {
					@SuppressWarnings("unchecked")
					List<CashSummaryBean> list = (List<CashSummaryBean>) object;
					setInvestmentsSummaryList(list, "loadDataFromDb");
				}
				removeFromTasks(investmentsTask);
			}

			@Override
			public void failure(Object object,
					String error) {
				ClientLog.e(LOG_TAG, "investmentsCaller Error! " + error);
				removeFromTasks(investmentsTask);
			}

		};
		ServiceCaller moneyCaller = new ServiceCaller() {

			@Override
			public void success(Object object) {
				if (object != null) {
					@SuppressWarnings("unchecked")
					List<MoneySummaryBean> list = (List<MoneySummaryBean>) object;
					setMoneySummaryList(list, "loadDataFromDb");
				}
				removeFromTasks(moneyTask);
			}

			@Override
			public void failure(Object object,
					String error) {
				ClientLog.e(LOG_TAG, "moneyCaller Error! " + error);
				removeFromTasks(moneyTask);
			}

		};
		
		ServiceCaller creditCaller = new ServiceCaller() {

			@Override
			public void success(Object object) {
				if (object != null) {
					@SuppressWarnings("unchecked")
					List<CreditCardBean> list = (List<CreditCardBean>) object;
					setCreditSummaryList(list, "loadDataFromDb");
				}
				removeFromTasks(creditTask);
			}

			@Override
			public void failure(Object object,
					String error) {
				ClientLog.e(LOG_TAG, "moneyCaller Error! " + error);
				removeFromTasks(creditTask);
			}

		};
		

		// Callers are attached before execute so each task has one to report to.
		accountsTask.setCaller(accountsCaller);
		billsTask.setCaller(billsCaller);
		cashTask.setCaller(cashCaller);
		moneyTask.setCaller(moneyCaller);
		investmentsTask.setCaller(investmentsCaller);
		creditTask.setCaller(creditCaller);

		// All six are added before any is executed. If a task were started first and finished
		// before the rest were added, the observer could see an empty list and fire the all-data
		// update early.
		addToTasks(accountsTask);
		addToTasks(billsTask);
		addToTasks(cashTask);
		addToTasks(moneyTask);
		addToTasks(investmentsTask);
		addToTasks(creditTask);

		// Starts each task on its own DB Uri; the callers above receive the results.
		accountsTask
				.execute(PIASettingsManager.DB_URIs.DETAILED_USER_ACCOUNTS_URI);
		billsTask.execute(PIASettingsManager.DB_URIs.ALL_BILLS_SUMMARY_URI);
		cashTask.execute(PIASettingsManager.DB_URIs.CASH_SUMMARY_URI);
		moneyTask.execute(PIASettingsManager.DB_URIs.MONEY_SUMMARY_URI);
		investmentsTask.execute(PIASettingsManager.DB_URIs.INVESTMENTS_SUMMARY_URI);
		creditTask.execute(PIASettingsManager.DB_URIs.CREDIT_CARDS_SUMMARY_URI);

	}

	
	private void addToTasks(Object object) {
		
		tasks.add(object);

	}

	private void removeFromTasks(Object object) {
		// Removes the task and always signals the task-ended Uri, even if the object was not in
		// the list; the observer then checks whether the list is empty.
		tasks.remove(object);

		getContentResolver().notifyChange(NOTIFY_TASK_ENDED, null);
	}

	public void setInvestmentsSummaryList(List<CashSummaryBean> list, String exception) {
		ClientLog.e(LOG_TAG, "investments list set by " + exception);
		// The close-app observer does not clear this list, unlike the bills, accounts, money and
		// cash lists.
		_investmentsSummaryList = list;
	}
	
	public List<CashSummaryBean> getInvestmentsSummaryList() {
		return _investmentsSummaryList;
	}

	public void setCreditSummaryList(List<CreditCardBean> list, String exception) {
		ClientLog.d(LOG_TAG, "creditSummaryList list set by " + exception);
		// The close-app observer does not clear this list either.
		_creditSummaryList = list;
	}

	/**
	 * @return the list of credit card summary 
	 */
	public List<CreditCardBean> getCreditSummaryList() {
		return _creditSummaryList;
	}
}

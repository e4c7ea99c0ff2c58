/*
 * Tracks which accounts the server reports as still refreshing, and tells content observers
 * whenever that set changes. A refresh of one account (refresh), a refresh of all accounts
 * (refreshAll) or a login-success notification starts callWhosRefreshing. Its callback polls
 * whosRefreshing again as long as the filtered answer is non-empty. Each answer is filtered by
 * getRefreshingAccounts and compared with _refreshingAccounts in processResult, which may run an
 * update on getUpdateUri before rebuilding the list. Change notifications go to getRefreshUri, and
 * subclasses supply both URIs; _refreshingAccounts is null whenever nothing is tracked.
 */
package com.elrezo.android.manager;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ServiceCallerWithAccountID;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.network.NetworkManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.methods.HttpGet;

public abstract class RefreshManager {

	private static final String LOG_TAG = "RefreshManager";

	/**
	 * Expiry window in milliseconds, which is 240,000 ms; a bean whose refreshStart is further in
	 * the past than this is treated as finished.
	 */
	private static final long FOUR_MINUTES = 4 * 60 * 1000;

	private ContentObserver _loginObserver;

	/**
	 * Accounts currently believed to be refreshing, each with the time it was first seen; null
	 * means none are tracked, and entries compare by account ID only.
	 */
	private List<AccountIDBean> _refreshingAccounts;

	protected abstract Uri getRefreshUri();
	protected abstract Uri getUpdateUri();

	private PageOnceApplication _app;

	private static final String ACCOUNT_ID_INTENT_PARAM = "accountId";

	/**
	 * The Handler is created on the constructing thread, so that thread must have a Looper, and
	 * login-success notifications are handled on it.
	 */
	public RefreshManager(final PageOnceApplication app) {
		this._app = app;

		final Handler handler = new Handler();
		this._loginObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				callWhosRefreshing(handler);
			}
		};

		// Passing false for notifyForDescendants means only changes to the exact login-success URI
		// start a poll, and that poll has no external caller.
		app.getContentResolver().registerContentObserver(app.getLoginSuccessUri(app) , false, _loginObserver);
	}

	/**
	 * Asks the server to refresh one account. On success the poll loop starts with externalCaller
	 * attached, so externalCaller gets its outcome only later, from the isRunning check or a
	 * failed poll. If this request itself fails, externalCaller is failed directly.
	 */
	public void refresh(String accountID, final Handler handler, final ServiceCallerWithAccountID externalCaller) {
		ClientLog.d(LOG_TAG, "refresh started");

		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object responseObject) {
				ClientLog.d(LOG_TAG, "success returned from apiManager.refreshAccount with " + responseObject);
				callWhosRefreshing(handler, externalCaller);
			}

			@Override
			public void failure(Object responseObject, String message) {
				ClientLog.e(LOG_TAG, "Error!" + message);
				externalCaller.failure(responseObject, message);
			}
		};

		final HttpGet getRequest = NetworkManager.createGetRequest(LoginManager.commonServer + "/api/" + "android" + "/account/refresh/" + accountID, _app.getSettingsManager().getUserAgent(_app));
		_app.getNetworkManagerInstance().runUrl(_app, handler, getRequest, "status-code", "success-account-refresh", caller);
	}

	/**
	 * Returns the live field rather than a copy, and null when nothing is tracked; the Context is
	 * used only for logging.
	 */
	public List<AccountIDBean> getRefreshingAccounts(Context caller) {
		if (_refreshingAccounts == null) {
			ClientLog.d(LOG_TAG, "getRefreshingAccounts " + caller + " asked for refreshing accounts and returning null");
		} else {
			ClientLog.d(LOG_TAG, "getRefreshingAccounts " + caller + " asked for refreshing accounts and returning " + _refreshingAccounts.size());
		}
		return _refreshingAccounts;
	}

	/**
	 * Unlike refresh, a failed refresh-all is only logged and no observers are notified;
	 * exceptions thrown synchronously by apiManager.refreshAll are caught and logged as well.
	 */
	public void refreshAll(final Handler handler) {
		ClientLog.d(LOG_TAG, "refreshAll started");

		final APIManager apiManager = _app.getAPIManagerInstance();

		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object responseObject) {
				callWhosRefreshing(handler);
			}

			@Override
			public void failure(Object responseObject, String message) {
				ClientLog.e(LOG_TAG, "Error! " + message);
			}
		};

		try {
			apiManager.refreshAll(_app, handler, caller);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	private void callWhosRefreshing(final Handler handler) {
		callWhosRefreshing(handler, null);
	}

	/**
	 * Builds one callback instance and starts the first whosRefreshing call; that instance
	 * re-issues itself while accounts remain, so its state carries across every poll of this loop.
	 * externalCaller may be null, as it is for login and refresh-all polls.
	 */
	private void callWhosRefreshing(final Handler handler, final ServiceCallerWithAccountID externalCaller) {

		ClientLog.e(LOG_TAG, "callWhosRefreshing started");

		final APIManager apiManager = _app.getAPIManagerInstance();

		ServiceCaller caller = new ServiceCaller() {

			// Set once externalCaller has been handed to the isRunning check or has been failed,
			// so that later polls of this loop skip it.
			private boolean externalCallerDone = false;

			@Override
			public void success(Object responseObject) {

				ClientLog.d(LOG_TAG, "whosRefreshing data is: " + responseObject);

				final String data = (String) responseObject;

				List<String> result = getRefreshingAccounts(data);

				try {
					if (externalCaller != null && !externalCallerDone) {
						ClientLog.d(LOG_TAG, "externalCaller != null");
						try {
							processResultForAccountIdCaller(data, result, externalCaller, handler);
							// Done once the account is missing from the filtered list, because
							// processResultForAccountIdCaller has then issued the isRunning
							// request that reports the final outcome.
							externalCallerDone = result == null || !result.contains(externalCaller.getAccountIDFromCaller());
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error!", e);
							e.printStackTrace();
						}
					}

					processResult(result);

				} catch (Exception e) {
					ClientLog.e(LOG_TAG, "Error!", e);
					// A processing error drops every tracked account and notifies, but the check
					// below still keeps polling if result is non-empty.
					clearListAndNotify();
				}

				// keep polling while accounts are still refreshing
				if (result != null && result.size() > 0) {
					// Passing this reuses the same callback object, so externalCallerDone is kept
					// between polls.
					apiManager.whosRefreshing(_app, handler, this);
				} else {
					ClientLog.d(LOG_TAG, "result is null/0");
					// The loop ends here, and observers are still notified so they see the final
					// state.
					notifyChanges();
				}
			}

			@Override
			public void failure(Object responseObject, String message) {
				ClientLog.e(LOG_TAG, "Who's refreshing is failed. " + message);
				if (externalCaller != null && !externalCallerDone) {
					externalCallerDone = true;
					externalCaller.failure(responseObject, message);
				}
				// A failed poll ends the loop: tracked accounts are cleared and observers
				// notified.
				clearListAndNotify();
			}
		};

		ClientLog.d(LOG_TAG, "calling who's refreshing");
		apiManager.whosRefreshing(_app, handler, caller);
	}

	@SuppressWarnings("unused")
	private void sleep(long time) {
		ClientLog.d(LOG_TAG, "sleepin");
		try {
			TimeUnit.MILLISECONDS.sleep(time);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Parses account-id elements under accounts-ids. When accounts are already tracked, it keeps
	 * only IDs that are tracked and not expired, so an ID listed for the first time is dropped in
	 * that case. Example: with a tracked for 30 s and b for 5 min, a server answer of a, b, c
	 * gives [a]. With nothing tracked, the parsed list passes through unchanged, and a null parse
	 * result is returned as is.
	 */
	private List<String> getRefreshingAccounts(final String data) {
		List<String> result = PlainXmlParser.getListOfElements(data, "accounts-ids", "account-id");
		if (result == null) {
			ClientLog.d(LOG_TAG, "no more accounts are refreshing");
		} else {
			if (_refreshingAccounts != null && _refreshingAccounts.size() > 0) {
				List<String> filteredResult = new ArrayList<String>();
				for (String resultAccountID : result) {
					for (AccountIDBean existsAccountBean : _refreshingAccounts) {
						if (existsAccountBean.getAccountId().equals(resultAccountID)) {
							if (!isExpiredBean(existsAccountBean)) {
								filteredResult.add(resultAccountID);
							}
						}
					}
				}

				result = filteredResult;
			}
		}

		return result;
	}

	private boolean isExpiredBean(AccountIDBean bean) {
		boolean answer = false;

		long now = Calendar.getInstance().getTimeInMillis();
		long beanStart = bean.getRefreshStart();

		// Example: a refreshStart 250,000 ms before now gives 250,000 > 240,000, so the bean is
		// expired; exactly 240,000 is not expired.
		answer = now - beanStart > FOUR_MINUTES;

		if (answer) {
			ClientLog.d(LOG_TAG, "marking account " + bean.getAccountId() + " as expired with refresh start of " + beanStart);
		} else {
			ClientLog.d(LOG_TAG, "account " + bean.getAccountId() + " is still valid with refresh start of " + beanStart);
		}

		return answer;
	}

	private void clearListAndNotify() {
		_refreshingAccounts = null;
		notifyChanges();
	}

	/**
	 * If the caller's account is absent from the filtered list, or the list is null, this queries
	 * the isRunning endpoint for that account and forwards the answer to externalCaller. Either
	 * way, the account is then made sure to be tracked.
	 */
	private void processResultForAccountIdCaller(final String data, final List<String> result, final ServiceCallerWithAccountID externalCaller, final Handler handler) {
		ClientLog.d(LOG_TAG, "processResultForAccountIdCaller started");
		if (result == null || !result.contains(externalCaller.getAccountIDFromCaller())) {
			ClientLog.d(LOG_TAG, "result is null or doesn't contains the account id. successing the caller");
			ServiceCaller runningCaller = new ServiceCaller() {

				@Override
				public void success(Object params) {
					ClientLog.d(LOG_TAG, "IsRunning Single finsihed running. success the result");
					externalCaller.success(params);
				}

				@Override
				public void failure(Object params, String message) {
					ClientLog.e(LOG_TAG, "Error! " + message);
					externalCaller.failure(params, message);
				}
			};

			final HttpGet isRequest = NetworkManager.createGetRequest(LoginManager.commonServer + "/api/" + "android" + "/account/isRunning/" + externalCaller.getAccountIDFromCaller(), _app.getSettingsManager().getUserAgent(_app));
			_app.getNetworkManagerInstance().runUrl(_app, handler, isRequest, 0L, "running-status", null, runningCaller);
		}

		if (_refreshingAccounts == null) {
			_refreshingAccounts = new ArrayList<AccountIDBean>();
		}

		// contains matches by account ID only, so an already tracked account keeps its original
		// refreshStart and no notification is sent.
		AccountIDBean currBean = new AccountIDBean(externalCaller.getAccountIDFromCaller());
		if (!_refreshingAccounts.contains(currBean)) {
			ClientLog.d(LOG_TAG, "adding " + currBean.getAccountId());
			_refreshingAccounts.add(currBean);
			notifyChanges();
		}
	}

	/**
	 * Does nothing when both lists are null, and returns early without notifying when the new list
	 * matches the tracked one. Otherwise it may first run an update on getUpdateUri, then
	 * notifies, then rebuilds the tracked list from result.
	 */
	private void processResult(List<String> result) {
		ClientLog.d(LOG_TAG, "processResult started");
		if (result == null && _refreshingAccounts == null) {
			ClientLog.d(LOG_TAG, "both lists are null, no refreshing accounts");
		} else {
			if (result != null) {
				ClientLog.d(LOG_TAG, "new list size is " + result.size());
				if (areEqualList(result)) {
					ClientLog.d(LOG_TAG, "both lists are equal, no new refreshing accounts");
					return;
				}
			}

			if (isNeedToUpdate(result)) {
				ClientLog.e(LOG_TAG, "update is needed - invoking");
				_app.getContentResolver().update(getUpdateUri(), null, null, null);
			} else {
				ClientLog.d(LOG_TAG, "no need to update db");
			}

			notifyChanges();
			updateAccountsList(result);
		}
	}

	/**
	 * The lists are equal when both are null, or when the sizes match and every tracked ID appears
	 * in newList. Example: tracked [a, b] and new [b, a] are equal; new [a, a] is not, because b
	 * is missing.
	 */
	private boolean areEqualList(List<String> newList) {
		boolean answer = true;
		if (newList == null && _refreshingAccounts == null) {
			answer = true;
		} else if (newList == null && _refreshingAccounts != null) {
			answer = false;
		} else if (newList != null && _refreshingAccounts == null) {
			answer = false;
		} else {
			if (newList.size() == _refreshingAccounts.size()) {
				for (AccountIDBean accountBean : _refreshingAccounts) {
					if (!newList.contains(accountBean.getAccountId())) {
						answer = false;
						break;
					}
				}
			} else {
				answer = false;
			}
		}

		return answer;
	}

	/**
	 * Removes tracked beans that are missing from result or are older than FOUR_MINUTES. Then, for
	 * each ID in result not yet tracked, adds a bean stamped with the current time; a null result
	 * resets the list to null.
	 */
	private void updateAccountsList(List<String> result) {
		if (result != null) {

			long milliNow = Calendar.getInstance().getTimeInMillis();
			if (_refreshingAccounts == null) {
				_refreshingAccounts =  new ArrayList<AccountIDBean>();
			}

			ClientLog.d(LOG_TAG, "looking for finished accounts");
			List<AccountIDBean> accountsFinished = new ArrayList<AccountIDBean>();
			for (AccountIDBean currentAccountBean : _refreshingAccounts) {
				if (!result.contains(currentAccountBean.getAccountId())) {
					accountsFinished.add(currentAccountBean);
				}

				if (milliNow - currentAccountBean.getRefreshStart() > FOUR_MINUTES) {
					accountsFinished.add(currentAccountBean);
				}
			}
			ClientLog.d(LOG_TAG, "found " + accountsFinished.size() + " accounts finished");
			for (AccountIDBean accountIDBean : accountsFinished) {
				_refreshingAccounts.remove(accountIDBean);
			}

			for (String newAccountID : result) {
				AccountIDBean newBean = new AccountIDBean(newAccountID);
				// Beans already present keep their earlier refreshStart, so the age check measures
				// time since the account was first seen.
				if (!_refreshingAccounts.contains(newBean)) {
					newBean.setRefreshStart(milliNow);
					_refreshingAccounts.add(newBean);
				}
			}

			ClientLog.d(LOG_TAG, "we now have " + _refreshingAccounts.size() + " refreshing accounts");

		} else {
			ClientLog.d(LOG_TAG, "result is null, reseting the refreshing bean list");
			_refreshingAccounts = null;
		}
	}

	/**
	 * Returns true only when accounts are tracked and newList is null or lacks at least one of
	 * them. Example: tracked [a, b] with new [b] gives true; new [a, b, c] gives false.
	 */
	private boolean isNeedToUpdate(List<String> newList) {
		boolean answer = false;
		if (_refreshingAccounts != null && _refreshingAccounts.size() != 0) {
			if (newList == null) {
				ClientLog.d(LOG_TAG, "existing account are finished running - need to update all");
				answer = true;
			} else {
				boolean allAccountsAreStillRefreshing = true;
				for (AccountIDBean existAccountBean : _refreshingAccounts) {
					if (!newList.contains(existAccountBean.getAccountId())) {
						allAccountsAreStillRefreshing = false;
						break;
					}
				}

				if (allAccountsAreStillRefreshing) {
					ClientLog.d(LOG_TAG, "both list are identical. all accounts are still refreshing. no update yet...");
					answer = false;
				} else {
					ClientLog.d(LOG_TAG, "found at least one account that have finished running. update all");
					answer = true;
				}
			}
		} else {
			ClientLog.d(LOG_TAG, "no account have finished is running. no need to update");
		}

		return answer;
	}

	private void notifyChanges() {
		ClientLog.d(LOG_TAG, "notifying changes");
		_app.getContentResolver().notifyChange(getRefreshUri(), null);
	}

	/**
	 * Builds an Intent whose component is this class, adding the account ID under "accountId" only
	 * when it is non-null.
	 */
	public static Intent getCreationIntent(Context context, String accountId) {
		Intent intent = new Intent(context, RefreshManager.class);

		if (accountId != null) {
			intent.putExtra(ACCOUNT_ID_INTENT_PARAM, accountId);
		}

		return intent;
	}

	/**
	 * Pairs an account ID with the time it was first seen refreshing. Equality uses only the ID,
	 * which the list's contains and remove calls rely on, so the ID must be non-null for equals to
	 * work.
	 */
	public class AccountIDBean {
		private String accountId;
		private long refreshStart;

		public AccountIDBean(String accountId) {
			this.setAccountId(accountId);
			setRefreshStart(Calendar.getInstance().getTimeInMillis());
		}

		public void setAccountId(String accountId) {
			this.accountId = accountId;
		}

		public String getAccountId() {
			return accountId;
		}

		public void setRefreshStart(long refreshStart) {
			this.refreshStart = refreshStart;
		}

		public long getRefreshStart() {
			return refreshStart;
		}

		@Override
		public String toString() {
			return this.getAccountId();
		}

		@Override
		public boolean equals(Object o) {
			boolean answer = false;
			if (!(o instanceof AccountIDBean)) {
				answer = false;
			} else {
				AccountIDBean another = (AccountIDBean) o;
				answer = this.getAccountId().equals(another.getAccountId());
			}
			return answer;
		}
	}
}

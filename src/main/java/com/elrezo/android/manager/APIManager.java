package com.elrezo.android.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Entity;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.FeedsParserCaller;
import com.elrezo.android.data.GetProviderInfoCaller;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.android.data.ProvidersList;
import com.elrezo.android.data.ProvidersListParserCaller;
import com.elrezo.android.network.IsRunningCaller;
import com.elrezo.android.network.NetworkManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds requests for the server API and hands them to NetworkManager.runUrl together with a
 * ServiceCaller. Every URL starts from LoginManager.commonServer, which is read again each time a
 * request is built.
 */
public class APIManager
{
	private static final String LOG_TAG = "APIManager";
	
	/**
	 * Partner identifier used in the API paths
	 */
	public static final String PARTNER_ID = "android";
	
	
	/**
	 * Cache caller for HOUSEHOLD search
	 */
	public static final String USE_CACHE_PROVIDERS_HOUSEHOLD = "UseCache-Providers-HOUSEHOLD";

	/**
	 * Cache caller for COMMUNICATION search
	 */
	public static final String USE_CACHE_PROVIDERS_COMMUNICATION = "UseCache-Providers-COMMUNICATION";
	
	/**
	 * Cache caller for INSURANCE search
	 */
	public static final String USE_CACHE_PROVIDERS_INSURANCE = "UseCache-Providers-INSURANCE";
	
	/**
	 * Cache caller for CREDIT CARD search
	 */
	public static final String USE_CACHE_PROVIDERS_CREDITCARD = "UseCache-Providers-CREDITCARD";
	
	/**
	 * Cache caller for LOANS search
	 */
	public static final String USE_CACHE_PROVIDERS_LOANS = "UseCache-Providers-LOANS";
	
	
	/**
	 * Tag for HOUSEHOLD category providers search
	 */
	public static final String TAG_HOUSEHOLD = "bills-cat:HOUSEHOLD";
	
	/**
	 * Tag for COMMUNICATION category providers search
	 */
	public static final String TAG_COMMUNICATION = "bills-cat:COMMUNICATION";
	
	/**
	 * Tag for INSURANCE category providers search
	 */
	public static final String TAG_INSURANCE = "bills-cat:INSURANCE";
	
	/**
	 * Tag for CREDITCARD category providers search
	 */
	public static final String TAG_CREDITCARD = "bills-cat:CREDITCARD";
	
	/**
	 * Tag for LOANS category providers search
	 */
	public static final String TAG_LOANS = "bills-cat:LOANS";
	
	public APIManager(){

	}
	
	
	/**
	 * Ends a refresh chain by replacing the refresh result with the account's last update time.
	 * When the isRunning loop succeeds, a lastUpdateTime request is sent and its response goes to
	 * the original caller. A failure is passed straight through, so the original caller gets
	 * exactly one of the two callbacks from this step.
	 */
	public static class RefreshEndCaller extends ServiceCaller
	{
		private ServiceCaller _originalCaller; 
		private PageOnceApplication _context;
		private Handler _handler;
		private String _accountID;


		public RefreshEndCaller(ServiceCaller originalCaller, PageOnceApplication context, Handler handler, String accountID){
			_originalCaller = originalCaller;
			_context = context;
			_handler = handler;
			_accountID = accountID;

		}
		public void failure(Object data, String description){
			_originalCaller.failure(data, description);
		}

		public void success(Object data){			
			// The data from the loop is discarded. The original caller's success receives the
			// lastUpdateTime response instead.
			_context.getAPIManagerInstance().getAccountTouchTime(_context, _handler, _accountID, _originalCaller);
		}
		

	}

	public void verifyMail(final AbstractActivity context, Handler handler, ServiceCaller caller)
	{
		ClientLog.d( LOG_TAG, "verifyMail started");

		
		String requestUrl = LoginManager.commonServer + "/mobile/offer.htm?id=200";
		HttpGet get = NetworkManager.createGetRequest(requestUrl, getUserAgent(context));
		
		context.getNetworkManagerInstance().runUrl(context, handler, get, null, null, caller);
	}
	
	
	public void setChangeEmail(final AbstractActivity context, Handler handler, ServiceCaller caller, String password, String newEmail) {
		ClientLog.d(LOG_TAG, "setChangeEmail started with email=" + newEmail);

		String requestUrl = LoginManager.commonServer + "/mobile/changeUsername.htm";

		HttpPost post = NetworkManager.createPostRequest(requestUrl, getUserAgent(context));
		// The password pair is always sent. newUsername is omitted when the new email is null or
		// empty.
		String body = "oldPassword=" + encodeValue(password) + addParam("&newUsername=", newEmail);
		StringEntity entity = null;
		try {
			// Every value in the body is already URL-encoded, so the body holds only ASCII
			// characters and the entity's default charset does not change the bytes sent.
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success", caller);
	}
	
	
	
	public void setSecurityAnswer(final AbstractActivity context, Handler handler, ServiceCaller caller, String password, String question, String answer) {
		ClientLog.d(LOG_TAG, "setSecurityAnswer started");

		String requestUrl = LoginManager.commonServer + "/mobile/setSecurityAnswer.htm";

		HttpPost post = NetworkManager.createPostRequest(requestUrl, getUserAgent(context));
		String body =  "oldPassword=" + encodeValue(password) + addParam("&securityQuestion=", question) + addParam("&securityAnswer=", answer);
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success", caller);
	}
	
	
	
	public void recoverPassword(final AbstractActivity context, Handler handler, ServiceCaller caller, String username) {

		String requestUrl = LoginManager.commonServer + "/mobile/passwordRecoveryRequest.htm";
		requestUrl += "?username="+encodeValue(username);

		HttpGet get = context.getNetworkManagerInstance().createGetRequest(requestUrl, getUserAgent(context));
		context.getNetworkManagerInstance().runUrl(context, handler, get, null, null, caller);
	}
	



	/**
	 * call NetworkManager method to run /api/android/users/add at server
	 * @param context original context caller
	 * @param handler original context handler
	 * @param username user name
	 * @param password user password
	 * @param caller caller for serviceCaller
	 * @param securityQuestion 
	 */
	public void addUser(final AbstractActivity context, Handler handler,  
			String username, String password, String securityQuestion, String securityAnswer, ServiceCaller caller)
	{
		ClientLog.d( LOG_TAG, "addUser started");
		
		String requestUrl = LoginManager.commonServer + "/api/" + PARTNER_ID + "/users/add";

		HttpPost post = NetworkManager.createPostRequest(requestUrl, getUserAgent(context));
		// Username and password are always present in the body. The security question and answer
		// are left out when null or empty.
		String body =  "j_username=" + encodeValue(username) + "&j_password=" + encodeValue(password) 
		+ addParam("&securityQuestion=", securityQuestion)
		+ addParam("&securityAnswer=", securityAnswer)
		+ addParam("&inviter=", "474");
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-created", caller);
	}
	
	
	/**
	 * call NetworkManager method to run /api/android/users/add at server
	 * @param context original context caller
	 * @param handler original context handler
	 * @param username user name
	 * @param password user password
	 * @param caller caller for serviceCaller
	 * @param securityQuestion 
	 */
	public void addUser(final AbstractActivity context, Handler handler,  
			String username, String password, int countryCode, String zipCode, String securityQuestion, String securityAnswer, ServiceCaller caller)
	{
		String requestUrl = LoginManager.commonServer + "/api/" + PARTNER_ID + "/users/add";

		HttpPost post = NetworkManager.createPostRequest(requestUrl, getUserAgent(context));
		// countryCode is an int, so the country pair is always sent, 0 included. Example: 1 gives
		// "&country=1". The zip code and the security fields are dropped when empty.
		String body =  "j_username=" + encodeValue(username) + "&j_password=" + encodeValue(password) + addParam("&country=", countryCode)
		+ addParam("&zipcode=", zipCode)
		+ addParam("&securityQuestion=", securityQuestion)
		+ addParam("&securityAnswer=", securityAnswer)
		+ addParam("&inviter=", "474");
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-created", caller);
	}
	
	/**
	 * call NetworkManager method to run /api/iphone/accounts/manualBill/add at server. The parameter cannot be null (except optionalparams). Must be checked before called
	 * @param context original context caller
	 * @param handler original context handler
	 * @param billName billName
	 * @param billCategory bill category
	 * @param repeatType  manualBill Repeat Type
     * @param repeatInterval manualBill repeat interval
	 * @param amount due amount
	 * @param dueDate due date
	 * @param autoPay auto pay manualBill
	 * @param notes notes
	 * @param caller caller for serviceCaller
	 */
	public void addManualBill(final AbstractActivity context, Handler handler,  
			String billName, String billCategory, 
			String repeatType,	String repeatInterval, 
			String amount, String dueDate, boolean autoPay, String notes, ServiceCaller caller)

	{
		ClientLog.d( LOG_TAG, "addManualBill billName=" + billName + ", billCategory=" + billCategory + ", repeatType=" + repeatType + ", repeatInterval=" + repeatInterval + ", amount=" + amount + ", dueDate=" + dueDate + ", autoPay=" + autoPay + ", notes=" + notes);
		
		// The path uses the fixed segment "iphone", so changing PARTNER_ID does not affect the
		// manual bill endpoints.
		String requestUrl = LoginManager.commonServer + "/api/iphone/accounts/manualBill/add";

		HttpPost post = NetworkManager.createPostRequest(requestUrl, getUserAgent(context));
		// constantAmount is always sent as "true", and autopay always as "true" or "false". Every
		// other field is omitted when null or empty, so the server receives only the fields that
		// were filled in.
		String body =  addParam("name=", billName) 
		+ addParam("&category=", billCategory)
		+ addParam("&constantAmount=", true)
		+ addParam("&repeatType=", repeatType)
		+ addParam("&repeatInterval=", repeatInterval)
		+ addParam("&amount=", amount)
		+ addParam("&date=", dueDate)
	 	+ addParam("&autopay=", autoPay)
		+ addParam("&notes=", notes);
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		post.setEntity(entity);
		
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-created", caller);
	}
	
	/**
	 * call NetworkManager method to run /api/iphone/accounts/manualBill/edit/ at server. The parameter cannot be null (except optionalparams). Must be checked before called
	 * @param context original context caller
	 * @param handler original context handler
	 * @param billName billName
	 * @param billCategory bill category
	 * @param amount due amount
	 * @param dueDate due date
	 * @param autoPay autoPay manualBill
	 * @param notes notes
	 * @param accountID account id
	 * @param caller caller for serviceCaller
	 */
	public void editManualBill(final AbstractActivity context, Handler handler,  
			String billName, String billCategory, 
			String repeatType,	String repeatInterval, 
			String amount, String dueDate, boolean autoPay, String notes, 
			String accountID, ServiceCaller caller)


	{
		ClientLog.e(LOG_TAG, "editManualBill billName=" + billName + ", billCategory=" + billCategory + ", repeatType=" + repeatType + ", repeatInterval=" + repeatInterval + ", amount=" + amount + ", dueDate=" + dueDate + ", autoPay=" + autoPay + ", notes=" + notes);
		
		// accountID is appended without encoding, so it must already be valid in a URL path. The
		// same holds for every path-built ID in this class.
		String requestUrl = LoginManager.commonServer + "/api/iphone/accounts/manualBill/edit/" + accountID;

		HttpPost post = NetworkManager.createPostRequest(requestUrl, getUserAgent(context));
		
		String body =  
			addParam("name=", billName) 
			+ addParam("&category=", billCategory)
			+ addParam("&constantAmount=", true)
			+ addParam("&repeatType=", repeatType)
			+ addParam("&repeatInterval=", repeatInterval)
			+ addParam("&amount=", amount) 
			+ addParam("&date=", dueDate) 
			+ addParam("&autopay=", autoPay) 
			+ addParam("&notes=", notes);
		
		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		post.setEntity(entity);

		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-update", caller);
	}

	/**
	 * call NetworkManager method to run /api/iphone/accounts/manualBill/pay/ at server. The parameter cannot be null (except optionalparams). Must be checked before called
	 * @param context original context caller
	 * @param handler original context handler
	 * @param amount paid amount
	 * @param dueDate date of payment
	 * @param notes notes
	 * @param accountID account id
	 * @param nextPayment next amount
	 * @param nextDate date of next payment
	 * @param caller caller for serviceCaller
	 */
	public void payManualBill(final AbstractActivity context, Handler handler,  
			String amount, String dueDate, String notes, 
			String accountID, 
			String nextPayment, String nextDate,
			ServiceCaller caller)


	{
		ClientLog.d(LOG_TAG, "payManualBill amount=" + amount + ", dueDate=" + dueDate + ", notes=" + notes);
		
		String requestUrl = LoginManager.commonServer + "/api/iphone/accounts/manualBill/pay/" + accountID;

		HttpPost post = NetworkManager.createPostRequest(requestUrl, getUserAgent(context));
		
		String body =  
			addParam("amount=", amount) 
			+ addParam("&date=", dueDate) 
			+ addParam("&next_amount=", nextPayment)
			+ addParam("&next_date=", nextDate)
			+ "&notes=" + encodeValue(notes);
			
		ClientLog.d(LOG_TAG, "postMethod=" + post.getRequestLine() + " requestBody is " + body );

		
		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		post.setEntity(entity);

		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-created", caller);
	}

	/**
	 * call NetworkManager method to run /api/android/accounts/delete/ at server.
	 * @param context original context caller
	 * @param handler original context handler
	 * @param accountID ID of account to be deleted
	 * @param caller caller for serviceCaller
	 */
	public void deleteAccount(final AbstractActivity context, Handler handler, String accountID, ServiceCaller caller)
	{
		String requestUrl = LoginManager.commonServer + "/api/" + PARTNER_ID + "/accounts/delete/" + accountID;
		// The delete is issued as a GET request. The ID goes unencoded in the path and must
		// already be valid there.
		HttpGet get = NetworkManager.createGetRequest(requestUrl, getUserAgent(context));
		context.getNetworkManagerInstance().runUrl(context, handler, get, "status-code", "success-deleted", caller);
	}
	
	/**
	 * call NetworkManager method to delete a itinirary
	 * @param context original context caller
	 * @param handler original context handler
	 * @param itineraryID ID of deleted itinerary
	 * @param caller caller for serviceCaller
	 */
	public void deleteItinerary(final AbstractActivity context, Handler handler, String itineraryID, ServiceCaller caller)
	{
		String requestUrl = LoginManager.commonServer + "/mobile/triptracker/deleteItinerary.htm";
		// The ID is sent as the accountID query parameter without encoding. The response is
		// checked against "status" and "OK" rather than status-code.
		requestUrl += "?accountID="+itineraryID;

		HttpGet get = NetworkManager.createGetRequest(requestUrl, getUserAgent(context));
		
		context.getNetworkManagerInstance().runUrl(context, handler, get, "status", "OK", caller);
	}
	

	/**
	 * call NetworkManager method to run /mobile/getFeedsXml.htm at server
	 * @param context original context
	 * @param handler original handler
	 * @param caller caller for serviceCaller
	 */
	public void getNotifications(Context context, Handler handler, ServiceCaller caller)
	{
		String requestUrl = LoginManager.commonServer + "/mobile/getFeedsXml.htm";
		
		
		HttpGet get = NetworkManager.createGetRequest(requestUrl, getUserAgent(context));
			
		JobRunnerService jobRunner = getMyApp(context).getJobRunnerService();
		NetworkManager networkManager = getMyApp(context).getNetworkManagerInstance();
		// The feed response passes through FeedsParserCaller on the job runner before the caller
		// sees it.
		ServiceCaller realCaller = new FeedsParserCaller(jobRunner, handler, caller);
		networkManager.runUrl(context, handler, get, null, null, realCaller);
	}


	/**
	 * Java picks this overload at compile time whenever the argument's static type is Activity. It
	 * returns the same application as the Context overload below, but without the type check.
	 */
	private PageOnceApplication getMyApp(Activity context)
	{
		return (PageOnceApplication)context.getApplication();
	}

	/**
	 * This operation allows requests a data refresh operation on one of the accounts of the current user. Using the
	 * returned ID, and using the method 'account/isRunning', the partner may subsequently receive updates regarding the
	 * progress of the requested refresh.
	 * @param context
	 * @param handler
	 * @param accountID - account ID
	 * @param isCallerAlive - should return false when the operation is canceled using account/isRunning. Should return
	 *            true otherwise
	 */
	public void refreshAccount(final PageOnceApplication context, final Handler handler, final String accountID,  final Entity isCallerAlive, final ServiceCaller caller)
	{
		String requestUrl = LoginManager.commonServer + "/api/" + PARTNER_ID + "/account/refresh/" + accountID;
		HttpGet get = NetworkManager.createGetRequest(requestUrl, getUserAgent(context));
		
		// Order of the chain: the refresh request runs first. Only when it succeeds does isRunning
		// polling start, wrapped in RefreshEndCaller, which then fetches the touch time. A failed
		// refresh request goes to the caller without any polling.
		ServiceCaller realCaller = new ServiceCaller()
		{

			@Override
			public void success(Object data) {
				ServiceCaller innerCaller = new RefreshEndCaller(caller, context, handler, accountID);
				isRunningLoop(context, handler, accountID, isCallerAlive, innerCaller);			
			}

			@Override
			public void failure(Object data, String description) {
				caller.failure(data, description);
			}

		};

		context.getNetworkManagerInstance().runUrl(context, handler, get, "status-code", "success-account-refresh",  realCaller);

	}


	/**
	 * This operation allows requests a data refresh operation on one of the accounts of the current user. Using the
	 * returned ID, and using the method 'account/isRunning', the partner may subsequently receive updates regarding the
	 * progress of the requested refresh.
	 * @param context
	 * @param handler
	 * @param accountID - account ID
	 * @param isCallerAlive - should return false when the operation is canceled using account/isRunning. Should return
	 *            true otherwise
	 */
	public void refreshAccount(final AbstractActivity context, final Handler handler, final String accountID,  final Entity isCallerAlive, final ServiceCaller caller)
	{
		String requestUrl = LoginManager.commonServer + "/api/" + PARTNER_ID + "/account/refresh/" + accountID;
		HttpGet get = NetworkManager.createGetRequest(requestUrl, getUserAgent(context));
	
		ServiceCaller realCaller = new ServiceCaller()
		{

			@Override
			public void success(Object data) {
				// This overload hands the application, not the activity, to the polling loop and
				// to RefreshEndCaller. Continuing or stopping after the activity is gone therefore
				// depends only on isCallerAlive.
				ServiceCaller innerCaller = new RefreshEndCaller(caller, (PageOnceApplication) context.getApplication(), handler, accountID);
				isRunningLoop((PageOnceApplication) context.getApplication(), handler, accountID, isCallerAlive, innerCaller);			
			}

			@Override
			public void failure(Object data, String description) {
				caller.failure(data, description);
			}
			
		};

		context.getNetworkManagerInstance().runUrl(context, handler, get, "status-code", "success-account-refresh",  realCaller);
		
	}

	/**
	 * refresh all user's accounts
	 * @param context original context caller
	 * @param handler original context handler
	 * @param caller caller for serviceCaller
	 * */
	public void refreshAll(Context context, Handler handler, ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG, "refreshAll started");
		String requestUrl = LoginManager.commonServer + "/api/" + PARTNER_ID + "/user/accounts/refresh/";
		HttpGet get = NetworkManager.createGetRequest(requestUrl, getUserAgent(context));
		
		NetworkManager networkManager = getMyApp(context).getNetworkManagerInstance();
		// The caller is passed through unwrapped. Unlike refreshAccount, no isRunning polling or
		// touch-time request follows.
		ServiceCaller realCaller = caller;
		networkManager.runUrl(context, handler, get, "status-code", "success-account-refresh",  realCaller);
	}

	/**
	 * This operation checks which of the current user accounts are currently running.
	 * @param context original context caller
	 * @param handler original context handler
	 * @param caller caller for serviceCaller
	 */

	public void whosRefreshing(Context context, Handler handler, ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG, "whosRefreshing started");

		// Any exception while building or starting the request is logged and swallowed, for
		// example a context that getMyApp rejects. In that case the caller gets no callback at
		// all.
		try
		{
			String requestUrl = LoginManager.commonServer + "/api/" + PARTNER_ID + "/user/accounts/isRunning/";
			HttpGet get = NetworkManager.createGetRequest(requestUrl, getUserAgent(context));
			NetworkManager networkManager = getMyApp(context).getNetworkManagerInstance();
			ServiceCaller realCaller = caller;
			// Unlike the other requests here, this one passes 3000 as the sleep time to runUrl.
			networkManager.runUrl(context, handler, get, 3000L, "status-code", "status-ok",  realCaller);

		}
		catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	/**
	 * Called for every request, so each public method here needs a context that getMyApp accepts.
	 * With any other context, building the request fails with IllegalArgumentException.
	 */
	protected String getUserAgent(Context context) {
		PageOnceApplication app = getMyApp(context);
		return app.getSettingsManager().getUserAgent(context);
	}
	
	
	/**
	 * This operation allows retrieving the completion time of the last update process of one of the accounts 
	 * of the current user
	 * @param context
	 * @param handler
	 * @param accountID - account ID
	 * @param caller caller for serviceCaller
	 */
	public void getAccountTouchTime(final PageOnceApplication context, final Handler handler, final String accountID, ServiceCaller caller) {
		
		// The response is matched on "status-description" with no expected value, unlike the
		// status-code checks elsewhere.
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/account/lastUpdateTime/" + accountID;
		HttpGet get = NetworkManager.createGetRequest(url, getUserAgent(context));
		context.getNetworkManagerInstance().runUrl(context, handler, get, "status-description", null, caller);
		
	}
	
	
	/**
	 * Liveness flag for isRunningLoop. It starts active, and kill() is one-way: nothing sets it
	 * back to true. After kill(), the loop stops the next time it checks, and no further isRunning
	 * request is sent.
	 */
	public static class OperationAliveEntity implements Entity {

		private boolean _isActive = true;
		
		@Override
		public boolean isActive() {
			return _isActive;
		}
		
		public void kill(){
			_isActive = false;
		}
		
	}
	
	
	/**
	 * This operation checks the status of a data refresh operation as initiated by the 'account/refresh' method. This
	 * operation loops until the data refresh operation has finished.
	 * @param context
	 * @param handler
	 * @param accountID - account ID
	 * @param isCallerAlive - will return true until the loop should cease.
	 *            Should be used when the calling activity is destroyed
	 * @param caller - caller wrapped by the IsRunningCaller that decides if another request should be sent
	 */
	public void isRunningLoop(final PageOnceApplication context, final Handler handler, final String accountID, final Entity isCallerAlive, final ServiceCaller caller)
	{
		ClientLog.d(LOG_TAG, "isRunningLoop started");

		IsRunningCaller isRunningCaller = new IsRunningCaller(context, handler, accountID, isCallerAlive, caller);		
		// The first isRunning request is issued with a sleep time of 0. The IsRunningCaller gets
		// the same context, handler, account and liveness entity so it can drive the next round.
		isRunningLoop(context, handler, accountID, isCallerAlive, isRunningCaller, 0);
	}
	
	

	/**
	 * This operation checks the status of a data refresh operation as initiated by the 'account/refresh' method. This
	 * operation loops until the data refresh operation has finished.
	 * @param context
	 * @param handler
	 * @param accountID - account ID
	 * @param isCallerAlive - will return true until <b>isRunningCaller</b> doesn't decide that the loop should cease.
	 * Should be used when the calling activity is destroyed
	 */
	public void isRunningLoop(final PageOnceApplication context, final Handler handler, final String accountID, 
			final Entity isCallerAlive, 
			final IsRunningCaller isRunningCaller, long sleepTime)
	{
		ClientLog.d(LOG_TAG, "isRunningLoop started for id " + accountID);
		
		// When the entity is no longer active, no request is sent and isRunningCaller gets no
		// callback. The refresh chain stops here without any success or failure reaching the
		// original caller.
		if (isCallerAlive.isActive()) {
			
			String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/account/isRunning/" + accountID;
			
			HttpGet get = NetworkManager.createGetRequest(url, getUserAgent(context));
			// Each poll asks for "running-status" with no expected value, so the IsRunningCaller
			// decides from the returned data whether another poll is needed.
			context.getNetworkManagerInstance().runUrl(context, handler, get, sleepTime, "running-status", null,  isRunningCaller);
			
		}
	}

	
	
	



	/**
	 * This operation executes BillPos search seeding the results according to a category.
	 * The result would be a list of all relevant providers for this category (as described above).
	 * @param context
	 * @param handler
	 * @param category
	 * @param maxResults
	 * @param caller - [wrapped param] caller given to NetworkManager
	 */
	public void searchProvidersByCategory(final AbstractActivity context, final Handler handler, String category, final String pattern, 
			String useCacheAndScreenName, 
			int maxResults, ServiceCaller caller){
	
		// UseCache-Providers-* caller names result in quick results 
		// because we do not use the BE search, but instead use a hard-coded list
		boolean useCache = false;
		if (useCacheAndScreenName != null) {
			// Only a screen status of 1 selects the built-in list. Any other status, or a null
			// screen name, sends the search to the server.
			int screenStatus =LimitationsManager.getScreenStatus(useCacheAndScreenName);
			if (1 == screenStatus)
				useCache = true;
		
			else
				useCache = false;
		}
		if (useCache) {
			// If the name has no entry in the map, get returns null and caller.success receives
			// null. The same ProvidersList instance is handed to every caller, so a caller that
			// changes it changes every later cached result for that category.
			ProvidersList providersList = (ProvidersList) _hardCodedResultsMap.get(useCacheAndScreenName);
			// On this path success is called directly on the current thread, before this method
			// returns. The server path reports later, through the handler passed to runUrl.
			caller.success(providersList);

		} else {
			String requestUrl = LoginManager.commonServer + "/api/" + PARTNER_ID + "/providers/search";
			HttpPost post = NetworkManager.createPostRequest(requestUrl, getUserAgent(context));
			String body =  "maxResults=" + maxResults;
			// An empty or null category, or pattern, is left out of the body, and the pattern is
			// sent under the name "tag". Example: maxResults 20 with pattern "bills-cat:HOUSEHOLD"
			// gives "maxResults=20&tag=bills-cat%3AHOUSEHOLD".
			if (category != null && !"".equals(category))
				body += "&category=" + encodeValue(category);
			
			if (pattern != null && !"".equals(pattern))
				body += "&tag=" + encodeValue(pattern);
	
			StringEntity entity = null;
			try {
				entity = new StringEntity(body);
			} catch (UnsupportedEncodingException e) {
				//this can never happen
			}
			post.setEntity(entity);
			
			ServiceCaller realCaller = new ProvidersListParserCaller(context.getJobRunnerService(), handler, caller);
			context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "status-ok", realCaller);
		}
	}
	
	
	
	/**
	 * This operation execute BillPos search, according to the keyword and partner ID of the user. The result would be a
	 * list of relevant providers, in a descending order of relevancy.
	 * @param context
	 * @param handler
	 * @param pattern
	 * @param category
	 * @param maxResults
	 * @param caller - [wrapped param] caller given to NetworkManager
	 */
	public void searchProviders(AbstractActivity context, final Handler handler, String pattern, String category,
			int maxResults, ServiceCaller caller)
	{

		String requestUrl = LoginManager.commonServer + "/api/" + PARTNER_ID + "/providers/search";
		HttpPost post = NetworkManager.createPostRequest(requestUrl, getUserAgent(context));
		// The category pair is always sent, with an empty value when none is given. Pattern goes
		// through encodeValue, so a null pattern is sent as "null". Example:
		// "pattern=gas&maxResults=10&category=".
		category = (category == null) ? "" : category;
		String body =  "pattern=" + encodeValue(pattern) + "&maxResults=" + maxResults + "&category=" + encodeValue(category);

		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		ServiceCaller realCaller = new ProvidersListParserCaller(context.getJobRunnerService(), handler, caller);
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "status-ok", realCaller);

	}

	
	/**
	 * This operation retrieves the credentials information for a given swift partner and a given provider. The
	 * information retrieved specifies the how credential options are passed to the server, and than they are send and
	 * displayed.
	 * @param context
	 * @param handler
	 * @param accountID - If passed, provider login form will be edit login form. If null, it will be add account form
	 * @param providerID - either provider_id (if account is not specified) or account_id (if account is specified)
	 * @param caller - [wrapped param] caller given to NetworkManager
	 */
	public void getProviderCredentialsInfo(AbstractActivity context, final Handler handler, final String accountID, final int providerID,
			final ServiceCaller caller)
	{
		// With no account, providerID selects the provider endpoint. With an account, only
		// accountID goes into the URL, and providerID is used only by GetProviderInfoCaller.
		String url; 
		if(accountID == null) 
			url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/provider/" + providerID;
		else 
			url = LoginManager.commonServer + "/mobile/getEditAccountDetailsXml.htm" + "?accountID=" + accountID;

		HttpGet get = NetworkManager.createGetRequest(url, getUserAgent(context));
		
		ServiceCaller realCaller = new GetProviderInfoCaller(handler, providerID, caller);
		// This overload passes no expected status pair to runUrl, while the single-ID overload
		// below expects status-code "status-ok".
		context.getNetworkManagerInstance().runUrl(context, handler, get, null, null, realCaller);
	}

	/**
	 * This operation retrieves the credentials information for a given swift partner and a given provider. The
	 * information retrieved specifies the how credential options are passed to the server, and than they are send and
	 * displayed.
	 * @param context
	 * @param handler
	 * @param providerID
	 * @param caller - [wrapped param] caller given to NetworkManager
	 */
	public void getProviderCredentialsInfo(AbstractActivity context, final Handler handler, final int providerID, final ServiceCaller caller)
	{
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/provider/" + providerID;
		
		HttpGet get = context.getNetworkManagerInstance().createGetRequest(url , getUserAgent(context));
		
		ServiceCaller realCaller = new GetProviderInfoCaller(handler, providerID, caller);
		context.getNetworkManagerInstance().runUrl(context, handler, get, "status-code", "status-ok", realCaller);

	}

	/**
	 * This operation adds an account to the current user. Adding an account causes either added or an update of an
	 * account for any given customer.
	 * @param context
	 * @param handler
	 * @param providerID
	 * @param username
	 * @param password
	 * @param input1
	 * @param input2
	 * @param description
	 * @param caller - [wrapped param] caller given to NetworkManager
	 */
	public void addAccountAndRefresh(AbstractActivity context, final Handler handler, int providerID, String username, String password, String input1,
			String input2, String description, ServiceCaller caller)
	{

		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/accounts/addAndRefresh";
		doAddAccount(context, handler, providerID, username, password, input1, input2, description, caller, url);
	}

	
	/**
	 * This operation adds an account to the current user. Adding an account causes either added or an update of an
	 * account for any given customer.
	 * @param context
	 * @param handler
	 * @param providerID
	 * @param username
	 * @param password
	 * @param input1
	 * @param input2
	 * @param description
	 * @param caller - [wrapped param] caller given to NetworkManager
	 */
	public void addAccount(AbstractActivity context, final Handler handler, int providerID, String username, String password, String input1,
			String input2, String description, ServiceCaller caller)
	{
		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/accounts/add";
		doAddAccount(context, handler, providerID, username, password, input1, input2, description, caller, url);
		
	}
	
	
	private void doAddAccount(AbstractActivity context, final Handler handler, int providerID, String username,
			String password, String input1, String input2, String description, ServiceCaller caller, String url) {
		
		HttpPost post = NetworkManager.createPostRequest(url, getUserAgent(context));
		
		// Username and password are always sent, even when empty. The optional inputs and the
		// description are dropped when empty, and provider_id, an int, is always present.
		String body =  "a_username=" + encodeValue(username) + "&a_password=" + encodeValue(password) + 
			addParam("&a_input_1=", input1) + addParam("&a_input_2=", input2) + 
			addParam("&a_description=", description) + addParam("&provider_id=", providerID);

		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
			// the body holds the account credentials, so only the provider is logged
			ClientLog.d( LOG_TAG, "addAccount. provider_id: ("  + providerID  + ")" );

		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-created", caller);
	}

	/**
	 * This operation updates an existing account that exists under the current user.
	 * @param context
	 * @param handler
	 * @param isUpdateCredentials- If true, the account credentials will be update. If false, only the account
	 *            description will be update, with no refresh.
	 * @param providerID
	 * @param username
	 * @param password
	 * @param input1
	 * @param input2
	 * @param description
	 * @param caller - [wrapped param] caller given to NetworkManager
	 */
	public void editAccount(AbstractActivity context, final Handler handler, final String accountID, boolean isUpdateCredentials, int providerID, String username,
			String password, String input1, String input2, String description, ServiceCaller caller)
	{

		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/account/edit/" + accountID;
		HttpPost post = NetworkManager.createPostRequest(url, getUserAgent(context));
		
		// isUpdateCredentials is always sent, as "true" or "false", because a boolean never takes
		// the empty branch of addParam.
		String body =  "a_username=" + encodeValue(username) + "&a_password=" + encodeValue(password) + 
		addParam("&a_input_1=", input1) + addParam("&a_input_2=", input2) + 
		addParam("&a_description=", description) + addParam("&provider_id=", providerID) + 
		addParam("&isUpdateCredentials=", isUpdateCredentials);

		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-update", caller);
	}

	/**
	 * This operation updates the security answers of an existing account that exists under the current user. In order
	 * to know what to update, extra account information can be found in getAllUserAccounts() call
	 * @param context
	 * @param handler
	 * @param account ID
	 * @param answer
	 * @param caller - [wrapped param] caller given to NetworkManager
	 */
	public void answerSecurityQuestions(AbstractActivity context, final Handler handler, final String accountID, String answer, ServiceCaller caller)
	{

		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/account/set/securityQuestion/" + accountID;

		HttpPost post = NetworkManager.createPostRequest(url, getUserAgent(context));
		// The whole answer XML is sent as one URL-encoded value.
		String body =  "sq_answer_xml=" + encodeValue(answer);

		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-update", caller);
	}
	/**
	 * This operation updates the account classifications of new manualBill of bills. The value sent will be the list proposed to the user during the "add bill" process. In order to know
	 * what to update, extra account information can be found in getAllUserAccounts() call
	 * @param context
	 * @param handler
	 * @param account ID
	 * @param answer classifications
	 * @param caller - [wrapped param] caller given to NetworkManager
	 */
	public void answerClassificationQuestions(AbstractActivity context, final Handler handler, final String accountID, String answer, ServiceCaller caller)
	{

		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/account/set/classification/" + accountID;

		HttpPost post = NetworkManager.createPostRequest(url, getUserAgent(context));
		String body =  "classificationsXml=" + encodeValue(answer);

		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-update", caller);
	}
	
	
	/**
	 * This operation informs the server about a new provider needed by our users.
	 * @param context
	 * @param handler
	 * @param providerName
	 * @param providerUrl
	 * @param loginUsername
	 * @param loginPassword
	 * @param wantedInformation
	 */
	public void requestNewProvider(AbstractActivity context, final Handler handler, String providerName, String providerUrl, String loginUsername,
			String loginPassword, String wantedInformation)
	{

		String url = LoginManager.commonServer + "/api/" + PARTNER_ID + "/provider/request";

		HttpPost post = NetworkManager.createPostRequest(url, getUserAgent(context));
		// Every field goes through encodeValue and is always present, and notes is always sent
		// empty.
		String body =  "providerName=" + encodeValue(providerName) + "&providerURL=" + encodeValue(providerUrl) + 
				"&loginUsername=" + encodeValue(loginUsername) + "&loginPassword=" + encodeValue(loginPassword) + 
				"&wantedInformation=" + encodeValue(wantedInformation) + "&notes=";

		StringEntity entity = null;
		try {
			entity = new StringEntity(body);
		} catch (UnsupportedEncodingException e) {
			//this can never happen
		}
		post.setEntity(entity);
		
		// the response of this request is ignored
		ServiceCaller realCaller = new ServiceCaller()
		{

			@Override
			public void failure(Object data, String description)
			{
			}

			@Override
			public void success(Object data)
			{
			}
		};
		// The expected status pair has no visible effect, because the no-op caller above drops
		// both outcomes.
		context.getNetworkManagerInstance().runUrl(context, handler, post, "status-code", "success-update", realCaller);
	}

	/**
	 * Takes a ready-made user agent instead of a Context, so it works without the application or
	 * an activity. It runs its own request on a new thread with its own DefaultHttpClient, outside
	 * NetworkManager.
	 */
	public void hasNotifications(final String userAgent, final Handler handler, final String username, final ServiceCaller caller) {
		new Thread() {

			public void run() {

				String url = LoginManager.commonServer + "/mobile/hasNotifications.htm";
				url += "?username=" + encodeValue(username);
				ClientLog.d(LOG_TAG, "hasNotifications url=" + url);

				HttpGet get = NetworkManager.createGetRequest(url, userAgent);
				
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {

					HttpResponse response = httpClient.execute(get);
					HttpEntity entity = response.getEntity();
					InputStream instream = entity.getContent();


					String xml = NetworkManager.readString(instream);
					ClientLog.d(LOG_TAG, "hasNotifications: " + xml);
					
					// Kept final so the Runnable posted below can read it.
					final String status = PlainXmlParser.getElementValue(xml, "result");

					Runnable runnable = new Runnable() {
						
						
						@Override
						public void run() {
								
							// Only the exact texts "true" and "false" count as results. Anything
							// else, including a missing element, becomes a failure whose
							// description contains the raw value.
							if ("true".equals(status)) {
								caller.success(Boolean.TRUE);
							} else 	if ("false".equals(status)) {
								caller.success(Boolean.FALSE);
							} else {
								caller.failure(null, "no data: " + status);
							}
													
						}
					};
						
					// Posting through the handler makes the parsed result reach the caller on the
					// handler's thread, not on this worker thread.
					handler.post(runnable);

				} catch (IOException | IllegalArgumentException e) {
					final String errorDescription = e.getClass().getName() + ":" + e.getMessage();
					handler.post(new Runnable() {
						@Override
						public void run() {
							caller.failure(null, errorDescription);
						}
					});
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();

	}


	/**
	 * This operation downloads the details of all user's account.
	 * The result is an xml list of user accounts with all relevant data about the bill.<br>
	 * Caller script for this returns a List of UserAccount objects.
	 * @param context
	 * @param handler
	 * @param caller
	 */
	public void getAccountsDetailedList(final Context context,
			final Handler handler, final ServiceCaller caller) {

		String requestUrl = LoginManager.commonServer + "/mobile/getDetailedUserAccounts.htm";
				
		HttpGet getMethod = NetworkManager.createGetRequest(requestUrl, getUserAgent(context));

		NetworkManager networkManager = getMyApp(context).getNetworkManagerInstance();
		// No parser wrapper is used here, so the caller receives whatever runUrl delivers.
		ServiceCaller innerCaller = caller;
		networkManager.runUrl(context, handler, getMethod, null, null, innerCaller);
	}
	
	/**
	 * Accepts the application object itself or an activity belonging to it. Any other Context,
	 * such as a service, throws IllegalArgumentException. Every request builder reaches this
	 * through getUserAgent.
	 */
	private PageOnceApplication getMyApp(Context context)
	{
		if (context instanceof PageOnceApplication)
		{
			return (PageOnceApplication) context;
		}
		else if (context instanceof Activity)
		{
			return (PageOnceApplication) ((Activity) context).getApplication();
		}
		else
		{
			throw new IllegalArgumentException("Context must be the correct app or an activity from the correct app");
		}
	}

	/**
	 * Builds one "&name=value" fragment, or returns "" when the value is null or an empty String,
	 * so the whole pair is left out of the body. Other types go through toString, so a boolean
	 * always gives "true" or "false" and an int is always sent, 0 included. Example:
	 * addParam("&notes=", "a b&c") gives "&notes=a+b%26c"; addParam("&notes=", "") gives "".
	 */
	protected String addParam(String paramName, Object paramValue) {
		String result;

		if (paramValue==null) {
			result = "";
		} else if (paramValue instanceof String && paramValue.equals("")) {
			result = "";			
		} else {
			try {
				// URL encoding produces only ASCII characters, so the values later placed into a
				// StringEntity stay unchanged whatever charset it uses.
				result = paramName+ URLEncoder.encode(paramValue.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				result = null;
			}
		}
		
		return result;
		
	}
	
	/**
	 * Unlike addParam, the pair built with this value is always present. String.valueOf turns null
	 * into the text "null", which is then sent as the value. Example: "a&b=c" becomes "a%26b%3Dc".
	 */
	public static String encodeValue(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	static {
		initHardCodedResults();
	}
	
	
	/**
	 * This field has no initializer on purpose. Static initializers run in source order, and the
	 * static block above fills the map before this line is reached. Adding "= null" or "= new
	 * HashMap" here would run after the block and throw away every cached list.
	 */
	private static Map<String, Object> _hardCodedResultsMap;
	
	private static void initHardCodedResults() {
		
		// Keys are the USE_CACHE_PROVIDERS_* constants, and each maps to one ProvidersList built
		// once, when the class loads. A provider ID can appear in more than one category list.
		_hardCodedResultsMap = new HashMap<String, Object>();
		
		// -------------------------------
		// -   put HouseHold providers   -
		// -------------------------------
		ProvidersList  householdList = new ProvidersList();
		householdList.add(new ProviderBean("Comcast", 55, null, null, null));  
		householdList.add(new ProviderBean("DirecTV", 78, null, null, null));  
		householdList.add(new ProviderBean("AT&T", 50, null, null, null));  
		householdList.add(new ProviderBean("Time Warner Cable", 109, null, null, null));  
		householdList.add(new ProviderBean("Dish Network", 160, null, null, null));  
		householdList.add(new ProviderBean("PG&E", 47, null, null, null));  
		householdList.add(new ProviderBean("COX Communications", 86, null, null, null));  
		householdList.add(new ProviderBean("Vonage", 188, null, null, null));  
		householdList.add(new ProviderBean("Florida Power & Light", 211, null, null, null));  
		householdList.add(new ProviderBean("Southern California Gas Company", 90, null, null, null));  
		householdList.add(new ProviderBean("Southern California Edison", 118, null, null, null));  
		householdList.add(new ProviderBean("CABLEVISION", 93, null, null, null));  
		householdList.add(new ProviderBean("Charter Communications", 304, null, null, null));  
		householdList.add(new ProviderBean("Duke Energy", 157, null, null, null));  
		householdList.add(new ProviderBean("conEdison", 287, null, null, null));  
		householdList.add(new ProviderBean("Dominion", 99, null, null, null));  
		householdList.add(new ProviderBean("Progress Energy", 194, null, null, null));  
		householdList.add(new ProviderBean("GEORGIA POWER", 254, null, null, null));  
		householdList.add(new ProviderBean("NJ Gas and Electric (PSEG)", 82, null, null, null));  
		householdList.add(new ProviderBean("Atmos Energy", 196, null, null, null));
		_hardCodedResultsMap.put(USE_CACHE_PROVIDERS_HOUSEHOLD, householdList);  
		

		// -------------------------------
		// -   put COMMUNICATION providers   -
		// -------------------------------
		ProvidersList  communicationList = new ProvidersList();  
		communicationList.add(new ProviderBean("AT&T Wireless", 32, null, null, null));  
		communicationList.add(new ProviderBean("AT&T Wireless Premier", 390, null, null, null));  
		communicationList.add(new ProviderBean("Verizon Wireless", 34, null, null, null));  
		communicationList.add(new ProviderBean("T-Mobile", 19, null, null, null));  
		communicationList.add(new ProviderBean("Rogers", 271, null, null, null));  
		communicationList.add(new ProviderBean("Skype", 98, null, null, null));  
		communicationList.add(new ProviderBean("Sprint", 43, null, null, null));  
		communicationList.add(new ProviderBean("Telus Mobility", 183, null, null, null));  
		communicationList.add(new ProviderBean("Bell Canada", 365, null, null, null));  
		communicationList.add(new ProviderBean("Google Voice", 158, null, null, null));  
		communicationList.add(new ProviderBean("Alltel", 159, null, null, null));  
		communicationList.add(new ProviderBean("Fido", 2076, null, null, null));  
		communicationList.add(new ProviderBean("Jajah", 51, null, null, null));  
		communicationList.add(new ProviderBean("Virgin Mobile", 124, null, null, null));  
		communicationList.add(new ProviderBean("Cincinnati Bell", 222, null, null, null));  
		communicationList.add(new ProviderBean("Cricket", 217, null, null, null));  
		communicationList.add(new ProviderBean("Cellular South", 392, null, null, null));  
		communicationList.add(new ProviderBean("helio", 120, null, null, null));  
		communicationList.add(new ProviderBean("PhonePower", 349, null, null, null));
		_hardCodedResultsMap.put(USE_CACHE_PROVIDERS_COMMUNICATION, communicationList);  
			

		// -------------------------------
		// -   put CREDIT_CARD providers   -
		// -------------------------------
		ProvidersList creditCardList = new ProvidersList();
		creditCardList.add(new ProviderBean("Bank of America (All states except CA, WA and ID)", 2285, null, null, null));
		creditCardList.add(new ProviderBean("American Express (US cards only)", 64, null, null, null));
		creditCardList.add(new ProviderBean("Capital One Credit Card - US", 2039, null, null, null));
		creditCardList.add(new ProviderBean("Chase Credit Cards", 2220, null, null, null));
		creditCardList.add(new ProviderBean("Wells Fargo Bank", 2000, null, null, null));
		creditCardList.add(new ProviderBean("Chase Bank", 2243, null, null, null));
		creditCardList.add(new ProviderBean("Citibank Card Member - Personal Sign On", 2001, null, null, null));
		creditCardList.add(new ProviderBean("Wachovia - Online Banking", 2004, null, null, null));
		creditCardList.add(new ProviderBean("Discover Card", 85, null, null, null));
		creditCardList.add(new ProviderBean("USAA", 2020, null, null, null));
		creditCardList.add(new ProviderBean("Fidelity", 2022, null, null, null));
		creditCardList.add(new ProviderBean("Citibank Online", 2136, null, null, null));
		creditCardList.add(new ProviderBean("US Bank", 2063, null, null, null));
		creditCardList.add(new ProviderBean("Bank of America (California)", 2091, null, null, null));
		creditCardList.add(new ProviderBean("Washington Mutual Bank", 2002, null, null, null));
		creditCardList.add(new ProviderBean("BestBuy.com - Credit Card", 2005, null, null, null));
		creditCardList.add(new ProviderBean("Orchard Bank - Credit Card", 2006, null, null, null));
		creditCardList.add(new ProviderBean("Bank of America - Credit Card", 2078, null, null, null));
		creditCardList.add(new ProviderBean("ETrade Financial - Investments", 2077, null, null, null));
		creditCardList.add(new ProviderBean("Navy Federal Credit Union", 2050, null, null, null));

		_hardCodedResultsMap.put(USE_CACHE_PROVIDERS_CREDITCARD, creditCardList);  
			

		// -------------------------------
		// -   put LOANS providers   -
		// -------------------------------
		ProvidersList loansList = new ProvidersList();  
		loansList.add(new ProviderBean("Sallie Mae - Loans", 2135, null, null, null));  
		loansList.add(new ProviderBean("Honda Financial Services", 162, null, null, null));  
		loansList.add(new ProviderBean("Toyota Financial Service - Motor Credit, Loan", 378, null, null, null));  
		loansList.add(new ProviderBean("Dell Financial Services (Credit Account)", 2017, null, null, null));  
		loansList.add(new ProviderBean("US Department of Education - Direct loan Servicing", 2108, null, null, null));  
		loansList.add(new ProviderBean("Countrywide Home Loans", 2056, null, null, null));  
		loansList.add(new ProviderBean("Citibank-Student Loan", 2107, null, null, null));  
		loansList.add(new ProviderBean("GMAC Financial Services - Auto", 2066, null, null, null));  
		loansList.add(new ProviderBean("Great Lakes Educational Loan Services", 2250, null, null, null));  
		loansList.add(new ProviderBean("BMW Financial Services", 2134, null, null, null));  
		loansList.add(new ProviderBean("Lexus Financial Services", 2137, null, null, null));  
		loansList.add(new ProviderBean("Xpress Loan Servicing", 2196, null, null, null));  
		loansList.add(new ProviderBean("National Student Loan Data System", 2393, null, null, null));
		loansList.add(new ProviderBean("Bank of America (All states except CA, WA and ID)", 2285, null, null, null));
		loansList.add(new ProviderBean("Wells Fargo Bank", 2000, null, null, null));
		loansList.add(new ProviderBean("Chase Bank", 2243, null, null, null));
		loansList.add(new ProviderBean("Wachovia - Online Banking", 2004, null, null, null));
		loansList.add(new ProviderBean("USAA", 2020, null, null, null));
		loansList.add(new ProviderBean("Citibank Online", 2136, null, null, null));
		loansList.add(new ProviderBean("US Bank", 2063, null, null, null));
		loansList.add(new ProviderBean("Bank of America (California)", 2091, null, null, null));

		
		_hardCodedResultsMap.put(USE_CACHE_PROVIDERS_LOANS, loansList);
		//end loans category providers list
		
		
		// -------------------------------
		// -   put INSURANCE providers   -
		// -------------------------------
		ProvidersList insuranceList = new ProvidersList();  
		insuranceList.add(new ProviderBean("GEICO", 161, null, null, null));
		insuranceList.add(new ProviderBean("PROGRESSIVE Insurance", 155, null, null, null));
		insuranceList.add(new ProviderBean("Allstate", 130, null, null, null));
		insuranceList.add(new ProviderBean("esurance", 370, null, null, null));
		insuranceList.add(new ProviderBean("Nationwide Insurance (Life and Annuity Access)", 2197, null, null, null));
		insuranceList.add(new ProviderBean("Liberty Mutual", 375, null, null, null));
		insuranceList.add(new ProviderBean("21st Century Insurance", 2165, null, null, null));
		insuranceList.add(new ProviderBean("Safeco- Insurance", 2383, null, null, null));
		insuranceList.add(new ProviderBean("Allied Insurance", 275, null, null, null));
		insuranceList.add(new ProviderBean("AIG Auto Insurance", 2153, null, null, null));
		insuranceList.add(new ProviderBean("The Commerce Group", 366, null, null, null));
		insuranceList.add(new ProviderBean("Sallie Mae - Loans", 2135, null, null, null));
		insuranceList.add(new ProviderBean("US Department of Education - Direct loan Servicing", 2108, null, null, null));
		insuranceList.add(new ProviderBean("Citibank-Student Loan", 2107, null, null, null));
		insuranceList.add(new ProviderBean("Citibank Mortgage", 2079, null, null, null));
		insuranceList.add(new ProviderBean("Huntington National Bank", 2109, null, null, null));
		insuranceList.add(new ProviderBean("Wachovia - Dealer Services", 2119, null, null, null));
		insuranceList.add(new ProviderBean("American Education Services", 2102, null, null, null));
		insuranceList.add(new ProviderBean("ACS- Education", 2105, null, null, null));
		insuranceList.add(new ProviderBean("GMAC Financial Services - Auto", 2066, null, null, null));

		_hardCodedResultsMap.put(USE_CACHE_PROVIDERS_INSURANCE, insuranceList);
		//end insurance category providers list
	}	

	
}

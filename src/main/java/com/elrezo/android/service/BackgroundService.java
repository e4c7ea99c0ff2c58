/*
 * Service started by the hourly alarm that checks the push setting and stored credentials, asks
 * the server whether the user has notifications, then authenticates, fetches a feeds summary XML
 * on a worker thread, parses it into AccountFeed objects and posts one status-bar notification per
 * feed that an installed activity can handle. Control passes through nested ServiceCaller
 * callbacks: onStart, hasNotifications, doHasData, authenticate, MyGetFeedsJob, the feeds
 * callback, doNotification. Each worker result returns to the creating thread through
 * Handler.post. The time of the last successful fetch is kept in settings and sent back as a
 * timeBack window on the next fetch.
 */
package com.elrezo.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.flurry.android.FlurryAgent;
import com.elrezo.android.ClientLog;
import com.elrezo.android.DigitalSignatureUtil;
import com.elrezo.android.JobRunnerService;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.R;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.APIManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BackgroundService extends Service{


	private static final String LOG_TAG = "BackgroundService";
	protected static int NOTIFICATION_ID = 888;
	/**
	 * Extra key and value added to every notification's tap intent by getActivityIntent.
	 */
	public static final String TAB_INDEX_PARAM_NAME = "tabIndex";
	public static final int UPDATES_TAB_INDEX = 2;

	/**
	 * Created lazily by getJobRunnerService as a MyJobRunnerService, which runs each job on a new
	 * thread.
	 */
	private JobRunnerService _jobRunnerService;
	private APIManager _apiManager;

	/**
	 * Only proceeds when push is enabled (default true) and both a stored username and password
	 * exist; otherwise it stops itself.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		ClientLog.d(LOG_TAG, "onStart started");
		
		Context context = getApplicationContext();
		// Same setting and default that the boot receiver checks before scheduling the alarm.
		boolean isSupportPush = SettingsManager.getBoolean(context, "support_push", true);
		if (isSupportPush) {

			final LoginManager loginManager = new LoginManager();

			// loadCredentials may return null; then both username and password stay null and the
			// service stops at the check below.
			String[] credentials = loginManager.loadCredentials(getApplicationContext(), true);
			final String username = credentials == null ? null : credentials[0];
			final String password = credentials == null ? null : credentials[1];  

			// Handles the hasNotifications reply, whose data is cast to Boolean; only TRUE
			// continues to authentication, anything else stops the service.
			ServiceCaller caller = new ServiceCaller() {

				@Override
				public void success(Object data) {
					Boolean response = (Boolean)data;
					ClientLog.e(LOG_TAG, "Response=" + response.booleanValue());					
					if (Boolean.TRUE.equals(response)) {

						doHasData(loginManager, username, password);

					} else {
						stopSelf();						
					}
				}

				@Override
				public void failure(Object data, String description) {
					String message = "Has notifications failure: " + description;
					ClientLog.e(LOG_TAG, message);

					logToServer(message);

					stopSelf();
				}
			};

			// Both credentials must exist before any network call is made.
			if (username != null && password != null) {
				// A Handler created here binds to the thread running onStart, so the reply is
				// delivered back on that thread.
				getApiManager().hasNotifications(getUserAgent(), new Handler(), username, caller);
			} else {
				stopSelf();
			}
			ClientLog.d(LOG_TAG, "In background service");
		} else {
			stopSelf();
		}
	}

	private List<AccountFeed> getMockFeeds() {
		ClientLog.d(LOG_TAG, "getting mock feeds");		
		List<AccountFeed> result = new ArrayList<AccountFeed>();
		List<String> apps = new ArrayList<String>();
		apps.add("PIA");
		AccountFeed feed = new AccountFeed("someSub", apps);
		result.add(feed);
		return result;
	}

	private String getUserAgent() {
		PageOnceApplication application = (PageOnceApplication) this.getApplication();
		return application.getSettingsManager().getUserAgent(this.getApplicationContext());
	}

	/**
	 * Authenticates with the stored credentials; only on success does it build the feeds callback
	 * and queue a MyGetFeedsJob, which needs the HttpClient that loginManager holds after
	 * authentication, so this order cannot be swapped.
	 */
	private void doHasData(final LoginManager loginManager, final String username, final String password) {
		final BackgroundService service = this;
		ServiceCaller serviceCaller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				ClientLog.e(LOG_TAG, "in doHasData");				

				/** Inside an anonymous ServiceCaller for Feed Summary */
				ServiceCaller caller = new ServiceCaller() {

					@Override
					public void success(Object data) {
						try {
							// The time is stored before the list is inspected, so even an empty
							// reply moves the window start forward for the next run.
							setLastQueryTime(System.currentTimeMillis());							
							List<AccountFeed> list = (List<AccountFeed>)data;
							// -1 marks a null list; only a positive count produces notifications.
							int len = list == null ? -1 : list.size();
							ClientLog.e(LOG_TAG, "Got AccountFeeds list=" + len);

							if (len > 0)  {								
								doNotification(list);								
								try {
									FlurryAgent.onEvent("GotNotification");
								} catch (Exception e) {
									// Not important
								}
							}						
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error", e);
							logToServer("Error in notification: " + e.getClass().getName() + ":" + e.getMessage());
							// Any exception while handling the list falls back to one generic
							// feed, so the user still receives an alert.
							doNotification(createDefaultNotification());
						}
						stopSelf();
					}

					@Override
					public void failure(Object data, String description) {
						String message = "Error in feeds parsing. " + description + " " + data.toString();
						ClientLog.e(LOG_TAG, message);
						logToServer(message);
						doNotification(createDefaultNotification());
					}
					/** Ends anonymous ServiceCaller for Feed Summary */
				};

				// Stays 0 when no time was stored, which makes MyGetFeedsJob omit timeBack; e.g.
				// last fetch at 1,000,000 ms and now 4,600,000 ms gives timeDiff 3,600,000.
				long timeDiff = 0;
				if (getLastQueryTime() != 0) {
					timeDiff = System.currentTimeMillis() - getLastQueryTime();
				}				
				ClientLog.d(LOG_TAG, "timeDiff is " + timeDiff + " getLastQueryTime=" + getLastQueryTime());

				// MyGetFeedsJob is an inner class and needs this service instance, for
				// getUserAgent among others.
				Runnable runnable = service.new MyGetFeedsJob(loginManager.getAuthenticatedHttpClient(service), new Handler(), caller, timeDiff);
				// MyJobRunnerService runs this on a fresh thread, keeping the network fetch and
				// parsing off the thread that owns the Handler.
				getJobRunnerService().handleForegroundJob(runnable);
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Authnetication failure");				
				stopSelf();
			}
		};

		// Authentication reports through serviceCaller; a failure logs and stops the service.
		loginManager.authenticate(getApplication(), getJobRunnerService(), 
				username, 
				password, 
				APP_ID_BACKGROUND_SERVICE, 
				serviceCaller, 
				getVersionNumber(),
				getUserAgent());
	}

	/**
	 * A single feed with a null subject, so doNotification shows the ticker text and uses the
	 * category's default notification ID.
	 */
	private List<AccountFeed> createDefaultNotification() {
		List<AccountFeed> result = new ArrayList<AccountFeed>();
		List<String> apps = new ArrayList<String>();
		apps.add("PIA");
		AccountFeed defaultFeed = new AccountFeed(null, apps);
		result.add(defaultFeed);
		return result;
	}

	private String getVersionNumber() {
		PageOnceApplication application = (PageOnceApplication) this.getApplication();
		return application.getSettingsManager().getVersionNumber();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private void logToServer(String message) {
	}


	/**
	 * Builds and posts one notification per feed that getNotofication can map to an installed
	 * activity; feeds with no handler are skipped, and after the loop the provider is told to
	 * refresh when the list had entries.
	 */
	protected void doNotification(List<AccountFeed> list) {
		ClientLog.d(LOG_TAG, "doNotification started");		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		String ticker = "Important information for you";

		for (AccountFeed accountFeed:list) {			
			long when = System.currentTimeMillis();
			Context context = getApplicationContext();

			NotificationBean bean = null;
			try {
				bean = getNotofication(accountFeed);				
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}

			// No activity handles this feed: skip it and go on to the next one.
			if (bean == null) {
				continue;
			}

			String contentText = bean.getSubject();
			// A null or empty subject falls back to the ticker text as the content line.
			if (contentText == null || contentText.length() == 0) {
				contentText = ticker; 
			}

			// With FLAG_UPDATE_CURRENT, a matching existing PendingIntent takes this intent's
			// extras instead of keeping older ones.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, bean.getIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = new Notification(bean.getIconId(), "", when);

			notification.setLatestEventInfo(context, bean.getTitle(), contentText, contentIntent);

			// add sound
			notification.defaults |= Notification.DEFAULT_SOUND;

			//			add vibration
			long[] longArray = {0, 100, 200, 300};
			notification.vibrate = longArray;

			notification.ledARGB = 0xff0000ff;
			// LED timing of 300 ms on and 1000 ms off, applied because FLAG_SHOW_LIGHTS is set
			// below.
			notification.ledOnMS = 300;						
			notification.ledOffMS = 1000 ;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			// Hide the notification after its selected
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// The matched category must be present in notificationsIdsMap. A non-empty subject
			// then replaces this default with the hash of its signature, so distinct subjects get
			// separate notifications and a repeated subject replaces its earlier one.
			int notificationId = PageOnceApplication.notificationsIdsMap.get(bean.getCategory()).intValue();
			if ((bean.getSubject() != null) && (!bean.getSubject().equals(""))) {
				notificationId = DigitalSignatureUtil.createSignature(bean.getSubject()).hashCode();
			}
			ClientLog.d(LOG_TAG, "adding notification " + notificationId + " name: "+ bean.getTitle() + " subject: " + bean.getSubject());
			notificationManager.notify(notificationId, notification);
		}
		
		// Update the view if it exists
		String allDataUri = "content://com.elrezo.android.provider.pia.premium/allData";
		Uri ALL_DATA_URI = Uri.parse(allDataUri);
		// The empty update on the allData URI is only sent when at least one feed arrived.
		if (list != null && list.size() > 0) {
			getContentResolver().update(ALL_DATA_URI, null, null, null);
		}
	}

	/**
	 * Example: app "PIA" becomes category "com.elrezo.android.category.pia".
	 */
	private List<String> getCategories(AccountFeed accountFeed) {
		// A null app list yields an empty category list, which makes getNotofication return null.
		List<String> result = new ArrayList<String>();
		if (accountFeed.getApps() != null) {
			for (String app:accountFeed.getApps()) {
				result.add("com.elrezo.android.category." + app.toLowerCase());
			}
		}
		return result;
	}

	private NotificationBean getNotofication(AccountFeed accountFeed) {
		NotificationBean result = new NotificationBean();
		List<String> categories = getCategories(accountFeed);

		List<ResolveInfo> list = null;
		// Categories are tried from last to first and the first one with a MAIN activity wins;
		// e.g. apps [A, B] with both installed picks B's category.
		for (int i = categories.size() - 1; i >= 0; i--) {

			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(categories.get(i));

			PackageManager pm = getPackageManager();
			list = pm.queryIntentActivities(intent, 0);
			if (list != null && list.size() > 0) {
				ClientLog.d(LOG_TAG, "found " + categories.get(i));
				result.setCategory(categories.get(i));  // set the category for each application
				break;					
			}
		}

		// list holds the last query tried, so it is non-empty only when the loop stopped on a
		// match.
		if (list!=null && list.size() > 0) {
			ClientLog.d(LOG_TAG, "found " + list.size() + " apps to respond to notification");
			ResolveInfo info = list.get(0);

			// Only the first resolved activity is used, as an explicit component intent.
			result.setIntent(getActivityIntent(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));			

			ClientLog.d(LOG_TAG, "info.activityInfo.icon " + String.valueOf(info.activityInfo.icon));			
			result.setIconId(getIconId(info));

			ClientLog.d(LOG_TAG, "info.activityInfo.labelRes " + String.valueOf(info.activityInfo.labelRes));
			result.setTitle(getAppTitle(info));
			result.setSubject(accountFeed.getSubject());

			ClientLog.d(LOG_TAG, printAccountFeed(accountFeed));

		} else {
			ClientLog.e(LOG_TAG, "Error! no activity found that can handle the feed");
			// null tells doNotification to skip this feed.
			result = null;
		}
		return result;
	}

	/**
	 * The label is loaded from the matched activity's own package. Any failure falls back to "Pageonce
	 * alert".
	 */
	private String getAppTitle(ResolveInfo info) {
		String result;
		try {
			result = info.loadLabel(getPackageManager()).toString();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			result = "Pageonce alert";
		}
		return result;
	}

	/**
	 * Returns the same drawable for every feed; info is not consulted.
	 */
	private int getIconId(ResolveInfo info) {
		return R.drawable.pia_p_24;	
	}

	/**
	 * Produces a log string such as "A, B, subject"; it iterates getApps() without a null check.
	 */
	private String printAccountFeed(AccountFeed accountFeed) {
		String result = "";
		for (String app:accountFeed.getApps()) {
			result += app + ", ";
		}
		result += accountFeed.getSubject();
		return result;
	}

	protected Intent getActivityIntent(String pkg, String componentName) {
		Intent result = new Intent();
		result.setClassName(pkg, componentName);
		result.putExtra(TAB_INDEX_PARAM_NAME, UPDATES_TAB_INDEX);
		return result;
	}

	class NotificationBean {
		private Intent _intent;
		private int _iconId;
		private String  _title;
		private String  _subject;
		private String  _category;


		public void setIntent(Intent intent) {
			_intent = intent;
		}

		public Intent getIntent() {
			return _intent;
		}

		public void setTitle(String title) {
			_title = title;
		}

		public String getTitle() {
			return _title;
		}

		public void setIconId(int iconId) {
			_iconId = iconId;
		}

		public int getIconId() {
			return _iconId;
		}

		public void setSubject(String subject) {
			_subject = subject;
		}

		public String getSubject() {
			return _subject;
		}

		public void setCategory(String category) {
			_category = category;
		}

		public String getCategory() {
			return _category;
		}
	}

	private static final String APP_ID_BACKGROUND_SERVICE = "5002";

	/**
	 * Runs on a worker thread: fetches the summary XML with the authenticated client, parses it
	 * with FeedsListSaxHandler and posts the outcome to _caller through _handler.
	 */
	class MyGetFeedsJob implements Runnable {

		private HttpClient _httpClient;
		private Handler _handler;
		private ServiceCaller _caller;
		private long _timeDiff;

		MyGetFeedsJob(HttpClient httpClient, Handler handler, ServiceCaller caller, long timeDiff) {
			_httpClient = httpClient;
			_handler = handler;
			_caller = caller;
			_timeDiff = timeDiff;
		}


		@Override
		public void run() {
			String timeDiffStr = "";
			if (_timeDiff != 0) {
				// e.g. _timeDiff 3,600,000 appends "&timeBack=3600000"; 0 leaves the query without
				// it.
				timeDiffStr = "&timeBack=" + _timeDiff;
			}
			String query = LoginManager.commonServer + "/mobile/getUserFeedsSummaryXml.htm?notificationsOnly=true" + timeDiffStr;

			HttpGet httpget = NetworkManager.createGetRequest(query, getUserAgent());			
			InputStream is = NetworkManager.getUrlStream(_httpClient, httpget);

			final String listXml = NetworkManager.readString(is);			

			ClientLog.d(LOG_TAG, query + " " + listXml);
			// The stream is closed only after readString has consumed it.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// Ignore this one...
				}
			}

			StringReader listXmlStream = new StringReader(listXml);     

			ClientLog.e(LOG_TAG, "listXml =" + listXml );

			// Get the XMLReader of the SAXParser we created
			List<AccountFeed> feedsList = null;
			ClientLog.d(LOG_TAG, "*** start parsing ***");
			try {
				if (listXmlStream != null) {
					/* Get a SAXParser from the SAXPArserFactory. */
					SAXParserFactory spf = SAXParserFactory.newInstance();
					try {
						SAXParser sp = spf.newSAXParser();
						XMLReader xr = sp.getXMLReader();

						// Do not resolve external entities
						xr.setEntityResolver(new EntityResolver() {
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});

						FeedsListSaxHandler saxHandler = new FeedsListSaxHandler();

						/* Create a new ContentHandler and apply it to the XML-Reader*/          
						xr.setContentHandler(saxHandler);

						/* Parse the xml-data from our response.*/
						xr.parse(new InputSource(listXmlStream));                

						feedsList = saxHandler.getFeedsList();
					} catch (Exception e) {
						final String errorMessage = "error1: " + e.getClass().getName() + ":" + e.getMessage();
						ClientLog.e(LOG_TAG, "Error parsing xml: " + listXmlStream, e);

						// On a parse error this failure post runs and feedsList stays null, so the
						// success post below also runs, with a null list that the success handler
						// counts as -1.
						_handler.post(new Runnable() {
							public void run() {
								_caller.failure(listXml, "Exception during parsing");
							}
						});

					}
				}                      
			} finally { 
				if (listXmlStream != null) {
					listXmlStream.close();
				}                
			}

			final List<AccountFeed> finalFeedsList = feedsList;
			// The success callback runs on the Handler's thread, not on this worker thread.
			_handler.post(new Runnable() {
				public void run() {
					_caller.success(finalFeedsList);
				}
			});                    

		}
	}

	/**
	 * Sends every job kind to handleForegroundJob, which starts one new thread per job with no
	 * pooling or queueing.
	 */
	class MyJobRunnerService extends JobRunnerService {

		@Override
		public void handleBackgroundJob(Runnable job) {
			handleForegroundJob(job);
		}

		@Override
		public void handleImageJob(Runnable job) {
			handleForegroundJob(job);
		}

		@Override
		public void handleForegroundJob(final Runnable job) {
			(new Thread(){
				public void run() {
					job.run();
				}}).start();

		}
	}

	/**
	 * Created on first use and reused for the rest of this service's life.
	 */
	private APIManager getApiManager() {
		if (_apiManager == null) {
			setApiManager(new APIManager());
		}
		return _apiManager;
	}


	private void setApiManager(APIManager apiManager) {
		this._apiManager = apiManager;
	}

	private JobRunnerService getJobRunnerService() {
		if (_jobRunnerService == null) {
			setJobRunnerService(new MyJobRunnerService());
		}
		return _jobRunnerService;
	}


	private static final String LAST_PUSH_TIME = "last_push_time"; 

	/**
	 * Returns 0 when nothing was stored, which doHasData treats as no time window.
	 */
	private long getLastQueryTime() {
		return SettingsManager.getLong(getApplicationContext(), LAST_PUSH_TIME, 0);
	}

	private void setLastQueryTime(long lastQueryTime) {
		SettingsManager.setLong(getApplicationContext(), LAST_PUSH_TIME, lastQueryTime);
	}

	public static Intent getCreationIntent(Context c) {
		Intent intent = new Intent(c, BackgroundService.class);
		return intent;
	}

	private void setJobRunnerService(JobRunnerService jobRunnerService) {
		this._jobRunnerService = jobRunnerService;
	}

}

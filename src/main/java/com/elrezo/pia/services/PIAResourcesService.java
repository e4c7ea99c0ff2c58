/*
 * Android service that takes a URL from its start intent, picks a downloader task by the URL's
 * path, and marks the matching fetch as active on the application. It then hands the task to the
 * application's job runner as a foreground or background job. The shared callback receives the
 * task's result: on success, for URLs found in the settings map, it sets the fetch state back to
 * 0, and on either result the service stops itself. The URL is kept in a field, so each start
 * command replaces the previous one.
 */
package com.elrezo.pia.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.pia.PIAApplication;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.data.AggregatedHtmlsDownloaderTask;
import com.elrezo.pia.data.AggregatedXmlsDownloaderTask;
import com.elrezo.pia.data.PersistantResourceDownloderTask;

public class PIAResourcesService extends Service {
	
	private static final String LOG_TAG = "PIAResourcesService";
	private final static String URL_INTENT_PARAM = "intentUrl";
	private String _url;
		

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The stored URL is read later by startResourceTask, createDownloaderTask and
		// isForegroundNeeded.
		_url = intent.getStringExtra(URL_INTENT_PARAM);		
		ClientLog.d(LOG_TAG, "onStartCommand started with url " + _url + ", startID " + startId);
		try {
			startResourceTask();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		// START_NOT_STICKY tells the system not to recreate the service after it is killed, so an
		// interrupted download is not restarted here.
		return START_NOT_STICKY;
	}
	
	/**
	 * The URL goes under the same extra key that onStartCommand reads back.
	 */
	public static Intent getCreationIntent(Context context, String url) {
		Intent intent = new Intent(context, PIAResourcesService.class);
		intent.putExtra(URL_INTENT_PARAM, url);
		return intent;
	}


	private void startResourceTask() {
		
		if(_url != null) {

		PersistantResourceDownloderTask task = createDownloaderTask();
		
		// Drops as many leading characters as LoginManager.commonServer has, and uses the rest of
		// the URL as the map key.
		String urlToLookFor = _url.substring(LoginManager.commonServer.length());
		ClientLog.d(LOG_TAG, "urlToLookFor=" + urlToLookFor);
		// A mapped path sets its fetch state to 1 (active); the blog branch looks up the map by
		// the full URL instead.
		if (PIASettingsManager.url_to_fetchUri_map.containsKey(urlToLookFor)) {
			ClientLog.d(LOG_TAG, "fetch for " + _url + " is now active");
			((PIAApplication)getApplication()).setFetchState(PIASettingsManager.url_to_fetchUri_map.get(urlToLookFor), 1);
		}else if(_url.contains(PIASettingsManager.URLs.URL_BLOG)) {
			ClientLog.d(LOG_TAG, "in blog if");
			((PIAApplication)getApplication()).setFetchState(PIASettingsManager.url_to_fetchUri_map.get(_url), 1);
		}
		PageOnceApplication app = (PageOnceApplication) this.getApplication();
		task.setUrl(_url);
		// Only the two aggregated paths run in the background; every other URL runs as a
		// foreground job.
		if(isForegroundNeeded(_url)) {
			app.getJobRunnerService().handleForegroundJob(task);
		}else {
			app.getJobRunnerService().handleBackgroundJob(task);
		}
		}else {
			// With no URL there is no task and so no callback, so the service stops at once.
			ClientLog.d(LOG_TAG, "url is null. self stopping");
			this.stopSelf();
		}

	}		
	
	private boolean isForegroundNeeded(String url) {
		boolean result = true;
		if(_url != null && (_url.indexOf("/mobile/getAggregatedURLs.htm") >= 0 || _url.indexOf("/mobile/getAllUserAccountsHtml.htm") >=0 )) {
			result = false;	
		}
		return result;
	}
	
		/**
		 * Every created task gets this callback, and both outcomes call stopSelf, so the service
		 * lasts only until the task reports.
		 */
		ServiceCaller _caller = new ServiceCaller(){
			
			@Override
			public void success(Object data) {
				// The task passes its URL back as data; the same prefix stripping finds its fetch
				// entry.
				String url = (String) data;
				ClientLog.d(LOG_TAG, "success url " + url + " - self stopping...");
				String urlToLookFor = url.substring(LoginManager.commonServer.length());
				ClientLog.d(LOG_TAG, "urlToLookFor=" + urlToLookFor);
				if (PIASettingsManager.url_to_fetchUri_map.containsKey(urlToLookFor)) {
					ClientLog.d(LOG_TAG, "fetch for " + data + " is now NOT active");
					((PIAApplication)getApplication()).setFetchState(PIASettingsManager.url_to_fetchUri_map.get(urlToLookFor), 0);
				}else if(url.contains(PIASettingsManager.URLs.URL_BLOG)) {
					ClientLog.d(LOG_TAG, "success in blog if");
					((PIAApplication)getApplication()).setFetchState(PIASettingsManager.url_to_fetchUri_map.get(url), 1);
				}
				stopSelf();
			}
			
			@Override
			public void failure(Object data, String description) {
				ClientLog.d(LOG_TAG, "failure - self stopping..." + description);
				stopSelf();
			}
		}; 
		
		private PersistantResourceDownloderTask createDownloaderTask(){
			ClientLog.d(LOG_TAG, "creating downloader task with " + _url);
			PersistantResourceDownloderTask result;	
			
			// The XML aggregation path is checked first, then the HTML one; anything else gets the
			// plain persistent task.
			if(_url.indexOf("/mobile/getAggregatedURLs.htm") >= 0 ){
				result = new AggregatedXmlsDownloaderTask((PageOnceApplication)getApplication(), _caller);
			}else if (_url.indexOf("/mobile/getAllUserAccountsHtml.htm") >= 0) {
				result = new AggregatedHtmlsDownloaderTask((PageOnceApplication)getApplication(), _caller);
			} else{
				result = new PersistantResourceDownloderTask((PageOnceApplication)getApplication(), _caller);
				ClientLog.d(LOG_TAG, "createDownloaderTask() returning " + result);
			} 
			return result;
		}

}

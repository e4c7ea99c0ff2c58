/*
 * Base for activities that host a web page: the start and finish callbacks log the URL, show or
 * hide the wait icon, and then call empty hooks for subclasses to override.
 */
package com.elrezo.pia.activities;

import android.webkit.WebView;

import com.elrezo.android.ClientLog;

public abstract class PIAAbstractWebActivity extends PIAAbstractActivity{

	private static final String LOG_TAG = "PIAAbstractWebActivity";
	private boolean _isHtmlLoaded;
	
	public void onPageStarted(WebView webView, String url){
		ClientLog.d(LOG_TAG, "onPageStarted url " + url);
		showWaitIcon();
		doPageStarted(webView, url);
	}
	protected void doPageStarted(WebView webView, String url) {
	}

	public void onPageFinished(WebView webView, String url) {
		ClientLog.d(LOG_TAG, "onPageFinished url " + url);
		hideWaitIcon();
		// The flag is set before the subclass hook runs, and nothing in this class resets it to
		// false.
		setHtmlLoaded(true);
		doPageFinished(webView, url);
	}
	
	protected void doPageFinished(WebView webView, String url) {
	}
	private void setHtmlLoaded(boolean b) {
		_isHtmlLoaded = b;
		
	}
	
}

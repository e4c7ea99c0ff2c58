/*
 * Shows a server-supplied HTML page in a WebView, gated by the screen status from
 * LimitationsManager. At status 1, doWork builds a fresh WebView and fetches the page through the
 * network manager. On success it takes the title from the page's title element and loads the HTML
 * with the common server as base URL. At any other status the screen is marked disabled, and a
 * click opens the purchase_url found in the login XML. The public onPageStarted and onPageFinished
 * callbacks toggle the wait icon and the loaded flag that isScreenSupportPromotions reports.
 */
package com.elrezo.android.activities;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;

import org.apache.http.client.methods.HttpGet;

public abstract class OldWebActivity extends AbstractActivity implements View.OnClickListener
{
	private LinearLayout _webViewContainer;
	/**
	 * Set when screen status is not 1; onClick then opens the purchase URL.
	 */
	private boolean _isDisabled;
	private String _currentHtml;

	/**
	 * Cleared by doWork and set by onPageFinished; isScreenSupportPromotions returns it.
	 */
	private boolean _isHtmlLoaded;
	private WebView _webView;
	
	private void initWebView()
	{
		_webViewContainer = new LinearLayout(this);
		_webView = new WebView(this);
		_webView.requestFocus();
		
		WebViewClient myWebViewClient = getWebViewClient(this);
		_webView.setWebViewClient(myWebViewClient);	
        _webView.getSettings().setJavaScriptEnabled(true);	
        
        // Only pages fetched from the common server get the "interupt" bridge.
        if (getFixedUrl(getRequestedUrl()).startsWith(LoginManager.commonServer + "/"))
        {
            WebViewClient jsInterface = getWebViewClient(this);
            _webView.addJavascriptInterface(jsInterface, "interupt");
        }
	}
	
	protected abstract WebViewClient getWebViewClient(Context context);


	@Override
	protected final void doOnServiceConnected(final int serviceId)
	{
		// For any status other than 1, doWork is skipped, so no request is sent.
		int screenStatus = LimitationsManager.getScreenStatus(getActivityName());
		// 1 means the screen is accessible
		if (1 == screenStatus)
		{
			setDisabled(false);
			doWork();
		}
		else
		{
			setDisabled(true);
		}		
	}
	
	@Override
	protected final void doOnCreate(Bundle savedInstanceState)
	{
		// Final, so subclasses add creation logic only through webActivityDoOnCreate.
		webActivityDoOnCreate(savedInstanceState);
	}
	
	protected void webActivityDoOnCreate(Bundle savedInstanceState)
	{		
	}

	@Override
	protected boolean isScreenSupportPromotions()
	{	
		return isHtmlLoaded();
	}	
	
	@Override
	public void onClick(View v)
	{
		// When the screen is enabled, a click does nothing.
		if (isDisabled())
		{
			String android_market_url = PlainXmlParser.getElementValue(getMyApplication().getLoginXml(), "purchase_url");
			getMyApplication().runAndroidMarket(this, android_market_url);		
			return;
		}			
	}
	
	protected void doWork()
	{
		// Each call, reloadUrl included, clears the loaded flag and replaces both the WebView and
		// its container.
		setHtmlLoaded(false);
		initWebView();
		
		final PageOnceApplication application = (PageOnceApplication)getApplication();
		
		final String url = getFixedUrl(getRequestedUrl());
		final HttpGet request;
		try
		{		
			request = getNetworkManagerInstance().createGetRequest(url, application.getSettingsManager().getUserAgent(this));
		}
		catch (Exception e)
		{
			// A failure to build the request is rethrown unchecked, carrying the activity name and
			// URL.
			throw new RuntimeException("error creating request in " + getActivityName()+ ": " + url, e);
		}
		
		ServiceCaller serviceCaller = new ServiceCaller()
		{
			
			public void success(Object targetObject)
			{
				try
				{
					final String html = (String)targetObject;
					setCurrentHtml(html);

					String title = PlainXmlParser.getElementValue(html, "title");
					if (title == null)
					{
						// Fallback title used when the page has no title element.
						title = "Assistant";
					}
					setTitle(title);

					// With the common server as base URL, relative links in the page resolve
					// against it.
					loadWebView(LoginManager.commonServer, html);
					_webView.setBackgroundColor(Color.rgb(153, 204, 255)); 
					_webViewContainer.addView(_webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));		        	
					setContentView(_webViewContainer);
				}
				catch (Exception e)
				{
					LoginActivity.alert(OldWebActivity.this, null, "Can't show html: " + e.getMessage());
					OldWebActivity.this.hideWaitIcon();
				}
			}
			
			public void failure(Object targetObject, final String errDescription)
			{
				LoginActivity.alert(OldWebActivity.this, null, "Can't get html: " + errDescription);
				OldWebActivity.this.hideWaitIcon();
			}
		};
		
		// With no request, nothing is fetched and the content view is left unchanged.
		if (request != null)
		{
			getNetworkManagerInstance().runUrl(this, getHandler(), request, null, null, serviceCaller);	
		}
	}
	
	
	private String getFixedUrl(final String requestedUrl)
	{
		// Any string starting with "http" is kept as is. Otherwise the common server address is
		// prefixed, so "/mobile/page.htm" becomes commonServer + "/mobile/page.htm".
		if (requestedUrl.startsWith("http") || requestedUrl.startsWith("https"))
		{
			return requestedUrl;
		}
		else
		{
			return LoginManager.commonServer + requestedUrl;
		}
	}

	private void loadWebView(String url, String html)
	{
		_webView.loadDataWithBaseURL(url, html, "text/html", "utf-8", null);
	}	
	
	protected void reloadUrl()
	{
		doWork();
	}	
	
	public void onPageStarted(WebView view, String url)
	{
		showWaitIcon();
		doPageStarted(view, url);
	}

	public void onPageFinished(WebView view, String url)
	{
		hideWaitIcon();
		setHtmlLoaded(true);
		// The container is set as content view again once the page finishes loading.
		setContentView(_webViewContainer);
		doPageFinished(view, url);
	}	

	protected void doPageStarted(WebView view, String url)
	{
	}

	protected void doPageFinished(WebView view, String url)
	{
	}

	protected String getRequestedUrl()
	{
		final Bundle b = getIntent().getExtras();
		// Taken from the launching intent's "url" extra, which may be absolute or server-relative.
		String url = b.getString("url");
		return url;
	}

	
	private boolean isDisabled()
	{
		return _isDisabled;
	}

	private void setDisabled(boolean isDisabled)
	{
		_isDisabled = isDisabled;
	}

	protected String getCurrentHtml()
	{
		return _currentHtml;
	}

	private void setCurrentHtml(String currentHtml)
	{
		_currentHtml = currentHtml;
	}

	private boolean isHtmlLoaded()
	{
		return _isHtmlLoaded;
	}

	private void setHtmlLoaded(boolean isHtmlLoaded)
	{
		_isHtmlLoaded = isHtmlLoaded;
	}	

	protected void setWebViewLayout(WebView webView)
	{
		// Uses the same background colour that doWork applies after loading.
		webView.setBackgroundColor(Color.rgb(153, 204, 255)); 
	}	
}

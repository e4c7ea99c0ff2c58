package com.elrezo.pia.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.r.R;

import java.util.List;

import org.apache.http.client.methods.HttpGet;

public class AutoLoginActivity extends PIAAbstractActivity {

    private static final String LOG_TAG = "AutoLoginActivity";

    private WebView _webView;

    /**
     * Server-supplied JavaScript, appended after invokeLogin() on each page finish before the
     * login is sent.
     */
    private String _javascript;

    /**
     * False until the page calls errorCallback with "Login Sent"; reset to false at the start of
     * each doAutologin.
     */
    private boolean _authenticatingRunning;

    @Override
    protected final void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.auto_login);
    }

    @Override
    protected boolean isScreenSupportPromotions() {
        return false;
    }

    /**
     * The network work waits for a service connection; any serviceId starts a new fetch.
     */
    @Override
    protected final void doOnServiceConnected(int serviceId) {        
        doWork();
    }

    /**
     * Override this method to handle logic manually
     */
    protected void doWork() {
        // Requires the launching intent to carry extras that include "accountID".
        String accountId = getIntent().getExtras().getString("accountID");
        ClientLog.d(LOG_TAG, "doWork started with accountId=" + accountId);

        String myUrl = "";
        HttpGet httpget;
        try {
            myUrl = LoginManager.commonServer + "/iphone/iphoneAutologin.htm?accountID=" + accountId;            
            httpget = getNetworkManagerInstance().createGetRequest(myUrl, getUserAgent());
            if (httpget != null) {            
                ServiceCaller caller = new ServiceCaller() {
                    
                    @Override
                    public void success(Object result)
                    {
                        String response = (String) result;
                        try {
                            int indexStart1 = response.indexOf("/*");
                            int indexEnd1 = response.indexOf("*/",indexStart1+1);
                            int indexStart2 = response.indexOf("/*",indexEnd1+1);
                            int indexEnd2 = response.indexOf("*/",indexStart2+1);
                            int indexStart3 = response.indexOf("/*",indexEnd2+1);
                            int indexEnd3 = response.indexOf("*/",indexStart3+1);
                            
                            // Any missing marker gives -1 and the not-supported dialog; a
                            // substring error is caught below with the same result.
                            if (indexStart1 != -1 && indexEnd1 != -1 && indexStart2 != -1 && indexEnd2 != -1 && indexStart3 != -1 && indexEnd3 != -1)
                            {        
                                String url = response.substring(indexStart1+2,indexEnd1);
                                final String text = response.substring(indexStart2 + 2, indexEnd2);
                                String title = response.substring(indexStart3 + 2, indexEnd3);
                                String javascript = response.substring(indexEnd3 + 2, response.length());
                                AutoLoginActivity.this.setTitle(title);
                                
                                doAutologin(url, text,javascript);
                            } 
                            else
                            {
                                showNotSupportedMessage();
                            }
                        } 
                        catch (Exception e) 
                        {
                            showNotSupportedMessage();
                            ClientLog.e(LOG_TAG,"Error!",e);
                        }
                      
                    }
                    
                    @Override
                    public void failure(Object result, String errMessage)
                    {
                        // A failed request only shows the error text; the activity stays open with
                        // nothing loaded.
                        Toast.makeText(AutoLoginActivity.this, errMessage, Toast.LENGTH_LONG).show();                      
                    }
                };
                getNetworkManagerInstance().runUrl(this, getHandler(), httpget, null, null, caller);       
            }
        }
        catch (Exception e) 
        {
            // Errors while building the request are rethrown unchecked, with the URL for context.
            throw new RuntimeException("Error creating request in AutoLogin: "+myUrl,e);
        }
    }
    
    
    /**
     * The dialog cannot be cancelled, and OK finishes the activity, so an unsupported login always
     * closes the screen.
     */
    private void showNotSupportedMessage()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(AutoLoginActivity.this);
        builder.setMessage("Login is not supported for this provider.")
               .setCancelable(false)
               .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       finish();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    
    private void doAutologin(String url, final String text, String javascript2) {
        ClientLog.d(LOG_TAG,"doAutologin");
        // Clears the flag so that the first page finish runs the login script rather than treating
        // the login as sent.
        setAuthenticatingRunning(false);
        showWaitIcon();
        
        _javascript = javascript2;
       
        initWebView();
       
        // A WebView holds a single client, so this one replaces any client set earlier.
        WebViewClient webViewClient = new WebViewClient() 
        {            
            @Override
            public void onPageFinished(WebView view, String url)
            {
                // After "Login Sent", finished pages only clear the waiting UI; before it, every
                // finished page shows the hint text (or hides it when empty) and reruns the
                // script.
                if ( isAuthenticatingRunning() )
                {
                    ClientLog.d(LOG_TAG,"isAuthenticatingRunning()");
                    hideWaitMessages();
                }
                else 
                {
                    ClientLog.d(LOG_TAG,"!isAuthenticatingRunning() with text=" + text);
                    TextView loginText = (TextView)findViewById(R.id.loginText);            
                    if ( text != null && !"".equals(text) )
                    { 
                        loginText.setText(text);
                    }
                    else 
                    {
                        loginText.setVisibility(View.GONE);
                    }
    
                    
                    // A javascript: URL runs the code in the loaded page instead of navigating
                    // away.
                    String javascriptStr = "javascript:invokeLogin(); " + _javascript;
                    _webView.loadUrl(javascriptStr);                    
                }
            }       
        };
                
        _webView.setWebViewClient(webViewClient);
        ClientLog.d(LOG_TAG,"loading web " + url);
        _webView.loadUrl(url);      
    }

    private void hideWaitMessages() {
        hideWaitIcon();
        TextView loginText = (TextView)findViewById(R.id.loginText);
        loginText.setVisibility(View.GONE);
    }
    
    private void initWebView() 
    {
        _webView = (WebView)findViewById(R.id.loginWebView);
        
        _webView.requestFocus();
        
        Object jsInterface = new Object()
        {
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void errorCallback(String description)
            {
                if ( "Login Sent".equals(description) ) 
                {
                    setAuthenticatingRunning(true);
                }
                else
                {
                    Runnable r = new Runnable()
                    {
                        public void run() 
                        {                
                            hideWaitMessages();
                        } 
                    };
                    getHandler().post(r);
                }               
            }
        };
        
        // Page scripts reach the callback as autologin.errorCallback(...).
        _webView.addJavascriptInterface(jsInterface , "autologin");
        
        // Needed both for the javascript: URL and for the bridge calls.
        _webView.getSettings().setJavaScriptEnabled(true);    
    }
    
    
    private void loadWebView(String url, String data)
    {                
        _webView.loadDataWithBaseURL(url, data, "text/html", "utf-8", null);
    }
    
    /**
     * Restarts from the server fetch, not just a page reload, so a fresh script is used.
     */
    protected void reloadUrl()
    {
        doWork();
    }
    
    /**
     * Shows the wait icon, then calls the empty hook that subclasses may override; onPageFinished
     * does the same with hiding.
     */
    public void onPageStarted(WebView view, String url) 
    {
        showWaitIcon();               
        doPageStarted(view, url);        
    }
    
    public void onPageFinished(WebView view, String url) 
    {
        hideWaitIcon();               
        doPageFinished(view, url);        
    }
    
    /*
     * override the methods below to create custom behavior 
     */
    
    protected void doPageStarted(WebView view, String url) 
    {
    
    }
    
    protected void doPageFinished(WebView view, String url) 
    {
    
    }
    
    private boolean isAuthenticatingRunning()
    {
        return _authenticatingRunning;
    }
    
    private void setAuthenticatingRunning(boolean authenticatingRunning) 
    {
        _authenticatingRunning = authenticatingRunning;
    }
    
    @Override
    protected List<ContentObserver> getContentObservers()
    {
        return null;
    }

    @Override
    public String getScreenId()
    {
        return "/AutoLogin";
    }

}

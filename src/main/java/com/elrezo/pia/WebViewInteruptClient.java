/*
 * Turns in-page navigation into native app actions. A WebView using this client, page JavaScript
 * calling doInterupt through the bridge, or ReviewsUtil calling it directly all pass a URL that is
 * matched against "/interupt/<action>." markers and the mailto, geo and tel schemes. The first
 * matching branch stores a registration key, shows alerts, starts account or settings screens,
 * deletes an account or opens the market, and the boolean result tells the WebView whether the app
 * consumed the link. Page start and finish events are forwarded to the host when it is a
 * PIAAbstractWebActivity. Query values are cut out of the raw URL string, with no
 * percent-decoding.
 */
package com.elrezo.pia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.LoginActivity;
import com.elrezo.android.activities.SettingsActivity;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.activities.PIAAbstractWebActivity;
import com.elrezo.pia.data.accounts.AccountCredentialsActivity;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.data.accounts.PIAAccountsCategoryTabActivity;

public class WebViewInteruptClient extends WebViewClient 
{	
	private static final String LOG_TAG = "WebViewInteruptClient";
	/**
	 * Host activity that supplies the context for dialogs and intents, the handler and the API
	 * manager, and that receives forwarded page events.
	 */
	private AbstractActivity _context;
    
    public WebViewInteruptClient(AbstractActivity context)
    {
        super();        
        _context = context;

    }
    
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) 
    {
		// Hosts of any other type get no page callbacks.
		if(_context instanceof PIAAbstractWebActivity)
		{
			((PIAAbstractWebActivity)_context).onPageStarted(view, url);
		}
					
	}


    @Override
    public void onPageFinished(WebView view, String url)
    {
    	if(_context instanceof PIAAbstractWebActivity)
        {
            ((PIAAbstractWebActivity)_context).onPageFinished(view, url);
        }
           	
    }
   
    
	/**
	 * Returning true stops the WebView from loading the URL itself; false, from the unmatched
	 * branch, lets it load normally.
	 */
	@Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
	{	
		return doInterupt(url);
	}
	
	/**
	 * Also reachable from page JavaScript through the bridge. The account-screen branches post
	 * their startActivity to the host's handler instead of calling it inline.
	 */
	@JavascriptInterface
	public boolean doInterupt(String url)
	{		
		boolean returnValue = false;
		// Runs before any matching, so a PIAAccountDetailsActivity host shows its loading progress
		// even for URLs that end up unmatched.
		if ( _context instanceof PIAAccountDetailsActivity )
		{
		    ((PIAAccountDetailsActivity)_context).showLoadingProgress();
		}
		     
		
		 ClientLog.e(LOG_TAG,"doInterupt started with " +  url);
		    // Branches are tested in order and the first match wins; the trailing dot in each
		    // marker keeps "/interupt/popup." from matching "/interupt/popupurl." links.
		    if ( url != null && url.indexOf("/interupt/doRegistration.") != -1) 
		    {
		    	
		        // The key is the value after "registrationKey=" up to the next '&', or empty if
		        // absent, and it is saved in settings as is.
		        String registrationKey = extractRegistrationKey(url);
		        SettingsManager.setRegistrationKey(_context, registrationKey);
		        returnValue = true;
		    } 
		    else if ( url.indexOf("/interupt/showview.") != -1)
		    {
		    	String requestedUrl = extractUrl(url);
		    	showUrlView(requestedUrl);
		    	returnValue = true;
		    }
		    else if ( url.indexOf("/interupt/closeview.") != -1)
		    {
		    	// Consumes the link without doing anything, so the WebView stays on its current
		    	// page.
		    	returnValue = true;
		    }
		    else if ( url.indexOf("/interupt/popup.") != -1)
		    {
		        // Double underscores in the message stand for spaces, e.g. "Try__again" is shown
		        // as "Try again".
		        String correctedMessage = extractMessage(url);
		        LoginActivity.alert(_context, null, correctedMessage);
		        returnValue = true;
		    }
		    else if ( url.indexOf("/interupt/popupurl.") != -1)
		    {
		        String correctedMessage = extractMessage(url);
		        // Everything after "url=" is taken, so the target may carry its own query string.
		        final String requestedUrl = extractUrl(url);
						        	
		        AlertDialog.Builder builder = new AlertDialog.Builder(_context);
		        builder.setMessage(correctedMessage)
		               .setCancelable(true)
		               .setPositiveButton("OK", new DialogInterface.OnClickListener() 
		               						{
			    							           public void onClick(DialogInterface dialog, int id) 
			    							           {										           	
			    							        	   // The view opens only after the user taps OK; Cancel
			    							        	   // leaves the current page as it is.
			    							        	   showUrlView(requestedUrl);			    							        	   
			    							           }
		               						}
		               )
		               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		               								{
													           public void onClick(DialogInterface dialog, int id)
													           {
													                if ( dialog != null )
													                {
													                	dialog.cancel();
													                }
													           }
		               								}
		               );
		        AlertDialog alert = builder.create();
		        alert.show();
		        returnValue = true;
		    }
		    else if ( url.indexOf("/interupt/addAccount.") != -1)
		    {
		    
		        String providerID = extractParameter(url, "providerID");
		        String providerName = correctMessage(extractParameter(url, "providerName"));
		        Intent intent;
		        // extractParameter yields an empty string for a missing parameter, so a link
		        // lacking either value falls back to the category tabs for picking a provider;
		        // otherwise providerID must parse as an int.
		        if ( "".equals(providerID) || "".equals(providerName) )
		        {
		     		   intent = PIAAccountsCategoryTabActivity.getCreationIntent(_context);
		        }
		        else
		        {		        
		        	   intent = AccountCredentialsActivity.getCreationIntent(_context, Integer.parseInt(providerID), providerName, null);
		        }
		        _context.startActivity(intent);
		        returnValue = true;
		    }
		    else if ( url.indexOf("/interupt/refreshAccount.") != -1)
		    {
		    	ClientLog.e(LOG_TAG,"/interupt/refreshAccount");
		    	final String accountID = extractParameter(url, "accountID");
		    	// The start runs later through the host's handler rather than inside this call, as
		    	// in the other account-screen branches.
		    	final Intent intent = PIAAccountDetailsActivity.getRefreshIntent(_context, accountID, 2);
		    	Runnable r = new Runnable()
                {
                    public void run() 
                    {                
                    	_context.startActivity(intent);
                    } 
                };
                _context.getHandler().post(r);                
		        returnValue = true;
		    }
		    else if ( url.indexOf("/interupt/autoLogin.") != -1)
		    {
		       String accountID = extractParameter(url, "accountID");
		       final Intent intent = PIAAccountDetailsActivity.getAutoLoginIntent(_context, accountID);
		       Runnable r = new Runnable()
               {
                   public void run() 
                   {                
                       _context.startActivity(intent);
                   } 
               };
               _context.getHandler().post(r);               		  
		       returnValue = true;		       
		    }
		    else if ( url.indexOf("/interupt/editAccount.") != -1)
		    {
		    	String accountID = extractParameter(url, "accountID");
		    	
		    	if ( _context != null)
		    	{
		    		// Records an "ErrorEdit" event for this screen, with the account ID passed
		    		// along, before opening the edit screen.
		    		_context.reportEventGoogle(_context.getScreenId(), "ErrorEdit", accountID, 0);
		    	}
		    	
		    	final Intent intent = PIAAccountDetailsActivity.getEditIntent(_context, 0);
		    	
		    	Runnable r = new Runnable()
                {
                    public void run() 
                    {                
                    	_context.startActivity(intent);
                    } 
                };
                _context.getHandler().post(r); 
		    	
		    	returnValue = true;
		    }
		    else if ( url.indexOf("/interupt/deleteAccount.") != -1)
		    {
		        final String accountID = extractParameter(url, "accountID");
		        // The wait dialog opened here is closed by both callbacks of the caller handed to
		        // deleteAccount.
		        _context.showWaitDialog("Deleting...");
		        ServiceCaller caller = new ServiceCaller(){
		        
                    @Override
                    public void success(Object result)
                    {
                        _context.hideWaitDialog();
                        Toast.makeText(_context, "Account was successfully deleted", Toast.LENGTH_LONG).show();

                        _context.getMyApplication().onDeleteAccount(_context, accountID);                      
                        // The deleted account's screen closes back to the dashboard, as the menu's Delete does.
                        _context.setResult(AbstractActivity.RESULT_CLOSE_ALL_ACTIVITIES);
                        _context.finish();
                    }
                    
                    @Override
                    public void failure(Object result, String errorMessage)
                    {
                        // On failure the screen stays open, and the error text is appended to the
                        // toast.
                        Toast.makeText(_context, "Account was not deleted: " + errorMessage, Toast.LENGTH_LONG).show();
                        _context.hideWaitDialog();
                    }
		        };
		        _context.getAPIManagerInstance().deleteAccount(_context, _context.getHandler(), accountID, caller);
		        returnValue = true;
		    }
		    else if ( url.indexOf("/interupt/showAccount.") != -1)
		    {
		    	final String accountID = extractParameter(url, "accountID");
		    	final Intent intent = PIAAccountDetailsActivity.getCreationIntent(_context, accountID, 0, null);
		    	Runnable r = new Runnable()
	            {
	                public void run() 
	                {                
	                	_context.startActivity(intent);
	                } 
	            };
	            _context.getHandler().post(r);		    	
		        returnValue = true;
		    }
		    else if (url.indexOf("/interupt/market.") != -1)
		    {
		    	String queryUrl = extractUrl(url);
		        // The whole tail after "url=" is handed to the application's market launcher.
		        _context.getMyApplication().runAndroidMarket(_context, queryUrl);        
		        returnValue = true;
		    }
		    else if ( url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:"))
		    {
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	_context.startActivity(intent);
		    	returnValue = true;
		    }
		    else if ( url.indexOf("/interupt/support.") != -1)
		    {
		    	SettingsActivity.sendSupport(_context);
		    	returnValue = true;
		    }
		    else
		    {
		        ClientLog.d(LOG_TAG,"interupt not catched, returning false");
		        returnValue = false;//Default value
		    }
		    
		    return returnValue;
	}

	/**
	 * Does nothing unless the host is a PIAAccountDetailsActivity; the requested path is appended
	 * to LoginManager.commonServer, so it must be relative to that server.
	 */
	private void showUrlView(String requestedUrl)
	{
		ClientLog.d(LOG_TAG,"showUrlView requestedUrl=" + requestedUrl);
    	if(_context instanceof PIAAccountDetailsActivity)
    	{
    		String category = "finance";
    		String accountId = "";
    		// For a "getHrBlockDetails" path, the account ID is everything after the first
    		// "accountID=", e.g. "/x/getHrBlockDetails.htm?accountID=7" gives "7" and category
    		// "hrblock"; other paths use "finance" with an empty ID.
    		if ( requestedUrl.contains("getHrBlockDetails"))
    		{
    			int index = requestedUrl.indexOf("accountID=") + "accountID=".length();
    			accountId = requestedUrl.substring(index);
    			category = "hrblock";
    		}
    		ClientLog.d(LOG_TAG,"accountId=" + accountId);
    		Intent intent = PIAAccountDetailsActivity.getCreationIntent(_context, LoginManager.commonServer + requestedUrl, category, accountId);
    		_context.startActivity(intent);
    	}
	}


	private static String extractMessage(String url)
	{
		String message = extractParameter(url, "message");
        String correctedMessage = correctMessage(message);
        return correctedMessage;
	}
	
	/**
	 * replaceAll reads "__" as a pattern that matches literally, scanning left to right, so
	 * "a___b" becomes "a _b".
	 */
	private static String correctMessage(String message)
	{
        String correctedMessage = message.replaceAll("__", " ");
        return correctedMessage;
	}


	/**
	 * Unlike extractParameter, this does not stop at '&':
	 * "/interupt/showview.htm?url=/a.htm?b=1&c=2" gives "/a.htm?b=1&c=2".
	 */
	private static String extractUrl(String url) 
	{
		String parameterName = "url=";
		
	    int index = url.indexOf(parameterName) + parameterName.length();
	    
	    int length = url.length();
	    
	    String parameterValue  = url.substring(index, length);
	    
	    return parameterValue;
	}
		

    private static String extractRegistrationKey(String url) 
    {
        String parameterName = "registrationKey";
        return extractParameter(url, parameterName);
    }
    
    /**
     * Finds the first "name=" anywhere in the string and returns its value up to the next '&' or
     * the end, e.g. "accountID" in "?accountID=42&x=1" gives "42"; returns "" when the name is
     * absent or the value is empty.
     */
    private static String extractParameter(String url, String parameterName) 
    {
        String searchFor = parameterName + "=";
        int beginIndex = url.indexOf(searchFor);
        String parameterValue;
        if ( beginIndex == -1 )
        {
        	parameterValue = "";
        }
        else
        {
	        beginIndex = beginIndex + searchFor.length();
	        int length = url.length();
	        int newLength = url.indexOf("&", beginIndex);
	        if ( newLength != -1 ) 
	        {
	            length = newLength;
	        }
	        else
	        {
	            newLength = url.length();
	            length = newLength;
	        }
	        parameterValue  = url.substring(beginIndex, length);
        }
        return parameterValue;
    }
}

/*
 * Handles a platform search intent by looking up providers that match the query text, capped at 20
 * results with no subcategory. Results arrive in the ServiceCaller callbacks. An empty list gives
 * a toast, and any other result opens the providers list screen. A failure shows the server
 * message.
 */
package com.elrezo.pia.activities;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.data.ProvidersList;
import com.elrezo.pia.data.accounts.PIAProvidersListActivity;

import java.util.List;

public class PIASearchActivity extends PIAAbstractActivity {

  private static final String LOG_TAG = "PIASearchActivity";

  @Override
  public void doOnCreate(Bundle savedInstanceState) {
    super.doOnCreate(savedInstanceState);
    final Intent intent = getIntent(); 
    // Other launch actions run only the parent's setup, and no search is made.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
    	final String query = intent.getStringExtra(SearchManager.QUERY); 
    	doMySearch(query);
    }
  }
  
  private void doMySearch(final String pattern) {
  	ClientLog.d(LOG_TAG, "doMySearch with "+pattern);
  	// Only the empty string is rejected here; a null query still goes on to searchProviders.
  	if("".equals(pattern)) {
  		Toast.makeText(this, "Enter search criteria", Toast.LENGTH_LONG).show();
  	} else {
  		final Activity activity = this;
  		final ServiceCaller serviceCaller = new ServiceCaller() {
        @Override
        public void success(Object retval) {
        	final ProvidersList providerBeans = (ProvidersList) retval;
        	if(providerBeans.size() == 0) {
          	 Toast.makeText(activity, "No result for: "+ pattern, Toast.LENGTH_LONG).show();
        	}
        	else {
            // The list is keyed "search_" plus the pattern and shows the same limit of 20 that the
            // search request uses.
            Intent intent = PIAProvidersListActivity.
            getCreationIntent(activity, "search_"+pattern
            		, providerBeans, "Search Results: "+pattern, 20, null);
            startActivityForResult(intent, 1);
        	}
        }

        @Override
        public void failure(Object retval, String message) {
          Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
      };
      
      //search all
  		getAPIManagerInstance().searchProviders(this, getHandler(), pattern, getSubCategory(), 20, serviceCaller);
  	}
  }

	/**
	 * Every search therefore passes a null subcategory to searchProviders.
	 */
	private String getSubCategory() {
		return null;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	public String getScreenId() {
	  	return "/SearchActivity";
	}
}

/*
 * Shows a list of credit card summaries and reloads it whenever the summary content URI reports a
 * change. Loading goes through a ServiceCaller whose success builds or refreshes the list adapter.
 * The data comes from the application's cached summary list when there is one, otherwise from a
 * CreditDbFetchTask run on the database URI. Reloads started by the observer show an updating
 * animation, and each outcome of the caller hides it again. Tapping any row except the first opens
 * account details for that card.
 */
package com.elrezo.pia.data.payments.creditcard;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.r.R;

import java.util.List;

public class PIACreditCardsActivity  extends PIAAbstractActivity  implements AdapterView.OnItemClickListener
{

	private static final String LOG_TAG = "PIACreditCardsActivity";
	CreditCardListAdapter _adapter;
	private ContentObserver _observer;
	
    @Override
    protected void doOnCreate(Bundle savedInstanceState)
    {	
    	ClientLog.d(LOG_TAG, "doOnCreate started");
    	
    	setContentView(R.layout.credit_card_layout);
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.overview_title);
    	super.doOnCreate(savedInstanceState);
		
		TextView title = (TextView) findViewById(R.id.titleText);
    	title.setText("Credit Cards");
    	
        // getList looks the view up by id on each call, so this has to come after setContentView.
        getList().setOnItemClickListener(this);
    	
		// Passing getHandler() makes onChange run on that handler's thread; each notification
		// reloads with fromObserver true, so the updating animation is shown and later hidden.
		_observer = new ContentObserver(getHandler()) {
			  @Override
			  public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "onChange started");
				getCreditCardsData(true);
			  }
		};
		 
		// With notifyForDescendents false, only changes reported for exactly this URI reach the
		// observer, not changes to URIs below it.
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.CREDIT_CARDS_SUMMARY_URI, false, _observer);
		
    	getCreditCardsData(false);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Balances the registration made in doOnCreate; without it the observer would keep
    	// reloading into a destroyed activity.
    	getContentResolver().unregisterContentObserver(_observer );
    }
    
	@Override
	protected Uri getFetchUri()
	{
		return PIASettingsManager.FETCH_URIs.CREDIT_CARDS_SUMMARY_URI;
	}
	
	/**
	 * Delivers the summary list to the caller below, either straight away from the application
	 * cache or later from the background task. fromObserver only decides whether the updating
	 * animation is shown and hidden.
	 */
	private void getCreditCardsData(final boolean fromObserver)
	{
		ClientLog.d(LOG_TAG, "getCreditCardsData started");
		
		final PIACreditCardsActivity activity = this;
	  	ServiceCaller caller = new ServiceCaller()
	  	{
			@Override
			public void success(Object data) 
			{
				ClientLog.d(LOG_TAG, "data returned successfuly");
				// The initial progress indicator is hidden on every success, including a null
				// result.
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				// A null result leaves any existing adapter and its rows as they were.
				if (data == null)
				{
					ClientLog.d(LOG_TAG, "data is null");
					if (fromObserver)
					{
						hideUpdatingAnimation();
					}
					return;
				}
				// Unchecked cast: both sources must deliver a List of CreditCardBean, or this
				// throws ClassCastException.
				List<CreditCardBean> list = (List<CreditCardBean>)data;
				
				// The first load creates and attaches the adapter. Later loads reuse it and call
				// notifyDataSetChanged, so the ListView keeps the same adapter.
				if (_adapter == null)
				{
					_adapter = new CreditCardListAdapter(activity);
					_adapter.setList(list);
					getList().setAdapter(_adapter);
				}
				else
				{
					_adapter.setList(list);
					_adapter.notifyDataSetChanged();
				}
				
				if (fromObserver)
				{
					hideUpdatingAnimation();
				}

			}

			@Override
			public void failure(Object data, String description) 
			{
				// Failure leaves the loading progress view as it was; only the observer's
				// animation is hidden.
				if (fromObserver)
				{
					hideUpdatingAnimation();
				}

			}
	  		
	  	};
	  	
		if (fromObserver)
		{
			showUpdatingAnimation();
		}

	  	// When the cache holds a list, success runs synchronously on this thread before the method
	  	// returns.
	  	List<CreditCardBean> list = getMyApplication().getCreditSummaryList();
	  	if (list != null)
	  	{
	  		caller.success(list);
	  	}
	  	else
	  	{
			if (fromObserver)
			{
				showUpdatingAnimation();
			}
			// Runs asynchronously and reports through the same caller, so the adapter is updated
			// by the callback rather than here.
			CreditDbFetchTask task = new CreditDbFetchTask(caller, getApplication())	;
			task.execute(PIASettingsManager.DB_URIs.CREDIT_CARDS_SUMMARY_URI);
			ClientLog.e(LOG_TAG, "credit db task executed");
	  	}
	}


    
	private ListView getList()
	{
		ListView list = (ListView)this.findViewById(R.id.ccItemList);
		return list;
	}


	@Override
	public void onItemClick(AdapterView<?> a, View view, int position, long id)
	{	
		ClientLog.d(LOG_TAG, "onItemClick started");
		
		Object alertItem = a.getItemAtPosition(position);
		if (alertItem instanceof CreditCardBean)
		{
			// Position 0 never opens details; clicks on it are ignored.
			if (position != 0)
			{
				CreditCardBean item = (CreditCardBean)a.getItemAtPosition(position);
				if (item != null)
				{
					// The analytics event carries this screen's id, the provider name and the
					// clicked position.
					this.reportEventGoogle(this.getScreenId(), "Account", item.getProviderName(), position);
				}
				Intent intent = PIAAccountDetailsActivity.getCreationIntent(this, item.getAccountID(), 0, "finance");
				startActivity(intent);
			}
		}
	}
	
	public static Intent getCreationIntent(Activity context)
	{
		final Intent intent = new Intent(context, PIACreditCardsActivity.class);
		return intent;
	}

	@Override
	public String getScreenId()
	{
		// Passed to reportEventGoogle in onItemClick to identify this screen.
		return "/Overview/CreditCards";
	}


}

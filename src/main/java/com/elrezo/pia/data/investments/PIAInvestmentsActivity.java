/*
 * Shows the investments account list and the investments total, and mirrors the cash screen. It
 * reuses CashSummaryListAdapter, CashSummaryBean and CashDbFetchTask, pointed at the investments
 * summary URIs. Two content observers reload the list or the total when their URIs change, and
 * onDestroy unregisters both. The list comes from the application's cached investments list when
 * that is non-null, otherwise from the database. Unlike the cash screen, the total is computed at
 * create from the "Investments" entry of the money summary, not taken from the intent.
 */
package com.elrezo.pia.data.investments;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.data.cash.CashDbFetchTask;
import com.elrezo.pia.data.cash.CashSummaryBean;
import com.elrezo.pia.data.cash.CashSummaryListAdapter;
import com.elrezo.pia.data.money.MoneyDbFetchTask;
import com.elrezo.pia.data.money.MoneySummaryBean;
import com.elrezo.r.R;

import java.util.List;

public class PIAInvestmentsActivity extends PIAAbstractActivity implements OnItemClickListener {
	
	private static final String LOG_TAG = "PIAInvestmentsActivity";
	
	protected ContentObserver _investmentsSummaryObserver;
	protected ContentObserver _moneySummaryObserver;
	
	/**
	 * Created on the first successful load, then reused; later loads replace its list and notify.
	 */
	CashSummaryListAdapter _adapter;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.investments_layout);
		
		// loading a custom title layout to the window title
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE, R.layout.overview_title);		
		
        super.doOnCreate(savedInstanceState);
        
        // Hidden by any call to the success callback, including one with null data.
        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
        
		TextView titleText = (TextView)findViewById(R.id.titleText);
		
		titleText.setText("Investments");
		
		getList().setOnItemClickListener(this);
		
		Uri investmentsSummaryUri = PIASettingsManager.XML_URIs.INVESTMENTS_SUMMARY_URI;
		
		// Exceptions thrown by the reload are logged and swallowed, so they do not escape
		// onChange.
		_investmentsSummaryObserver = new ContentObserver(getHandler())
		{
			public void onChange(boolean selfChange)
			{
				try
				{
					ClientLog.d(LOG_TAG, "_investmentsSummaryObserver onChange started");
					getInvestmentsSummary(true);
				}
				catch(Exception ex)
				{
					ClientLog.e(LOG_TAG, "Error!", ex);
				}
			}
		};
		
		// notifyForDescendants false: only this exact URI triggers the observer.
		getContentResolver().registerContentObserver(investmentsSummaryUri,
				false,
				_investmentsSummaryObserver);
		
		Uri moneySummaryUri = PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI;
		
		_moneySummaryObserver = new ContentObserver(getHandler())
		{
			public void onChange(boolean selfChange)
			{
				try
				{
					ClientLog.d(LOG_TAG, "_moneySummaryObserver onChange started");
					updateTotal();
				}
				catch(Exception ex)
				{
					ClientLog.e(LOG_TAG, "Error!", ex);
				}
			}
		};
		
		getContentResolver().registerContentObserver(moneySummaryUri,
				false,
				_moneySummaryObserver);		
		
		// false: no updating animation on first load; the loading spinner covers it.
		getInvestmentsSummary(false);
		
		// getCreationIntent carries no total, so it is computed here from the money summary.
		updateTotal();
	}
	
	
	@Override
	protected Uri getFetchUri() {
		return PIASettingsManager.FETCH_URIs.INVESTMENTS_SUMMARY_URI;
	}	
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		getContentResolver().unregisterContentObserver(_moneySummaryObserver);
		getContentResolver().unregisterContentObserver(_investmentsSummaryObserver);
	}	
	
	
	private void getInvestmentsSummary(final boolean fromObserver)
	{
		ClientLog.d(LOG_TAG, "getInvestmentsSummary started");
		
		ServiceCaller caller = new ServiceCaller()
		{
			@Override
			public void failure(Object data,
					String errorDescription) {
				ClientLog.e(LOG_TAG, "Error! " + errorDescription);
				
				if (fromObserver)
					hideUpdatingAnimation();
				
			}

			@Override
			public void success(Object data) {
				
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				
				if (data == null)
				{
					ClientLog.d(LOG_TAG, "getInvestmentsSummary got null in caller");
					return;
				}
				
				ClientLog.d(LOG_TAG, "success started with data != null");
				
				if (!(data instanceof List))
				{
					ClientLog.e(LOG_TAG, "Error! got wrong type: " + data);
					return;
				}
				
				// Investment rows use the CashSummaryBean type so that CashSummaryListAdapter can
				// display them.
				@SuppressWarnings("unchecked")
				List<CashSummaryBean> listXml = (List<CashSummaryBean>)data;
				
				if (_adapter != null)
				{
					_adapter.setList(listXml);
					_adapter.notifyDataSetChanged();
				}
				else
				{
					_adapter = new CashSummaryListAdapter(PIAInvestmentsActivity.this);
					_adapter.setList(listXml);
					
					getList().setAdapter(_adapter);
				}					
				
				ClientLog.d(LOG_TAG, "investments list updated");
				
				if (fromObserver)
					hideUpdatingAnimation();							
			}
			
		};
		
		// Cached list from the application object; when it is null, CashDbFetchTask queries the
		// investments database URI and answers through caller.
		List<CashSummaryBean> list = getMyApplication().getInvestmentsSummaryList();
		if (list != null)
		{
			caller.success(list);
		}
		else
		{
			// The animation is shown only on the database path; failure and success hide it again
			// when fromObserver is true.
			if (fromObserver)
				showUpdatingAnimation();
			
			CashDbFetchTask task = new CashDbFetchTask(caller, getApplication());
			task.execute(PIASettingsManager.DB_URIs.INVESTMENTS_SUMMARY_URI);
			ClientLog.d(LOG_TAG, "Cash db task executed");
		}
	}
	
	/**
	 * Finds the money summary entry named "Investments" and writes its balance to the total view.
	 * The summary comes from the application cache when it is non-empty, otherwise from
	 * MoneyDbFetchTask.
	 */
	private void updateTotal()
	{
		ClientLog.d(LOG_TAG, "updateTotal started");
		
		ServiceCaller caller = new ServiceCaller()
		{
			@Override
			public void failure(Object data,
					String errorDescription) {
				ClientLog.e(LOG_TAG, "Error in updateTotal! " + errorDescription);
			}

			@Override
			public void success(Object data) {
				
				if (data == null)
				{
					ClientLog.d(LOG_TAG, "updateTotal got null in caller");
					return;
				}
				
				if (!(data instanceof List))
				{
					ClientLog.e(LOG_TAG, "Error! got wrong type: " + data);
					return;
				}
				
				@SuppressWarnings("unchecked")
				List<MoneySummaryBean> listXml = (List<MoneySummaryBean>)data;
				
				ClientLog.d(LOG_TAG, "going to update total");
				
				for (MoneySummaryBean item : listXml)
				{
					// Exact, case-sensitive match; with no matching entry the total text stays
					// unchanged.
					if (item.getName().equals("Investments"))
					{
						TextView totalText = (TextView)findViewById(R.id.cashTotal);
						String currency = "";
						
						if (item.getCurrency() != null)
							currency = item.getCurrency();
						
						// balances that already contain a comma are shown as they are
						if (item.getBalance().indexOf(",") < 0)
						{
							// Examples: "5000" parses and is formatted by
							// formatCurrencyValue("5000", currency); "n/a" fails to parse and is
							// shown as currency + "n/a". The parsed value is only logged.
							try
							{
								double val = Double.parseDouble(item.getBalance());
								
								ClientLog.d(LOG_TAG, "total is " + val);
								
								totalText.setText(ViewUtil.formatCurrencyValue(item.getBalance(), currency));							
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								
								ClientLog.e(LOG_TAG, "Error in number format", ex);
								
								totalText.setText(currency + item.getBalance());
							}
						}
						else
						{
							totalText.setText(currency + item.getBalance());
						}
						
						ClientLog.d(LOG_TAG, "total updated");
						
						// Returns after the first match; later entries with the same name are
						// ignored.
						return;
					}
				}
				
			}
			
		};
		
		List<MoneySummaryBean> list = getMyApplication().getMoneySummaryList();
		
		// An empty cached list counts as missing and triggers a database fetch.
		if (list == null || list.size() == 0)
		{
			MoneyDbFetchTask task = new MoneyDbFetchTask(caller, getApplication());
			task.execute(PIASettingsManager.DB_URIs.MONEY_SUMMARY_URI);			
		}
		else
		{
			caller.success(list);
		}		
	}
	
	private ListView getList()
	{
		ListView list = (ListView)findViewById(R.id.cashItemsList);
		
		return list;
	}	
	
	public static Intent getCreationIntent(Activity parent)
	{
		Intent intent = new Intent(parent, PIAInvestmentsActivity.class);
		return intent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		ClientLog.d(LOG_TAG, "onItemClick started");
		
		// instanceof is false for null and for other item types, so those taps are ignored.
		if (parent.getItemAtPosition(position) instanceof CashSummaryBean)
		{
			CashSummaryBean item = (CashSummaryBean)parent.getItemAtPosition(position);
			
			if (item != null)
				reportEventGoogle(getScreenId(), "Account", item.getProviderName(), position);
			
			// Opens details for the tapped row's account ID with the fixed arguments 0 and
			// "finance", the same as the cash screen.
			Intent intent = PIAAccountDetailsActivity.getCreationIntent(this,
					item.getAccountId(),
					0,
					"finance");
			
			startActivity(intent);
		}
	}


	@Override
	public String getScreenId() {
		// Reported as the screen name in reportEventGoogle calls from onItemClick.
		return "Overview/Investments";
	}	

}

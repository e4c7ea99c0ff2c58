/*
 * Shows the cash accounts list and a cash total. On create it shows a loading spinner and
 * registers two content observers: changes to the cash summary URI reload the list, and changes to
 * the money summary URI recompute the total. The list comes from the application's cached cash
 * summary list when that is non-null; otherwise a CashDbFetchTask loads it. Both paths hand the
 * list to the same ServiceCaller, which fills or refreshes the list adapter. The total first shows
 * the string passed in through getCreationIntent, and is later replaced by the "Bank" entry of the
 * money summary. Tapping a row opens that account's details.
 */
package com.elrezo.pia.data.cash;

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
import com.elrezo.pia.data.money.MoneyDbFetchTask;
import com.elrezo.pia.data.money.MoneySummaryBean;
import com.elrezo.r.R;

import java.util.List;

public class PIACashActivity extends PIAAbstractActivity implements OnItemClickListener {
	
	private static final String LOG_TAG = "PIACashActivity";
	
	/**
	 * Extra key shared by getCreationIntent and updateTotalFromIntent; both must use the same key
	 * for the caller's total to appear on open.
	 */
	private static final String TOTAL_INTENT_PARAM = "total";
	
	/**
	 * Observers are kept in fields so onDestroy can unregister the same instances it registered.
	 */
	protected ContentObserver _cashSummaryObserver;
	protected ContentObserver _moneySummaryObserver;
	
	/**
	 * Created on the first successful load; later loads swap the new list into it and notify,
	 * keeping the same adapter on the ListView.
	 */
	private CashSummaryListAdapter _adapter;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cash_layout);
		// The spinner stays visible until the success callback of getCashSummary sets it to GONE.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		
		// loading a custom title layout to the window title
        getWindow().setFeatureInt(
                Window.FEATURE_CUSTOM_TITLE, R.layout.overview_title);		
		
        super.doOnCreate(savedInstanceState);
        
		TextView titleText = (TextView)findViewById(R.id.titleText);
		
		titleText.setText("Cash");
		
		getList().setOnItemClickListener(this);
		
		Uri cashSummaryUri = PIASettingsManager.XML_URIs.CASH_SUMMARY_URI;
		
		// Passing true makes the reload show and then hide the updating animation; getCashSummary
		// still prefers the application cache, so this reload returns the cached list whenever
		// that list is non-null.
		_cashSummaryObserver = new ContentObserver(getHandler())
		{
			public void onChange(boolean selfChange)
			{
				ClientLog.d(LOG_TAG, "onChange started");
				getCashSummary(true);
			}
		};
		
		// With notifyForDescendants false, only notifications for exactly this URI trigger the
		// observer.
		getContentResolver().registerContentObserver(cashSummaryUri,
				false,
				_cashSummaryObserver);
		
		Uri moneySummaryUri = PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI;
		
		_moneySummaryObserver = new ContentObserver(getHandler())
		{
			public void onChange(boolean selfChange)
			{
				ClientLog.d(LOG_TAG, "onChange started");
				updateTotal();
			}
		};
		
		getContentResolver().registerContentObserver(moneySummaryUri,
				false,
				_moneySummaryObserver);		
		
		// false: the first load shows no updating animation, because the loading spinner already
		// covers it.
		getCashSummary(false);
		
		// Shows the caller-supplied total at once; updateTotal is not called here, so the total
		// changes only when the money summary observer fires.
		updateTotalFromIntent();
	}
	
	
	@Override
	protected Uri getFetchUri() {
		return PIASettingsManager.FETCH_URIs.CASH_SUMMARY_URI;
	}	
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		getContentResolver().unregisterContentObserver(_moneySummaryObserver);
		getContentResolver().unregisterContentObserver(_cashSummaryObserver);
	}	
	
	private void updateTotalFromIntent()
	{
		String total = getIntent().getStringExtra(TOTAL_INTENT_PARAM);
		
		TextView totalText = (TextView)findViewById(R.id.cashTotal);
		
		totalText.setText(total);
	}
	
	
	/**
	 * Loads the cash list and fills the ListView through one ServiceCaller. The cached list is
	 * delivered synchronously, or CashDbFetchTask delivers its result later. fromObserver decides
	 * whether the updating animation is shown and hidden around the load.
	 */
	private void getCashSummary(final boolean fromObserver)
	{
		ClientLog.d(LOG_TAG, "getCashSummary started");
		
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
				
				// Null data hides the spinner but leaves the current list and adapter unchanged.
				if (data == null)
				{
					ClientLog.d(LOG_TAG, "getCashSummary got null in caller");
					if (fromObserver)
						hideUpdatingAnimation();
					return;
				}
				
				if (!(data instanceof List))
				{
					ClientLog.e(LOG_TAG, "Error! got wrong type: " + data);
					return;
				}
				
				@SuppressWarnings("unchecked")
				List<CashSummaryBean> listXml = (List<CashSummaryBean>)data;
				
				// Caches the list on the application object, so later calls that read
				// getCashSummaryList skip the database task.
				getMyApplication().setCashSummaryList(listXml, LOG_TAG);
				
				if (_adapter != null)
				{
					_adapter.setList(listXml);
					_adapter.notifyDataSetChanged();
				}
				else
				{
					_adapter = new CashSummaryListAdapter(PIACashActivity.this);
					_adapter.setList(listXml);
					
					getList().setAdapter(_adapter);
				}
				
				if (fromObserver)
					hideUpdatingAnimation();
				
			}
			
		};
		
		if (fromObserver)
			showUpdatingAnimation();
		
		List<CashSummaryBean> list = getMyApplication().getCashSummaryList();
		

		// Cached path: success runs immediately on this thread, before getCashSummary returns.
		if (list != null)
		{
			caller.success(list);
		}
		else
		{
			if (fromObserver)
				showUpdatingAnimation();
			
			// The database query's result or error comes back through caller's success or failure.
			CashDbFetchTask task = new CashDbFetchTask(caller, getApplication());
			task.execute(PIASettingsManager.DB_URIs.CASH_SUMMARY_URI);
			ClientLog.d(LOG_TAG, "bills db task executed");
		}
	}
	
	/**
	 * Recomputes the total from the money summary entry named "Bank". The summary comes from the
	 * application cache when it is non-empty, otherwise from MoneyDbFetchTask. If no such entry
	 * exists, the total text is left as it was.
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
					// Exact, case-sensitive name match; other entries are skipped.
					if (item.getName().equals("Bank"))
					{
						TextView totalText = (TextView)findViewById(R.id.cashTotal);
						String currency = "";
						
						if (item.getCurrency() != null)
							currency = item.getCurrency();
						
						// balances that already contain a comma are shown as they are
						if (item.getBalance().indexOf(",") < 0)
						{
							// Examples: "1234.5" parses, so formatCurrencyValue("1234.5",
							// currency) is shown; "abc" fails to parse and is shown as currency +
							// "abc". The parsed value is only logged, and formatting receives the
							// original string.
							try
							{
								double val = Double.parseDouble(item.getBalance());
								
								ClientLog.d(LOG_TAG, "balance is " + val);
								
								
								totalText.setText(ViewUtil.formatCurrencyValue(item.getBalance(), currency));							
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								
								ClientLog.e(LOG_TAG, "Error in number format", ex);
								
								totalText.setText(currency + item.getBalance());
							}
							
							// Stops at the first "Bank" entry; later duplicates are ignored.
							break;
						}
						else
						{
							totalText.setText(currency + item.getBalance());
							break; 
						}
					}
				}
				
			}
			
		};
		
		List<MoneySummaryBean> list = getMyApplication().getMoneySummaryList();
		
		// An empty list is treated like a missing one and triggers a database fetch.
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
	
	/**
	 * total is shown verbatim in the total view when the activity opens.
	 */
	public static Intent getCreationIntent(Activity parent, String total)
	{
		Intent intent = new Intent(parent, PIACashActivity.class);
		
		intent.putExtra(TOTAL_INTENT_PARAM, total);
		
		return intent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		ClientLog.d(LOG_TAG, "onItemClick started");
		
		// instanceof is false for null and for other item types, so those taps do nothing.
		if (parent.getItemAtPosition(position) instanceof CashSummaryBean)
		{
			CashSummaryBean item = (CashSummaryBean)parent.getItemAtPosition(position);
			
			if (item != null)
				reportEventGoogle(getScreenId(), "Account", item.getProviderName(), position);
			
			Intent intent = PIAAccountDetailsActivity.getCreationIntent(this,
					item.getAccountId(),
					0,
					"finance");
			
			startActivity(intent);
		}
	}


	@Override
	public String getScreenId() {
		// Also passed as the screen name in reportEventGoogle from onItemClick.
		return "/Overview/Cash";
	}
}

/*
 * Hosts the same two-tab add-account screen, but its left tab embeds the provider list rather than
 * the category list. Callers pass a category and a provider query through getCreationIntent, and
 * onCreate reads both back from the extras and forwards them. The right tab always opens the
 * manual bill form in "add" mode. The tab shown first comes from the tabIndex extra.
 */
package com.elrezo.pia.data.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.pia.activities.tabs.PIATabActivity;
import com.elrezo.pia.data.accounts.manual.PIAAddManualBillActivity;
import com.elrezo.r.R;

public class PIAAccountsProvidersTabActivity extends PIATabActivity {

	private static final String LOG_TAG = "PIAAccountsProvidersTabActivity";

	public static final String TAB_INDEX_PARAM_NAME = "tabIndex";
	
	private View _automatically;
	private View _manually;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG, "onCreate started");
		super.onCreate(savedInstanceState);
		
		try {
			// Requesting the custom title must precede setContentView, and setFeatureInt must
			// follow it.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.itinerary_tabs_layout);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.add_account_title);
			((TextView)findViewById(R.id.titleText)).setText("Add Account");
			
			//	 	the TabHost that will contain the Tabs
			final TabHost tabHost = getTabHost();
			tabHost.setOnTabChangedListener(this);
	
			final LayoutInflater infliater = getLayoutInflater();
			
			_automatically = infliater.inflate(R.layout.tab_header_middle, null);
			((TextView)_automatically.findViewById(R.id.tabHeaderText)).setText("Automatically");
			_manually = infliater.inflate(R.layout.tab_header_middle, null);
			((TextView)_manually.findViewById(R.id.tabHeaderText)).setText("Manually");
	
			TabHost.TabSpec automatically = tabHost.newTabSpec("left")
			.setIndicator(_automatically);
			
			TabHost.TabSpec manually = tabHost.newTabSpec("right")
			.setIndicator(_manually);
	
			// The category and the queryProvider extra stored by getCreationIntent are forwarded
			// to the provider list.
			Intent intent_auto = PIAProvidersListActivity.getCreationIntent(this, getCategory(), getIntent().getStringExtra("queryProvider"));
			Intent intent_maul = PIAAddManualBillActivity.getCreationIntent(this, "add");
	
			// Also forwards the launching intent's data URI to the provider list.
			intent_auto.setData(getIntent().getData());
			tabHost.addTab(automatically.setContent(intent_auto));
			tabHost.addTab(manually.setContent(intent_maul));
	      
			tabHost.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabs_layer_bg));
	
			tabHost.setCurrentTab(getSelectedIndexFromIntent());
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	/**
	 * Returns null when the intent carries no category extra.
	 */
	private String getCategory() {
		return getIntent().getStringExtra("category");
	}

	/**
	 * Either argument may be null and is then read back as null; a search-only launch, for
	 * example, passes null as the category. No tabIndex is set, so the automatic tab opens first.
	 */
	public static Intent getCreationIntent(Activity activity, String category, String queryProvider) {
		final Intent intent = new Intent(activity, PIAAccountsProvidersTabActivity.class);
		intent.putExtra("category", category);
		intent.putExtra("queryProvider", queryProvider);
		return intent;
	}

	private int getSelectedIndexFromIntent() {
		ClientLog.d(LOG_TAG, "getSelectedIndexFromIntent started");
		// Defaults to 0, the provider list tab. A value of 1 selects the manual tab, following the
		// order of addTab.
		int selectedTab = getIntent().getIntExtra(TAB_INDEX_PARAM_NAME, 0);
		ClientLog.d(LOG_TAG, "getSelectedIndexFromIntent with selectedTab " + selectedTab);
		return selectedTab;
	}

	/**
	 * These views are null if onCreate failed before inflating them. The middle slots are unused
	 * here.
	 */
	@Override
	protected View getLeftLayout() {
		return _automatically ;
	}

	@Override
	protected View getMiddleLayout2() {
		return null;
	}

	@Override
	protected View getMiddle1Layout() {
		return null;
	}

	@Override
	protected View getRightLayout() {
		return _manually ;
	}

}

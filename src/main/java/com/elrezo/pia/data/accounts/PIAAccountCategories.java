/*
 * Lets the user pick an account category or type a search to find providers to add. The category
 * list is built only once a service connects, and each item carries a category id. Tapping an item
 * starts the provider list for that id. The search button, or Enter in the search box, starts the
 * provider list with the typed text and no category. Page views and each choice are reported under
 * this screen's id.
 */
package com.elrezo.pia.data.accounts;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.r.R;

import java.util.HashMap;

public class PIAAccountCategories extends AbstractActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnKeyListener  {

	private final static String LOG_TAG = "PIAAccountCategories";
	public final static String OPTION_BANKS_ID = "banks";	
	public final static String OPTION_CREDIT_ID = "credit_cards";
	public final static String OPTION_BILLS_ID = "bills_utilities";
	public final static String OPTION_INVESTMENTS_ID = "investments";
	public final static String OPTION_LOANS_ID = "loans";
	public final static String OPTION_INSURANCE_ID = "insurance";
	public final static String OPTION_TRAVEL_ID = "travel";
	public final static String OPTION_BANKS = "Banks";
	public final static String OPTION_BILLS = "Bills & Utilities";
	public final static String OPTION_INVESTMENTS = "Investments";
	public final static String OPTION_CREDIT = "Credit Cards";
	public final static String OPTION_LOANS   = "Loans";
	public final static String OPTION_INSURANCE = "Insurance";
	public final static String OPTION_TRAVEL = "Travel Rewards";
	/**
	 * Holds all seven category ids mapped to their display names, filled once by the static block.
	 * The list items built in bindList carry the same ids.
	 */
	public static HashMap<String, String> catefory_id_to_name_map = new HashMap<String, String>();	
	
		static {
			catefory_id_to_name_map.put(OPTION_BANKS_ID, OPTION_BANKS);
			catefory_id_to_name_map.put(OPTION_BILLS_ID, OPTION_BILLS);
			catefory_id_to_name_map.put(OPTION_INVESTMENTS_ID, OPTION_INVESTMENTS);
			catefory_id_to_name_map.put(OPTION_CREDIT_ID, OPTION_CREDIT);
			catefory_id_to_name_map.put(OPTION_INSURANCE_ID, OPTION_INSURANCE);
			catefory_id_to_name_map.put(OPTION_LOANS_ID, OPTION_LOANS);
			catefory_id_to_name_map.put(OPTION_TRAVEL_ID, OPTION_TRAVEL);
		}
	
	/**
	 * Any exception during setup is logged and swallowed, so a failure after setContentView leaves
	 * the screen only partly wired.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try {
			reportPageviewGoogle(getMyApplication().getReportProperties());
			reportPageonce("AddAccountActivity", getMyApplication().getReportProperties());
			
			setContentView(R.layout.account_categories);
			
			findViewById(R.id.searchBox).setOnKeyListener(this);
			findViewById(R.id.searchButton).setOnClickListener(this);

			findViewById(R.id.categoryNameContainer).setVisibility(View.GONE);
			findViewById(R.id.searchGuideContainer).setVisibility(View.GONE);
			
			final PIAAccountCategories categories = this;
			// Hides the soft keyboard whenever the search box loses focus.
			findViewById(R.id.searchBox).setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View arg0, boolean hasFocus) {
					if(!hasFocus) {
						ViewUtil.hideKeyboard(categories, findViewById(R.id.searchBox));
					}
				}
			});
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}	
	}

	@Override
	protected void doOnServiceConnected(int serviceID) {
				// The list is bound here rather than in doOnCreate. The service id is ignored, so
				// each connection builds a fresh adapter with the same seven items.
				bindList();
	}
	
	/**
	 * Items appear in this fixed order, each with its display name, the text "--Empty--", its
	 * category id and its icon. The id is what onItemClick later passes on.
	 */
	private void bindList() {
		try {
	        ProviderListAdapter listAdapter = new ProviderListAdapter(this);
	        listAdapter.addItem(new ListItemBean(PIAAccountCategories.OPTION_BANKS, "--Empty--", OPTION_BANKS_ID, loadDrawable(R.drawable.add_bank), 2));
	        listAdapter.addItem(new ListItemBean(PIAAccountCategories.OPTION_BILLS, "--Empty--", OPTION_BILLS_ID, loadDrawable(R.drawable.add_bills), 2));
	        listAdapter.addItem(new ListItemBean(PIAAccountCategories.OPTION_INVESTMENTS, "--Empty--", OPTION_INVESTMENTS_ID, loadDrawable(R.drawable.add_investments), 2));
	        listAdapter.addItem(new ListItemBean(PIAAccountCategories.OPTION_CREDIT, "--Empty--", OPTION_CREDIT_ID, loadDrawable(R.drawable.add_credit), 2));
	        listAdapter.addItem(new ListItemBean(PIAAccountCategories.OPTION_INSURANCE, "--Empty--", OPTION_INSURANCE_ID, loadDrawable(R.drawable.add_insurance), 2));
	        listAdapter.addItem(new ListItemBean(PIAAccountCategories.OPTION_LOANS, "--Empty--", OPTION_LOANS_ID, loadDrawable(R.drawable.add_loans), 2));
	        listAdapter.addItem(new ListItemBean(PIAAccountCategories.OPTION_TRAVEL, "--Empty--", OPTION_TRAVEL_ID, loadDrawable(R.drawable.add_travel), 2));
	        
	        ListView listView = (ListView)findViewById(R.id.list);
			listView.setVisibility(View.VISIBLE);
	        listView.setOnItemClickListener(this);
	        listView.setAdapter(listAdapter);
	        
	} catch (Exception e) {
		ClientLog.e(LOG_TAG, "Error!", e);
	} 
	}	
	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}
	/**
     * This method implements from superclass
     */
    protected boolean isScreenSupportPromotions() {
    	return false;
    }

	private Drawable loadDrawable(int resID) {
		Drawable icon = getResources().getDrawable(resID);
		return icon;
	}

	/**
	 * The category tab activity uses this intent as the content of its left tab.
	 */
	public static Intent getCreationIntent(TabActivity context) {
		return new Intent(context, PIAAccountCategories.class);
	}	
	
	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}	
	
	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID,
			String providerName) {
		return null;
	}	
	/**
	 * The item's id is handed to the provider list as the category, with no search text.
	 */
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {

		ListItemBean selectedItem = (ListItemBean)adapterView.getItemAtPosition(position);
		String selectionId = selectedItem.getID();
		ClientLog.d(LOG_TAG, "selected category is " + selectionId);
		
		if(selectedItem != null) {
			reportEventGoogle(getScreenId(), selectedItem.getName(), "", 0);
		}	
		
		Intent intent = PIAProvidersListActivity.getCreationIntent(this, selectionId, null);
		startActivity(intent);
	}

	/**
	 * Only an Enter key-down triggers the search and is consumed. Every other key, and the Enter
	 * key-up, returns false so the search box handles it normally.
	 */
	public boolean onKey(View arg0, int keyCode, KeyEvent event) {
		boolean ret = false;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			ClientLog.e(LOG_TAG, "enter pressed");
			onClick(arg0);
			ViewUtil.hideKeyboard(PIAAccountCategories.this, arg0);
			ret = true;
		} 
		return ret;		
	}

	/**
	 * The clicked view is ignored; the text is always read from the search box. Only an exactly
	 * empty string is refused with a toast, so a pattern of spaces such as "  " still starts a
	 * search.
	 */
	public void onClick(View v) {
		
		ClientLog.d(LOG_TAG, "search onClick started");
		reportEventGoogle(getScreenId(), "Search", "", 0);
		
		EditText searchEditText = (EditText)findViewById(R.id.searchBox);
		String pattern = searchEditText.getText().toString();
		
		ViewUtil.hideKeyboard(PIAAccountCategories.this, searchEditText);
		if("".equals(pattern)) {
			Toast.makeText(PIAAccountCategories.this, "Enter search criteria", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = PIAProvidersListActivity.getCreationIntent(this, null, pattern);
			
			startActivity(intent);
		}
	}

    /**
     * Used as the screen argument when reporting item choices and searches.
     */
    @Override
    public String getScreenId() {
    	return "/AddAccount/Main";
    }	
}

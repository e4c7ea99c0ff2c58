package com.elrezo.pia.data.accounts;

import android.app.Activity;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.activities.ListItemBean;
import com.elrezo.android.data.ProviderBean;
import com.elrezo.android.data.ProvidersList;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAProviderRequest;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * List of all providers and the entry point for searching one.
 *
 */
public class PIAProvidersListActivity extends AbstractActivity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnKeyListener {

	/**
	 * Tag for ClientLog entries.
	 */
	public static final String LOG_TAG = "PIAProvidersListActivity";
	public static final String LAST_ITEM_ID = "last";	
	public static final String CATEGORY_PARAM = "category";
	public static final String QUERY_PARAM = "queryProvider";
	private static final String IS_FROM_TAB = "isFromTab";	

	public static String PARAMETER_PROVIDERS_LIST = "origin_name";
	public static String PARAMETER_TITLE = "title";
	public static String PARAMETER_MAX_DISPLAY = "max_display";
	public static String PARAMETER_SUB_CATEGORY = "sub_category";

	/**
	 * Lists passed by the custom-account getCreationIntent travel through this static map, not
	 * through the intent. Only the key is put in the intent, under PARAMETER_PROVIDERS_LIST, and
	 * getInputFromIntent looks the list up by that key.
	 */
	public static Map<String, ProvidersList> _inputMap = new HashMap<String, ProvidersList>();	

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		try {


			// requestWindowFeature must be called before setContentView. The custom title is set
			// up only when the screen is not hosted inside a tab.
			if(! isFromTab()){
				requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			}

			setContentView(R.layout.account_categories);
			findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);

			// setFeatureInt has to come after setContentView, which is why the title layout is set
			// in a second check.
			if(! isFromTab()){
				//set up custom title
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.add_account_title);		
				TextView accountName = (TextView)findViewById(R.id.titleText);
				accountName.setText("Add Account");
			}
		
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

		// search text box listener
		findViewById(R.id.searchBox).setOnKeyListener(this);
		final Activity activity = this;
		// Hides the soft keyboard whenever the search box loses focus.
		findViewById(R.id.searchBox).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					ViewUtil.hideKeyboard(activity, findViewById(R.id.searchBox));
				}
			}
		});

		findViewById(R.id.searchButton).setOnClickListener(this);
	}

	private boolean isFromTab() {
		return getIntent().getBooleanExtra(IS_FROM_TAB, false);
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		// cascading finish back to account screen
		if (resultCode == AccountCredentialsActivity.ACCOUNT_DETAILS_DISPLAYED) {
			setResult(resultCode);
			finish();
		} else {
			super.doOnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void doOnServiceConnected(int serviceID) {
		try {
			// A null pattern means the input is taken from the intent rather than from the search
			// box.
			doOnServiceConnected(serviceID, null);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}				

	/**
	 * Precedence: a non-null pattern (typed search) wins. After that comes an ACTION_SEARCH
	 * intent, which is also saved to recent suggestions. Then comes an empty or missing category,
	 * which searches with QUERY_PARAM. Otherwise the providers of the category are listed without
	 * a server call.
	 */
	private void doOnServiceConnected(int serviceID, String pattern) {

		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.searchGuideContainer).setVisibility(View.GONE);
		findViewById(R.id.categoryNameContainer).setVisibility(View.GONE);		
		
		if (pattern != null)
		{
			EditText et = (EditText)findViewById(R.id.searchBox);
			et.setText(pattern);
			doMySearch(pattern);
			return;
		}
		
		// handle search function
		Intent intent = getIntent();		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					"com.elrezo.pia.provider.premium.PIASuggestionProvider", 1);
			suggestions.saveRecentQuery(query, null);

			doMySearch(query);
		} else {
			String category = getIntent().getStringExtra(CATEGORY_PARAM);
			// A null or empty category with no providers key means the screen was opened for a plain search.
			if ((category == null || category.equals("")) && getIntent().getStringExtra(PARAMETER_PROVIDERS_LIST) == null) {
				String searchPattern = getIntent().getStringExtra(QUERY_PARAM);
				EditText et = (EditText)findViewById(R.id.searchBox);
				et.setText(searchPattern);
				doMySearch(searchPattern);
			} else {
				List<ProviderBean> providersList = getProviders(category);
				if (category != null && !category.equals("")) {
					setBgColor(category);
				}
				bindList(providersList, category);
			}
		}

	}

	/***
	 * sets the background color of the search result top area and text according to category
	 * 
	 * @param category
	 */
	private void setBgColor(String category){
		ClientLog.d(LOG_TAG, "getting category color for " + category);
		// The category must have an entry in the color map, because Color.parseColor throws on a
		// value it cannot parse.
		findViewById(R.id.categoryNameContainer).setBackgroundColor(Color.parseColor(PIASettingsManager.catefory_to_color_map.get(category)));
		TextView categoryName= (TextView)findViewById(R.id.categoryName);
		categoryName.setText(getCategoryName(category));
	}

	/***
	 * Does the actual search once search query is entered and the search button is clicked. 
	 * Handles loading providers list from server and binding them to ListView.
	 * 
	 * @param pattern
	 */
	private void doMySearch(final String pattern) {
		ClientLog.d(LOG_TAG, "doMySearch with " + pattern);
		// An empty pattern shows a hint and sends no request.
		if ("".equals(pattern)) {
			Toast.makeText(this, "Enter search criteria", Toast.LENGTH_LONG).show();
			return;
		}

		final Activity activity = this;
		ServiceCaller caller = new ServiceCaller() {

			public void success(Object output) {

				ClientLog.d(LOG_TAG, "recieved success from searchProviders with " + output);

				ProvidersList providerBeans = (ProvidersList)output;
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				findViewById(R.id.categoryNameContainer).setBackgroundColor(Color.parseColor("#81868A"));
				TextView categoryName= (TextView)findViewById(R.id.categoryName);
				categoryName.setText("Results for \"" + pattern + "\"");
				findViewById(R.id.categoryNameContainer).setVisibility(View.VISIBLE);
							
				ClientLog.d(LOG_TAG,"providerBeans.size=" + providerBeans.size());
				
				// few results: offer the user to request a missing provider
				if (providerBeans.size() < 4){
					findViewById(R.id.noAccountContainer).setVisibility(View.VISIBLE);
					TextView requestProvider = (TextView)findViewById(R.id.requestProvider);
					requestProvider.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View v) {
							// Reports the pattern the screen was opened with, read from the intent
							// extra.
							reportEventGoogle(getScreenId(), "LetUsKnow", getSearchPattern(), 0);							
							Intent intent = new Intent(activity, PIAProviderRequest.class);
							startActivity(intent);
						}
					});
				}
				
				// The pattern is passed as the label used in the no-results message.
				bindList(providerBeans, pattern);
			}

			public void failure(Object output, String message) {
				ClientLog.e(LOG_TAG, "Error! " + message);
				findViewById(R.id.loadingProgress).setVisibility(View.GONE);
				Toast.makeText(activity, (String)message, Toast.LENGTH_SHORT).show();
			}
		};

		getAPIManagerInstance().searchProviders(this, this.getHandler(), pattern, getSubCategory(), 20, caller);
	}

	private String getSearchPattern(){
		return getIntent().getStringExtra(QUERY_PARAM);
	}

	/***
	 * returns the numbers of chars in the search patter or 0 if no search pattern
	 * @return
	 */
	private int getSearchPatternLength(){
		// Returns 0 when the screen was opened without a search pattern.
		return getIntent().getStringExtra(QUERY_PARAM) != null ? getIntent().getStringExtra(QUERY_PARAM).length() : 0;
	}
	
	protected boolean isScreenSupportPromotions()
	{
		return false;
	}

	/***
	 * Binds the providers list provided to the ListView in the layout.
	 * 
	 * @param providersList
	 * @param category
	 */
	private void bindList(List<ProviderBean> providersList, String category){
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);

		findViewById(R.id.noResultsLayout).setVisibility(View.GONE);
		// The message is shown next to the list, which is still bound below, empty.
		if ((providersList == null) || (providersList.size() == 0)) {
			findViewById(R.id.noResultsLayout).setVisibility(View.VISIBLE);
			TextView noResult = (TextView)findViewById(R.id.noResultMsg);
			noResult.setText("No results found for " + category);
		} 

		ProviderListAdapter adapter = new ProviderListAdapter(this);
		List<ListItemBean> list = convertToListItemBeans(providersList);
		// When opened for a category, the last row ("Find other ...") takes the category color.
		if (getIntent().getStringExtra(CATEGORY_PARAM) != null){
			adapter.setLastItemBgColor(PIASettingsManager.catefory_to_color_map.get(getIntent().getStringExtra(CATEGORY_PARAM)));
		}
		adapter.setList(list);
		findViewById(R.id.categoryNameContainer).setVisibility(View.VISIBLE);
		ListView add_account_as = (ListView)findViewById(R.id.list);
		add_account_as.setVisibility(View.VISIBLE);
		add_account_as.setOnItemClickListener(this);
		add_account_as.setAdapter(adapter);
	}

	/***
	 * checks if providers list is returned given extras in intent (i.e. this class called for custom account)
	 * if not it is loaded from xml manager (default account)
	 * 
	 * @param category
	 * @return
	 */
	private List<ProviderBean> getProviders(String category) {
		// A list registered in _inputMap under the intent's key takes priority. Otherwise the
		// providers of the category come from ProvidersXml.
		List<ProviderBean> result = getInputFromIntent() == null ? ProvidersXml.getProviders(this,category) : getInputFromIntent();					
		return result;
	}

	/***
	 * converts a list of providers to a list of list item beans (required for the list view adapter) and
	 * adds a link to find other providers as the last row when a category is given
	 * 
	 * @param input
	 * @return
	 */
	private List<ListItemBean> convertToListItemBeans(List<ProviderBean> input){

		List<ListItemBean> result = new ArrayList<ListItemBean>();
		for (ProviderBean curProviderBean : input){
			// The provider id is stored as a string. onItemClick parses it back with
			// Integer.parseInt.
			ListItemBean listItem = new ListItemBean(curProviderBean.getName(), "--Empty--", Integer.valueOf(curProviderBean.getId()).toString(), null, 2);
			if (curProviderBean instanceof ProviderBeanWithCategory){
				listItem.setCategory(((ProviderBeanWithCategory)curProviderBean).getCategory());
			}
			result.add(listItem);
		}

		// The "Find other" row is added only when there are at least 2 providers and the category
		// extra is set. For example, a single provider gives no extra row. Its LAST_ITEM_ID id is
		// what onItemClick checks.
		if (result.size() > 1 && getIntent().getStringExtra(CATEGORY_PARAM) != null ){
			result.add(new ListItemBean("Find other " + getCategoryName(getIntent().getStringExtra(CATEGORY_PARAM)).toLowerCase() + "...", "--Empty--", LAST_ITEM_ID));
		}
		return result;
	}

	/***
	 * returns the name of the category given the category id
	 * 
	 * @param catID
	 * @return
	 */
	private String getCategoryName(String catID){
		return (String)PIAAccountCategories.catefory_id_to_name_map.get(catID);
	}

	/***
	 * returns the icon id of a generic icon if the given icon id is invalid
	 * 
	 * @param logoName
	 * @return
	 */
	private int getIconId(String logoName){
		// Only these four names are looked up as given. Any other name falls back to ic_popular.
		int icon = -1;
		if (logoName.equals("ic_utilities") || logoName.equals("ic_popular") || logoName.equals("ic_finance") || logoName.equals("ic_shopping")){
			icon = getResources().getIdentifier(logoName ,"drawable", getPackageName());
		} else {
			icon = getResources().getIdentifier("ic_popular" ,"drawable", getPackageName());
		}
		return icon;
	}

	/***
	 * Returns the ProvidersList provided as value of parameter: PARAMETER_PROVIDERS_LIST 
	 * @return
	 */
	private ProvidersList getInputFromIntent() {
		Bundle extras = getIntent().getExtras();

		String key = extras.getString(PARAMETER_PROVIDERS_LIST);
		// An empty map gives null without a lookup, and null means no custom list was passed.
		ProvidersList result = (_inputMap.size() > 0) ? _inputMap.get(key) : null;
		return result;
	}

	private Drawable getDrawable_2(int id) {
		Drawable result = getResources().getDrawable(id);
		return result;
	}

	/***
	 * returns an intent to launch this activity where the search results are intended to
	 * a specified category and/or search pattern 
	 *
	 * @param activity
	 * @param category
	 * @param searchPattern
	 * @return
	 */
	public static Intent getCreationIntent(Activity activity, String category, String searchPattern){
		Intent result = new Intent(activity, PIAProvidersListActivity.class);
		result.putExtra(CATEGORY_PARAM, category);
		result.putExtra(QUERY_PARAM, searchPattern);
		// Opening from a TabActivity suppresses the custom title in doOnCreate.
		result.putExtra(IS_FROM_TAB, activity instanceof TabActivity);
		return result;
	}
	

	/***
	 * Returns an intent to launch this activity in order to display the given list providers.
	 * This is intended to be used by custom accounts.
	 *
	 * @param context
	 * @param providersKey
	 * @param providersList
	 * @param title
	 * @param maxDisplayedProviders
	 * @param subcategory
	 * @return
	 */
	public static Intent getCreationIntent(Activity context, String providersKey, ProvidersList providersList, String title, int maxDisplayedProviders, String subcategory){
		Intent result = new Intent(context, PIAProvidersListActivity.class);
		// A later call with the same key replaces the list stored under it.
		_inputMap.put(providersKey, providersList);
		result.putExtra(PARAMETER_PROVIDERS_LIST, providersKey);
		result.putExtra(PARAMETER_TITLE, title);
		result.putExtra(PARAMETER_MAX_DISPLAY, maxDisplayedProviders);
		result.putExtra(PARAMETER_SUB_CATEGORY, subcategory);
		return result;
	}

	/***
	 * Handles item click in the list. 
	 * Called when the last item in each result is clicked and when an account is selected.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItemBean selecteditem = (ListItemBean)parent.getItemAtPosition(position);
		ClientLog.d(LOG_TAG, "selectedItem.getCategory()=" + selecteditem.getCategory());

		// The "Find other" row switches to the search guide instead of opening credentials for a
		// provider.
		if (!selecteditem.getID().equals(PIAProvidersListActivity.LAST_ITEM_ID)) {						
			
			if (selecteditem != null){
				reportEventGoogle(getScreenId(), "AccountToAdd", selecteditem.getName(), position);
			}
			Intent intent = AccountCredentialsActivity.getCreationIntent(this, Integer.parseInt(selecteditem.getID()), selecteditem.getName(), selecteditem.getCategory());
			startActivity(intent);			
		} else {
			if (selecteditem != null){
				reportEventGoogle(getScreenId(), "FindOther", selecteditem.getCategory(), 0);
			}
			// Hides the category list and shows the search guide with the box focused and the
			// keyboard open.
			findViewById(R.id.categoryNameContainer).setVisibility(View.GONE);
			findViewById(R.id.list).setVisibility(View.GONE);
			findViewById(R.id.searchGuideContainer).setVisibility(View.VISIBLE);
			TextView accountCategory = (TextView)findViewById(R.id.accountCategory);
			accountCategory.setText(getCategoryName(getIntent().getStringExtra(CATEGORY_PARAM))+ " account to search from");
			findViewById(R.id.searchBox).requestFocus();
			ViewUtil.showKeyboard2(this);
		}


	}

	/***
	 * Handles click on search button.
	 * loads the search results asynchronously and binds to the list.
	 */
	public void onClick(View v) {
		try {
			// Clears the request link and the previous results before starting a new search.
			findViewById(R.id.noAccountContainer).setVisibility(View.GONE);
			ListView list = (ListView)findViewById(R.id.list);
			ProviderListAdapter adapter = (ProviderListAdapter) list.getAdapter();
			if (adapter != null){
				adapter.setList(new ArrayList<ListItemBean>());
				adapter.notifyDataSetChanged();
			}
			findViewById(R.id.categoryNameContainer).setVisibility(View.GONE);

			EditText searchEditText = (EditText)findViewById(R.id.searchBox);
			final String pattern = searchEditText.getText().toString();
			ViewUtil.hideKeyboard(this, searchEditText);	

			// The event is reported even when the pattern turns out to be empty.
			reportEventGoogle(getScreenId(), "Search", getIntent().getStringExtra(CATEGORY_PARAM), 0);			

			if ("".equals(pattern)) {
				Toast.makeText(this, "Enter search criteria", Toast.LENGTH_LONG).show();
				return;
			}

			try {
				// The serviceID argument is not used once a pattern is given.
				doOnServiceConnected(0, pattern);
			} catch (Exception e) {
				ClientLog.e(LOG_TAG, "Error!", e);
			}


		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	private String getSubCategory() {
		return null;
	}

	/***
	 * Handles the case when enter key is pressed on the keyboard. In this case the search is executed (same as clicking Go button).
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN is handled, so a single Enter press starts one search, not two.
		// Returning true consumes the key.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			ClientLog.e(LOG_TAG, "enter pressed");
			onClick(v);
			ViewUtil.hideKeyboard(this, v);
			return true;
		}
		return false;
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerId,
			String providerName) {
		return null;
	}

	@Override
	public String getScreenId() {
		// The search-results id is used whenever the QUERY_PARAM extra is present, even when it is
		// empty.
		return getIntent().getStringExtra(QUERY_PARAM) != null ? 
				"/AddAccount/Category/Search/Results" : "/AddAccount/Category/" + getIntent().getStringExtra(CATEGORY_PARAM);
	}



}

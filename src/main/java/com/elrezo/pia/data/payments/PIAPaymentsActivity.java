/*
 * Shows the bills that are due as a list, with a header that holds the total and minimum payment
 * amounts. On create, the header is first filled from the launch intent's extras. The bill list is
 * then loaded from the application's cached list, or from a BillsDBFetchTask when there is no
 * cache. Two content observers keep the view current: a change to the bills URI reloads the list,
 * and a change to the money-summary URI recomputes the header from the "Bills" MoneySummaryBean.
 * The options menu switches between a flat PaymentsListAdapter and a MultiAdapter of per-category
 * groups, and _byCategory and _screenId record which mode is showing.
 */
package com.elrezo.pia.data.payments;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.list.MultiAdapter;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.BillsDBFetchTask;
import com.elrezo.pia.data.accounts.PIAAccountDetailsActivity;
import com.elrezo.pia.data.accounts.manual.PIAManualBillDetailsActivity;
import com.elrezo.pia.data.money.MoneyDbFetchTask;
import com.elrezo.pia.data.money.MoneySummaryBean;
import com.elrezo.pia.data.money.MoneySummarySaxHandler;
import com.elrezo.pia.data.payments.calendar.PIACalendarActivity;
import com.elrezo.r.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class PIAPaymentsActivity extends PIAAbstractActivity  implements
        AdapterView.OnItemClickListener {
    /**
     * The four ranked names below set the order of the category groups in
     * prepareCategoriesListForDisplay, and that comparison ignores case; addToMap also folds
     * "household" and "communication" into this category.
     */
    private static final String BILLS_CATEGORY = "Bills & Utilities";
    private static final String CREDIT_CATEGORY = "credit card";
    private static final String LOANS_CATEGORY = "loans";
    private static final String INSURANCE_CATEGORY = "insurance";
    private static final String OTHER_CATEGORY = "other";
    /**
     * Extra keys that getCreationIntent writes and updateTotalFromIntent reads.
     */
    private static final String MINIMUM_INTENT_PARAM = "minimum";
    private static final String TOTAL_INTENT_PARAM = "total";
    private static final String LOG_TAG = "PIAPaymentsActivity";
    /**
     * Item ids that createAdditionalMenuItems assigns and onOptionsItemSelected matches.
     */
    private static final int MENU_ITEM_BY_CATEGORY = 77;
    private static final int MENU_ITEM_CALENDAR = 78;
    /**
     * Created and registered in doOnCreate, unregistered in onDestroy.
     */
    private ContentObserver _billsObserver;
	private ContentObserver _moneySummaryObserver;
    /**
     * Created on the first successful load and kept while the grouped view is shown, so switching
     * back to the flat list can reuse it.
     */
    private PaymentsListAdapter _adapter;
    /**
     * True while the list shows the grouped MultiAdapter; a reloaded bill list also rebuilds the
     * grouped view while this is set.
     */
    private boolean _byCategory = false;
    /**
     * Reported through getScreenId with each analytics event; set to the Category path when the
     * grouped view is shown and back to List when the flat view returns.
     */
    private String _screenId = "/Overview/PaymentsDue/List";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.payments_summary);

		ClientLog.d(LOG_TAG, "doOnCreate started");
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.overview_title);
		super.doOnCreate(savedInstanceState);

		(findViewById(R.id.loadingProgress)).setVisibility(View.VISIBLE);
		(findViewById(R.id.paymentItemsList)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.titleText)).setText("Payments due");

		getList().setOnItemClickListener(this);
		getList().setOnScrollListener(getOnScrollListener());

		// A bill change reloads with fromObserver set to true, so an updating animation is shown
		// while a database fetch runs and hidden when it succeeds or fails.
		_billsObserver = new ContentObserver(getHandler()) {

			@Override
			public void onChange(boolean selfChange) {
				ClientLog.e(LOG_TAG, "ALL_BILLS_SUMMARY_URI onChange started");
				getPaymentsSummary(true);
			}
			
		};
		
		// With notifyForDescendants false, only changes to this exact URI reach the observer, not
		// changes to child URIs.
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.ALL_BILLS_SUMMARY_URI, false, _billsObserver);

		_moneySummaryObserver = new ContentObserver(getHandler()) {
			
			@Override
			public void onChange(boolean selfChange) {
				ClientLog.d(LOG_TAG, "MONEY_SUMMARY_URI onChange started");
				updateTotal();
			}
		};
		
		getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.MONEY_SUMMARY_URI, false, _moneySummaryObserver);

		
		// doOnCreate never calls updateTotal, so the header shows the caller's intent values until
		// the money-summary observer fires.
		updateTotalFromIntent();
		// Passing false shows no updating animation; the loadingProgress view stays visible until
		// a non-null list arrives.
		getPaymentsSummary(false);
	}

	@Override
	protected Uri getFetchUri() {
		return PIASettingsManager.FETCH_URIs.ALL_BILLS_SUMMARY_URI;
	}	
	
    /**
     * A missing extra gives null, and the text is set to that value as it stands, with no
     * formatting.
     */
    private void updateTotalFromIntent() {
		String totalValue = getIntent().getStringExtra(TOTAL_INTENT_PARAM);
		TextView total = (TextView) findViewById(R.id.paymentsTotal);
		total.setText(totalValue);
		
		String minValue = getIntent().getStringExtra(MINIMUM_INTENT_PARAM);
		TextView min = (TextView) findViewById(R.id.minPayments);
		min.setText(minValue);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Both observers are unregistered here so that no onChange callback reaches the activity
		// after it is destroyed.
		getContentResolver().unregisterContentObserver(_moneySummaryObserver);
		getContentResolver().unregisterContentObserver(_billsObserver);
	}

	
	/**
	 * Uses the application's cached money summary when that list is non-empty; otherwise
	 * MoneyDbFetchTask reads it from the database, and either source ends in the same success
	 * callback.
	 */
	private void updateTotal() {
		ClientLog.d(LOG_TAG, "updateTotal started");
		
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				// A null result sets RESULT_CLOSE_ALL_ACTIVITIES and closes every activity, rather
				// than leaving the header as it was.
				if (data == null) {
					ClientLog.d(LOG_TAG, "updateTotal got null in caller");
					setResult(RESULT_CLOSE_ALL_ACTIVITIES);
					doOnCloseAllActivities();
				} else {
					if (data instanceof List<?>) {
						List<MoneySummaryBean> listXml = (List<MoneySummaryBean>) data;
						ClientLog.d(LOG_TAG, "going to update total");
						MoneySummaryBean dataBean = null;
								
						// Takes the first bean whose name is exactly "Bills", matching case; if
						// none matches, the header is left unchanged.
						for (MoneySummaryBean bean : listXml) {
							if (bean.getName()
									.equals("Bills")) {
								dataBean = bean;
								break;
							}
						}
						// nothing to show when there is no "Bills" summary
						if (dataBean == null) {
							return;
						}
						TextView total = (TextView) findViewById(R.id.paymentsTotal);
						TextView totalMin = (TextView) findViewById(R.id.minPayments);
						totalMin.setText(dataBean.getCurrency() + dataBean.getMinimum());

						String sub = "";

						Double balance = 0.0;
						try {
							balance = Double.parseDouble(dataBean.getBalance());
						} catch (Exception e) {
							ClientLog.e(LOG_TAG, "Error in number format", e);
						}

						// dataBean is always named "Bills" at this point, so the test reduces to a
						// non-zero balance; for example, "125.50" gives sub "-" and "-40" gives
						// "". A balance that fails to parse stays 0.0 and gives "".
						if (balance != 0
								&& dataBean.getName().equals("Credit Cards")
								|| (balance != 0
										&& dataBean.getName()
												.equals("Bills"))) {

							if ((balance * -1.0) > 0.0) {
								sub = "";
							}
							else{
								sub = "-"; 
							}
						} 
						// This signed value is later replaced by the minimum block below, which
						// sets totalMin in each of its branches.
						totalMin.setText(sub+ViewUtil.formatCurrencyValue(dataBean.getMinimum(), dataBean.getCurrency()));

						String currency = "";
						if (dataBean.getCurrency() != null) {
							currency = dataBean.getCurrency();
						}

						// A balance that contains a comma is shown raw after the currency. A null
						// balance enters the try block, where parseDouble throws, so the catch
						// shows the currency followed by "null".
						if (dataBean.getBalance() == null || dataBean.getBalance().indexOf(",") < 0) {
							try {
								ClientLog.d(LOG_TAG, "balance is "
										+ Double.parseDouble(dataBean.getBalance()));
								total.setText(ViewUtil.formatCurrencyValue(dataBean
										.getBalance(), dataBean.getCurrency()));
							} catch (Exception e) {
								e.printStackTrace();
								ClientLog.e(LOG_TAG, "Error in number format", e);

								total
										.setText(currency
												+ dataBean.getBalance());
							}
						} else {
							total.setText(currency + dataBean.getBalance());
						}
						// The minimum is parsed only to check that it is a number. A parsable
						// value is formatted with its currency; a value with a comma, or one that
						// fails to parse, is shown raw, so "1,200.00" becomes the currency
						// followed by "1,200.00".
						if (dataBean.getMinimum().indexOf(",") < 0) {
							try {
								ClientLog.d(LOG_TAG, "minimum is "
										+ Double.parseDouble(dataBean.getMinimum()));
								totalMin.setText(ViewUtil.formatCurrencyValue(
										dataBean.getMinimum(), dataBean
												.getCurrency()));

							} catch (Exception e) {
								e.printStackTrace();
								ClientLog.e(LOG_TAG, "Error in minimum number format", e);
								totalMin
										.setText(currency
												+ dataBean.getMinimum());
							}
						} else {
							totalMin
									.setText(currency + dataBean.getMinimum());
						}
						return;
					}
					// When there are no accounts, both header fields show "$0.00", no matter what
					// currency the summary uses.
					if (data instanceof MoneySummarySaxHandler.NoAccounts) {
						ClientLog.e(LOG_TAG, "got no accounts");
						((TextView) findViewById(R.id.paymentsTotal))
								.setText("$0.00");
						((TextView) findViewById(R.id.minPayments))
								.setText("$0.00");
					} else {
						ClientLog.e(LOG_TAG, "Error! got wrong type: " + data);
					}
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error in updateTotal! " + description);
			}
		};
		List<MoneySummaryBean> list = getMyApplication()
		.getMoneySummaryList();
		// An empty cached list counts as missing and leads to a database fetch.
		if (list != null && list.size() != 0) {
			caller.success(list);
		} else {
			MoneyDbFetchTask task = new MoneyDbFetchTask(caller, getApplication());
			task.execute(PIASettingsManager.DB_URIs.MONEY_SUMMARY_URI);
		}
	}

    /**
     * fromObserver is true only for reloads started by the bills observer, and it decides whether
     * the updating animation is shown and hidden.
     */
    private void getPaymentsSummary(final boolean fromObserver) {
    	final PIAPaymentsActivity activity = this;
		ServiceCaller caller = new ServiceCaller() {

		@Override
		public void success(Object data) {
			ClientLog.e(LOG_TAG, "BillsDBFetchTask success called");
			// Null data returns before the progress indicator is hidden; an observer refresh still
			// stops the updating animation.
			if (data == null) {
				ClientLog.e(LOG_TAG, "data is null");
				if (fromObserver) {
					hideUpdatingAnimation();
				}
				return;
			}
			(findViewById(R.id.loadingProgress)).setVisibility(View.GONE);
			(findViewById(R.id.paymentItemsList)).setVisibility(View.VISIBLE);
			
			// Any non-null result is taken to be a List of PaymentItemBean; the cast is not
			// checked.
			List<PaymentItemBean> list = (List<PaymentItemBean>) data;
			// Caches the list in the application, so later calls take the cached path and skip the
			// database.
			getMyApplication().setBillsList(list, "getPaymentsSummary");
			ClientLog.d(LOG_TAG, "recieved " + list.size()+ " results for payments summary");
			if (_adapter == null) {
				_adapter = new PaymentsListAdapter(activity);
				_adapter.setList(list);
				getList().setAdapter(_adapter);
			} else {
				_adapter.setList(list);
				_adapter.notifyDataSetChanged();
				// In grouped mode the visible adapter is a MultiAdapter, not _adapter, so the
				// groups are rebuilt from the new list; the flat adapter is still updated so it is
				// current when the user switches back.
				if (_byCategory) {
					getList().setAdapter(new MultiAdapter(activity, prepareCategoriesListForDisplay(list)));
				}
			}
			if (fromObserver) {
				hideUpdatingAnimation();
			}
		}

		@Override
		public void failure(Object data, String description) {
			ClientLog.e(LOG_TAG, "error, something happened "+ description);
			if (fromObserver) {
				hideUpdatingAnimation();
			}
		}
		};

		// Unlike updateTotal, this path uses a cached list even when it is empty; only a null
		// cache starts a database fetch.
		List<PaymentItemBean> data = getMyApplication().getBillsList();
		if (data != null) {
			caller.success(data);
		} else {
			// The animation is shown only when a database fetch actually runs for an observer
			// reload, which pairs it with the hide calls in success and failure.
			if (fromObserver) {
				showUpdatingAnimation();
			}
			BillsDBFetchTask task = new BillsDBFetchTask(caller, getApplication());
			task.execute(PIASettingsManager.DB_URIs.ALL_BILLS_SUMMARY_URI);
			ClientLog.e(LOG_TAG, "bills db task executed");

		}
    }    
    
    public void onItemClick(AdapterView<?> adapter, View view, int position,
            long arg3) {
    	ClientLog.d(LOG_TAG, "onItemClick started");
    	// Only PaymentItemBean rows open a details screen; a click on any other item does nothing.
    	if(adapter.getItemAtPosition(position) instanceof PaymentItemBean) {
	        PaymentItemBean selectedItem = (PaymentItemBean)adapter.getItemAtPosition(position);
	        if (selectedItem != null) {
	        	reportEventGoogle(getScreenId(), "Account", selectedItem.getTitle(), position);
	        }
	        ClientLog.d(LOG_TAG, "selectedItem.getManual()="+selectedItem.getManual());
	        // parseBoolean returns true only for "true" in any case, so a null or any other manual
	        // value opens the account details screen.
	        if(Boolean.parseBoolean(selectedItem.getManual())) {
	        	Intent intent = PIAManualBillDetailsActivity.getCreationIntent(this, selectedItem.getAccountID());
	        	startActivity(intent);
	        }
	        else {
	        	Intent intent = PIAAccountDetailsActivity.getCreationIntent(this, selectedItem.getAccountID(), 0, "finance");
	        	startActivity(intent);
	        }
    	}
    }
    
    /**
     * Creates an intent for this activity.
     * @param context - creating context
     * @param total - total payments text to display
     * @param min - minimum payments text to display
     * @return
     * 		correctly initialized creation intent 
     */
    public static Intent getCreationIntent(Activity context, String total, String min) {
        // The strings are stored as given, and updateTotalFromIntent shows them without
        // formatting.
        Intent result = new Intent(context, PIAPaymentsActivity.class);
        result.putExtra(TOTAL_INTENT_PARAM, total);
        result.putExtra(MINIMUM_INTENT_PARAM, min);
        return result;
    }    
    
    /**
     * The ListView is looked up again on each call; it is not cached in a field.
     */
    private ListView getList() {
        ListView result = (ListView) findViewById(R.id.paymentItemsList);
        return result;
    }
    
    private AbsListView.OnScrollListener getOnScrollListener() {
        View titleView = findViewById(R.id.View01);

        AbsListView.OnScrollListener result = new AbsListView.OnScrollListener() {
            int i = 0;

            public void onScroll(AbsListView view,
                    int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }

            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
                
            }
        };

        return result;
    }

    @Override
    protected void createAdditionalMenuItems(Menu menu) {
        // The calendar item is handled in onOptionsItemSelected, which reports the event and
        // starts PIACalendarActivity itself.
        MenuItem item = menu.add(Menu.NONE, MENU_ITEM_CALENDAR, Menu.NONE, "Calendar");
        item.setIcon(R.drawable.ic_menu_calendar);
        Intent intent = new Intent(this, PIACalendarActivity.class);
        item.setIntent(intent);
        
        menu.add(Menu.NONE, MENU_ITEM_BY_CATEGORY, Menu.NONE, "Type").setIcon(R.drawable.type);
        ClientLog.d(LOG_TAG, "createAdditionalMenuItems ended");
    }        
    
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The category item toggles between the flat view and the grouped view, based on
        // _byCategory.
        if(item.getItemId() == MENU_ITEM_BY_CATEGORY) {
    		try {
	            ClientLog.d(LOG_TAG, "going to sort by category");
	            if(!_byCategory) {
	            	reportEventGoogle(getScreenId(), "Menu_Type", "Menu", 0);
		            // The bill list is read from the adapter that is showing. Before the first
		            // load there is no adapter, so the outer catch logs the resulting error and
		            // the mode stays flat.
		            PaymentsListAdapter paymentsAdapter = (PaymentsListAdapter) getList().getAdapter();
		            List<PaymentItemBean> billsList = paymentsAdapter.getList();
		            List<MultiAdapter.NamedList> categoriesList = prepareCategoriesListForDisplay(billsList);
		            ClientLog.d(LOG_TAG, "categories are prepared");
		            MultiAdapter adapter = new MultiAdapter(this, categoriesList);
		            try {
		            	getList().setAdapter(adapter);		            	
		            	// The mode and screen id change only after setAdapter succeeds, so a
		            	// failure leaves the flat view state unchanged.
		            	_byCategory = true;
		            	_screenId = "/Overview/PaymentsDue/Category";
		            }
		            catch(Exception ex) {
		            	ClientLog.e(LOG_TAG, "Error!", ex);
		            }
	            }
	            else {
	            	reportEventGoogle(getScreenId(), "Menu_List", "Menu", 0);
	            	_screenId = "/Overview/PaymentsDue/List";
	            	// Restores the flat adapter kept in _adapter; it already holds the latest
	            	// list, because getPaymentsSummary updates it in grouped mode too.
	            	getList().setAdapter(_adapter);
	            	_byCategory = false;
	            }
    		}
	    	catch(Exception ex) {
	    		ClientLog.e(LOG_TAG, "Error!", ex);
	    	}
        }
        else if(item.getItemId() == MENU_ITEM_CALENDAR) {
    		try {
	            ClientLog.d(LOG_TAG, "calendar menu clicked");
            	reportEventGoogle(getScreenId(), "Menu_Calendar", "Menu", 0);
	            Intent intent = new Intent(this, PIACalendarActivity.class);
	            startActivity(intent);
    		}
	    	catch(Exception ex) {
	    		ClientLog.e(LOG_TAG, "Error!", ex);
	    	}
        }
        else {
            // Items that are not handled here go to the base class; both handled items return
            // true.
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }    

    /**
     * Groups the bills by category, sorts the groups, and wraps each group in its own
     * PaymentsListAdapter with a BillsHeaderViewController header for MultiAdapter. A null or
     * empty list gives an empty result.
     */
    private List<MultiAdapter.NamedList> prepareCategoriesListForDisplay(List<PaymentItemBean> billsList) {
        List<CategoryBills> billsByCategory = new ArrayList<CategoryBills>();
        int len = (billsList == null) ? 0:billsList.size();
        for(int i = 0; i < len; ++i) {
            PaymentItemBean bill = billsList.get(i);
            addToMap(billsByCategory, bill);
        }
        
		// Ranks "Bills & Utilities" first, then "credit card", "loans" and "insurance", ignoring
		// case; any other names follow in case-sensitive order. For example, Other, loans and
		// Bills & Utilities sort as Bills & Utilities, loans, Other.
		Comparator<? super CategoryBills> comparator = new Comparator<CategoryBills>() {
			public int compare(CategoryBills o1, CategoryBills o2) {
				if (o1 == null) {
					return -1;
				}
				if (o2 == null) {
					return 1;
				}
				String o1Category = o1.getCategory().toLowerCase();
				String o2Category = o2.getCategory().toLowerCase();
				ClientLog.d(LOG_TAG, "compare o1Category = "+o1Category+" o2Category = "+o2Category);
				if(BILLS_CATEGORY.toLowerCase().equals(o1Category)) {
					return -1;
				}
				
				if (BILLS_CATEGORY.toLowerCase().equals(o2Category)) {
					return 1;
				}
				if (CREDIT_CATEGORY.toLowerCase().equals(o1Category)) {
					return -1;
				}
				if (CREDIT_CATEGORY.toLowerCase().equals(o2Category)) {
					return 1;
				}
				if (LOANS_CATEGORY.toLowerCase().equals(o1Category)) {
					return -1;
				}
				if (LOANS_CATEGORY.toLowerCase().equals(o2Category)) {
					return 1;
				}
				if (INSURANCE_CATEGORY.toLowerCase().equals(o1Category)) {
					return -1;
				}
				if (INSURANCE_CATEGORY.toLowerCase().equals(o2Category)) {
					return 1;
				}
				// The case-sensitive compareTo puts capitals first, so "Other" sorts before "auto"
				// because 'O' comes before 'a'.
				return o1.getCategory().compareTo(o2.getCategory());
			}
		};
        Collections.sort(billsByCategory, comparator);
        len = billsByCategory.size();
        List<MultiAdapter.NamedList> resultList = new ArrayList<MultiAdapter.NamedList>(len);
        for (int i = 0; i < len; ++i) {
        	CategoryBills categoryBills = billsByCategory.get(i);
            PaymentsListAdapter adapter = new PaymentsListAdapter(this);
            adapter.setList(categoryBills.getBills());
            BillsHeaderViewController headerViewController = new BillsHeaderViewController(this, categoryBills.getCategory());
            MultiAdapter.NamedList namedList = new MultiAdapter.NamedList(headerViewController, adapter);
            resultList.add(namedList);
        }
        return resultList;
    }

    /**
     * A linear search through the list by CategoryBills.equals finds each group, so groups keep
     * the order they are first seen in until sorting. Any case of "household" or "communication"
     * is merged into BILLS_CATEGORY, and a null or empty category becomes "Other".
     */
    private void addToMap(List<CategoryBills> billsByCategory, PaymentItemBean bill) {
        String category = bill.getCategory();
        if(category != null && (category.toLowerCase().equals("household") || category.toLowerCase().equals("communication"))) {
            category = BILLS_CATEGORY;
        }
        
        if(category == null || category.equals("")) {
            category = "Other";
        }

        // This new key only serves the lookup; when the group already exists, indexOf finds the
        // stored instance and the bill is added to that one.
        CategoryBills key = new CategoryBills(category);
        if(!billsByCategory.contains(key)) {
        	billsByCategory.add(key);
        }
    	int index = billsByCategory.indexOf(key);
    	CategoryBills categoryBills = billsByCategory.get(index);
    	categoryBills.addBill(bill);
    }    	

    @Override
    public String getScreenId() {
    	return _screenId;
    }
    
    /**
     * Holds one category name and its bills; equality depends only on the name, which lets
     * addToMap find a group by a fresh key.
     */
    class CategoryBills {
    	CategoryBills(String category) {
    		setCategory(category);
    	}
    	
    	/**
    	 * The list is created on the first add, so every group that addToMap builds has at least
    	 * one bill.
    	 */
    	public void addBill(PaymentItemBean bill) {
    		if(getBills() == null) {
    			setBills(new ArrayList<PaymentItemBean>());
    		}
    		getBills().add(bill);
    	}

		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;

			CategoryBills that = (CategoryBills) o;

			if (_category != null ? !_category.equals(that.getCategory()) : that._category != null)
				return false;

			return true;
		}

		/**
		 * Agrees with equals; addToMap never builds a group with a null category.
		 */
		public int hashCode() {
			return _category.hashCode();
		}

		public String getCategory() {
			return _category;
		}
		private void setCategory(String category) {
			_category = category;
		}

		public List<PaymentItemBean> getBills() {
			return _bills;
		}
		private void setBills(List<PaymentItemBean> bills) {
			_bills = bills;
		}

		private String _category;
    	private List<PaymentItemBean> _bills;
    }
}

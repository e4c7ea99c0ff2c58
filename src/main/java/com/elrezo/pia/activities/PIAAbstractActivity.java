/*
 * Serves as the base for the app's screens. It wires the custom title bar, closes the screen when
 * the close-app URI changes, and reports page views through GoogleAnalyticsTracker. It also shows
 * a refresh indicator driven by fetch and refresh notifications. onCreate requests the custom
 * title and registers the close-app observer. doOnCreate then binds the header icons and, when the
 * layout has a loading image, builds the slide animations and registers the fetch observer.
 * setUpdating turns fetch state and refreshing accounts into the counter text and the show or hide
 * animation. onDestroy unregisters the base observers and any the subclass lists. Subclasses
 * customise through getFetchUri, getContentObservers, createAdditionalMenuItems and getScreenId.
 */
package com.elrezo.pia.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.elrezo.android.ClientLog;
import com.elrezo.android.ConnectionUtil;
import com.elrezo.android.Interupter;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.pia.PIAApplication;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.data.accounts.AccountsListActivity;
import com.elrezo.pia.data.accounts.PIAAccountsCategoryTabActivity;
import com.elrezo.pia.data.accounts.refresh.PIARefreshManager;
import com.elrezo.pia.passcode.PasscodeActivity;
import com.elrezo.pia.passcode.VerifyPasscodeActivity;
import com.elrezo.pia.reports.PIAReportsMain;
import com.elrezo.pia.security.SecurityWizardStep4Activity;
import com.elrezo.r.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PIAAbstractActivity extends AbstractActivity {
	/**
	 * The loading image, set by setUpdatingAnimation; it stays null on screens whose layout lacks
	 * it, which the show and hide methods check.
	 */
	private View _loading;
	private static final String LOG_TAG = "PIAAbstractActivity";
	/**
	 * Watches the aggregated fetch URI and refresh changes; created only when the layout has a
	 * loading image.
	 */
	protected ContentObserver _fetchObserver;

	private Animation _updatingAnimationExit;
	private Animation _updatingAnimationEnter;
	protected ContentObserver _closeAppObserver;
	/**
	 * True while the exit animation runs; its listener sets it, and show and hide check it so they
	 * do not start over a running exit.
	 */
	private boolean _isAnimating;
	public static final int SUB_ACTIVITY_APP=6367;
	public static final int ADD_ACCOUNT_RESULT=83;
	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID, String description) {
		return null;
	}
	
	/**
	 * Final so every screen gets the custom title and the close-app observer; the window feature
	 * must be requested before any content is set, and subclasses call setFeatureInt for it later.
	 */
	@Override
	protected final void onCreate (Bundle icicle) {
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

	    super.onCreate(icicle);
	    // Any change on the close-app URI, for example from the offline screen, finishes this
	    // screen with RESULT_CLOSE_APP.
	    _closeAppObserver = new ContentObserver(getHandler()) {
		    @Override
	    	public void onChange(boolean selfChange) {
		    	ClientLog.d(LOG_TAG, "_closeAppObserver changed in " + this);
		    	
		    	setResult(RESULT_CLOSE_APP);
		    	finish();    	
		    }
	    };
		
	    
	    getContentResolver().registerContentObserver(PIASettingsManager.XML_URIs.CLOSE_APP_URI, false, _closeAppObserver);
	    
	   
		
	    reportPageviewGoogle(getMyApplication().getReportProperties());

	    
	}
	
	@Override
	protected void doOnActivityResult (int requestCode, int resultCode, Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult " + this + " with resultCode=" + resultCode);
		// A completed security wizard is passed up to the caller by doWizardComplete instead of
		// going through the default result handling.
		if (resultCode == SecurityWizardStep4Activity.WIZARD_COMPLETE) {
			doWizardComplete(resultCode);
		} else {
			super.doOnActivityResult(requestCode, resultCode, data);
		}
	}	
	protected void doWizardComplete(int resultCode) {
			
			setResult(resultCode);
			finish();
			
		
		
		
	}
	
	/**
	 * Each property goes into custom variable index 1, then the page view is tracked under
	 * getScreenId() and dispatched; a failure is only logged as a warning and does not interrupt
	 * the screen.
	 */
	protected final void reportPageviewGoogle(Map<String,String> properties,String pageName) {
		ClientLog.d(LOG_TAG,"reporting " + getScreenId());
		String key;
		String value;
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		try {
			
			if (properties != null) {
				Set<String> hashSet = properties.keySet();
				for (Iterator<String> iterator = hashSet.iterator(); iterator.hasNext();) {
					key = iterator.next();
					value = properties.get(key);		
					tracker.setCustomVar(1, key, value);
					
				}
			}
			tracker.trackPageView(getScreenId());	
			tracker.dispatch();
			
		
		
		} catch (Exception e) {
			ClientLog.w(LOG_TAG,"Error!",e);			
		}
	}
	
	@Override
	protected final void reportPageviewGoogle(Map<String,String> properties) {
		reportPageviewGoogle(properties,getScreenId());
	}
	
	/**
	 * Hides the ad view in landscape (orientation 2) and shows it otherwise; without an ad view in
	 * the layout nothing changes.
	 */
	protected void toggleAdView (Configuration newConfig) {
		// 88776 is the id of the ad view
		View adView = findViewById(88776);
		if (adView != null) {
			if (newConfig.orientation == 2) {
				adView.setVisibility(View.GONE);
			} else {
				adView.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		toggleAdView (newConfig);
	    
		super.onConfigurationChanged(newConfig);
	}
	
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		ClientLog.d(LOG_TAG,"doOnCreate started of " + this);
		// At creation only landscape is handled here; portrait leaves the ad view as the layout
		// has it.
		if (getResources().getConfiguration().orientation == 2) {
			toggleAdView (getResources().getConfiguration());
						
		} 
		
		
		// Captured so the anonymous listeners below can pass the activity, not the listener, as
		// the intent context.
		PIAAbstractActivity activity = PIAAbstractActivity.this;
		ImageView reportsWorld = (ImageView)findViewById(R.id.pieImage);
		// Each header icon is wired only if the current layout contains it.
		if (reportsWorld != null) {
			reportsWorld.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClientLog.d(LOG_TAG,"reportsWorld OnClick started");
					reportEventGoogle(getScreenId(),"Title-PieChart","",0);
					Intent intent = PIAReportsMain.getCreationIntent(activity,true,true,true);
					startActivity(intent);				
				}
			});
		}
		ImageView addAccount = (ImageView)findViewById(R.id.addAccountImg);
		if (addAccount != null) {
			addAccount.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					reportEventGoogle(getScreenId(),"Title-Plus","Title",0);
					Intent intent =PIAAccountsCategoryTabActivity.getCreationIntent(activity);				
					startActivity(intent);									
				}
			});
		}
		ImageView overview = (ImageView)findViewById(R.id.dashImage);
		if (overview != null) {
			
			overview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					reportEventGoogle(getScreenId(),"Title-SixPack","",0);
					// The dashboard icon sets RESULT_CLOSE_ALL_ACTIVITIES both as this screen's
					// result and on the application before calling doOnCloseAllActivities.
					setResult(RESULT_CLOSE_ALL_ACTIVITIES);
					PIAApplication.setResultCode(RESULT_CLOSE_ALL_ACTIVITIES, activity);
					doOnCloseAllActivities();
					
				}
			});
		}
		
		// Only layouts without a loading image reach super.doOnCreate; those with one set up the
		// refresh indicator, the accounts link and the fetch observer instead.
		if (findViewById(R.id.loadingImage) == null) {
			ClientLog.d(LOG_TAG,"loading image doesn't exist");
			super.doOnCreate(savedInstanceState);
		} else {
			ClientLog.d(LOG_TAG,"loading image exist");
			setUpdatingAnimation ();
		
			findViewById(R.id.goToAccounts).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClientLog.d(LOG_TAG,"accountList OnClick started");
					Intent accountListIntent = AccountsListActivity.getCreationIntent(activity);				
					startActivity(accountListIntent);									
					
				}
			});
			_fetchObserver = new ContentObserver(getHandler()) {
		    	@Override
		    	public void onChange(boolean selfChange) {	
		    		try {
		    			ClientLog.d(LOG_TAG,activity + " _fetchObserver onChange started");        		
		    			setUpdating();
		    			
		    		}  catch (Exception e) {
		    			ClientLog.e(LOG_TAG,activity + " Error!",e);
		    		}
		        	
		        }
			};
		    
		    ClientLog.d(LOG_TAG,"registering " + PIASettingsManager.FETCH_URIs.AGGREGATED_URI);    
		    // One observer serves both URIs, and the direct setUpdating call after registering
		    // shows the state that held before any change arrives.
		    getContentResolver().registerContentObserver(PIASettingsManager.FETCH_URIs.AGGREGATED_URI, false, _fetchObserver);
		    getContentResolver().registerContentObserver(PIARefreshManager.REFRESH_CHANGES, false, _fetchObserver);
		    setUpdating();
		}
	
	}



	@Override
	protected int getPromotionViewIndex() {
		return 1;
	}
	
	/**
	 * Builds the enter and exit slides from the image's current left and top: enter moves down
	 * from 30 above to the top, exit moves back up, each over 1000 ms. Only the exit has a
	 * listener, which marks the animation running and hides the image when it ends.
	 */
	protected void setUpdatingAnimation () {
		_loading = findViewById(R.id.loadingImage);
		_loading.setVisibility(View.GONE);		
		
		_updatingAnimationEnter = new TranslateAnimation(_loading.getLeft(),_loading.getLeft(), 
				_loading.getTop()-30,_loading.getTop());
		_updatingAnimationEnter.setDuration(1000);
		_updatingAnimationEnter.initialize(10, 10, 10, 10);
		
		_updatingAnimationExit = new TranslateAnimation(_loading.getLeft(),_loading.getLeft(),_loading.getTop(),_loading.getTop()-30);
		
		_updatingAnimationExit.setDuration(1000);
		_updatingAnimationExit.initialize(10, 10, 10, 10);
		_updatingAnimationExit.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				setAnimating(true);
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				_loading.setVisibility(View.GONE);
				setAnimating(false);				
				
			}
		});

	}
	/**
	 * Does nothing on layouts without an updating counter. Example: with a fetch URI and 3
	 * accounts refreshing, isUpdating is true, the text reads Updating 3 Accounts..., and the
	 * accounts link appears except on AccountsListActivity itself. With 0 or null accounts the
	 * text reads Refreshing... and the link hides; isUpdating then depends on the fetch state
	 * being 1.
	 */
	protected void setUpdating() {

		TextView updating = (TextView)findViewById(R.id.updatingCounter);
		
		if (updating == null) {
			return;
		}
		updating.setText("Refreshing...");
    	Uri uri = getFetchUri();
    	PIAApplication mMyApplication = getMyApplication();
    	RefreshManager mBoundService = getMyApplication().getRefreshManagerInstance();
    	List<RefreshManager.AccountIDBean> refreshingAccounts = mBoundService.getRefreshingAccounts(this);
    	// With no fetch URI and no refreshing accounts the counter keeps its Refreshing... text
    	// and the animation is left untouched.
    	if (uri == null && (refreshingAccounts == null || refreshingAccounts.size() == 0)) {
    		ClientLog.d(LOG_TAG,"screen " + this + " not showing update");
    	} else {
	    	Integer fetchState = mMyApplication.getFetchState(uri);
			boolean isUpdating = (fetchState.intValue() == 1 ||(refreshingAccounts != null && refreshingAccounts.size() > 0));
			ClientLog.d(LOG_TAG,"isUpdating is " + isUpdating + " "    + this  + " for uri " + getFetchUri());		
			if (updating != null) {
				if (refreshingAccounts != null) {
					int numOfRef = refreshingAccounts.size();
					ClientLog.d(LOG_TAG,"refreshing " + numOfRef + " accounts");
					
					if (numOfRef>0) {
						updating.setText("Updating " + numOfRef + " Accounts..."); 
						if (!( this instanceof AccountsListActivity)) {
							findViewById(R.id.goToAccounts).setVisibility(View.VISIBLE);													
						}
					} else {						
						updating.setText("Refreshing..."); 
						findViewById(R.id.goToAccounts).setVisibility(View.GONE);

					}
					
					
				}  else {
					ClientLog.d(LOG_TAG,"refreshingAccounts is null " + this);
					updating.setText("Refreshing..."); 
					findViewById(R.id.goToAccounts).setVisibility(View.GONE);
					
				}
				
			}
			
			
			// Shows only if updating and hidden, hides only if idle and visible, so repeated calls
			// leave a running state alone.
			if (isUpdating && _loading.getVisibility() == View.GONE) {
				showUpdatingAnimation ();
			} else {
				if (!isUpdating && _loading.getVisibility() == View.VISIBLE) {
					hideUpdatingAnimation();
				}
			}
    	}
	}
	
	protected void hideUpdatingAnimation () {
		ClientLog.d(LOG_TAG,"hideUpdatingAnimation from " + this);
		if (_loading != null) {
			// Skips while hidden or while the exit runs, so one exit is not restarted.
			if (_loading.getVisibility() == View.VISIBLE && !isAnimating()) {				
				_loading.startAnimation(_updatingAnimationExit);
			} else {
				ClientLog.d(LOG_TAG,"skipping hideUpdatingAnimation for " + this);
			}
		}
	}
	public void showUpdatingAnimation () {
		ClientLog.d(LOG_TAG,"showUpdatingAnimation for " + this + " of " + getFetchUri());
		if (_loading != null) {
			if (_loading.getVisibility() != View.VISIBLE && !isAnimating()) {								
				// The image is made visible before the enter animation so the slide is drawn; if
				// it is already visible or animating, nothing happens.
				_loading.setVisibility(View.VISIBLE);
				_loading.startAnimation(_updatingAnimationEnter);
			} else {
				ClientLog.d(LOG_TAG,"skipping animation because someone started it already");
			}
		}
	}

	/**
	 * Default fetch URI; subclasses may return another, or null to rely on refreshing accounts
	 * alone.
	 */
	protected Uri getFetchUri() {
		return PIASettingsManager.FETCH_URIs.AGGREGATED_URI;
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// When the elapsed-time check is true and a passcode is set, the passcode screen starts
		// with request code 100 before the indicator refreshes.
		if (getMyApplication().isTimeElapsed() && PasscodeActivity.hasPasscode(this)) {
			ClientLog.d(LOG_TAG,"time is elapse");			
			Intent creationIntent = VerifyPasscodeActivity.getCreationIntent(this, null,null,"Enter Passcode");
			startActivityForResult(creationIntent, 100);
			
		} 
		
		
		// Refreshes the indicator on every resume.
		setUpdating();
	
		
	   
		
	}
	
	@Override
	protected void doWhenNotAuthenticated() {
		ClientLog.e(LOG_TAG,this + " doWhenNotAuthenticated started");
		setResult(RESULT_RESUME_APP);
		doOnResumeApp();
	}

	@Override
	protected void doWhenAuthenticated() {
		ClientLog.d(LOG_TAG,"doWhenAuthenticated started for " + this);
		
		// Lack of a connection is handled like a failed authentication, resuming the app with
		// RESULT_RESUME_APP.
		if (!ConnectionUtil.isConnected(this)) {
			doWhenNotAuthenticated();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ClientLog.d(LOG_TAG,this + " onPausedCalled");
		// Stamps the application on each pause; onResume's isTimeElapsed check runs against the
		// same application.
		getMyApplication().setTimeStamp();
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		ClientLog.d(LOG_TAG,"onDestroy started for " + this);
	
		killObservers();
		
	
	}
	private void killObservers() {
		ClientLog.d(LOG_TAG,"killObservers started for " + this);
		
		// The close-app and fetch observers are always unregistered. Screens that register others
		// must return them here.
		if (_closeAppObserver != null) {
			getContentResolver().unregisterContentObserver(_closeAppObserver);
		}
		if (_fetchObserver != null) {
			getContentResolver().unregisterContentObserver(_fetchObserver);
		}
		// Entries in the subclass list may be null and are skipped.
		List<ContentObserver> observers = getContentObservers();
		if (observers != null) {
			for (ContentObserver contentObserver : observers) {
				if (contentObserver != null) {
					getContentResolver().unregisterContentObserver(contentObserver);
				}
			}
		}
	}

	/**
	 * Hook for subclasses to list extra observers for killObservers; null means none.
	 */
	protected List<ContentObserver> getContentObservers() {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}
	
	@Override
	protected CharSequence getAppName() {
		return "Pageonce Personal Finance";
	}
	

	
    @Override
    protected Interupter getWebViewInterupt() {
    	return null;
    }

	@Override
	protected boolean isScreenSupportPromotions() {
		return true;
	}
	
	@Override
	protected Intent getSettingsIntent() {
		return PIASettingsActivity.getCreationIntent(this);		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ClientLog.d(LOG_TAG,"onCreateOptionsMenu started");
    	try {
    		createSettingsMenuItem(menu);
    		createAddAccountMenuItem(menu);
    		createAdditionalMenuItems(menu);
    	}  catch (Exception e) {
    		ClientLog.e(LOG_TAG,"Error!",e);
    	}
    	// Returns true even if building an item failed, so whatever items were added still show.
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean select = false;
    	// Ids 2 and 1 match the add-account and settings items built in createAddAccountMenuItem
    	// and createSettingsMenuItem; other items return false.
    	if (item.getItemId() == 2) {
    		select = true;
    		try {
    			ClientLog.d(LOG_TAG,"add account menu clicked");
    			reportEventGoogle(getScreenId(),"Menu_AddAccount","Menu",0);
    			Intent intent =PIAAccountsCategoryTabActivity.getCreationIntent(this);				
				startActivity(intent);
    			
    			
			}  catch (Exception e) {
				ClientLog.e(LOG_TAG,"Error!",e);
			}
	
    	} else if (item.getItemId() == 1) {
    		select = true;
    		try {
    			ClientLog.d(LOG_TAG,"settings menu clicked");
    			reportEventGoogle(getScreenId(),"Menu_Settings","Menu",0);
    			Intent intent = PIASettingsActivity.getCreationIntent(this);    			
    			startActivity(intent);
    			
			}  catch (Exception e) {
				ClientLog.e(LOG_TAG,"Error!",e);
			}
    	}
    	
    	return select;
    }
    @Override
    public PIAApplication getMyApplication() {
    	// The cast requires the application class to be PIAApplication; otherwise it throws
    	// ClassCastException.
    	return (PIAApplication) getApplication();
    }
        
	

	protected void createAdditionalMenuItems (Menu menu) {
		
	}
	private void createAddAccountMenuItem (Menu menu) {
		MenuItem addAccount = menu.add(0,2,0,"Add Account");   
		addAccount.setIcon(R.drawable.add);
		// Enabled from the connection state at the time the menu is built.
		addAccount.setEnabled(ConnectionUtil.isConnected(this));
	}
	
	
	protected void createSettingsMenuItem (Menu menu) {
		final MenuItem settings = menu.add(0,1,0, "Settings"); 
		settings.setIcon(R.drawable.settings);
	}

	public void setAnimating(boolean isAnimating) {
		_isAnimating = isAnimating;
	}

	public boolean isAnimating() {
		return _isAnimating;
	}
	
	
	
	

		


	
}

/*
 * Base class for a tab screen with up to four tabs (left, two optional middle tabs, right) whose
 * child activities run inside the TabHost. Subclasses supply each tab's indicator view, and
 * onTabChanged restyles the borders and shadows of these views for the selected id. Children talk
 * to this parent in two ways. They set their titles, which either toggle the wait icon or set the
 * window title. They also leave a result code in PIAApplication, which finishFromChild reads when
 * a child finishes. onDestroy unregisters whichever of the three login observers are set.
 */
package com.elrezo.pia.activities.tabs;

import android.app.Activity;
import android.app.TabActivity;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.pia.PIAApplication;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.r.R;

public abstract class PIATabActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	public static final String LOGGIN_IN_TITLE = "Pageonce Travel Logging in...";
	public static final String ONLINE_TITLE = "Pageonce Travel";
	public static final String OFFLINE_TITLE = "Pageonce Travel - Offline mode";

	private static final String LOG_TAG = "PIATabActivity";

	/**
	 * Tab ids that onTabChanged compares against. Subclasses must register their tabs under these
	 * exact strings, or the styling is not applied.
	 */
	protected static final String LEFT_TAB_ID = "left";
	protected static final String MIDDLE1_TAB_ID = "middle1";
	protected static final String MIDDLE2_TAB_ID = "middle2";
	protected static final String RIGHT_TAB_ID = "right";

	/**
	 * Titles a child sets to toggle the wait icon instead of changing the window title; see
	 * onChildTitleChanged.
	 */
	public static final String SHOW_WAIT_ICON = "show";
	public static final String HIDE_WAIT_ICON = "hide";

	private ContentObserver _loginStartedObserver;
	private ContentObserver _loginSuccessObserver;
	private ContentObserver _loginFailedObserver;
	
	/**
	 * Created together with the activity, so it is bound to the looper of the thread that
	 * constructs it.
	 */
	private final Handler _handler = new Handler();

	/**
	 * The left and right views must be non-null, because onTabChanged dereferences them directly.
	 * The two middle views may be null when the screen has fewer tabs.
	 */
	protected abstract View getLeftLayout();
	protected abstract View getMiddle1Layout();
	protected abstract View getMiddleLayout2();
	protected abstract View getRightLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public Handler getHandler() {
		return _handler;
	}

	/**
	 * The framework calls this when an embedded tab activity finishes, and it is final so this
	 * result handling cannot be overridden. Any exception is logged rather than rethrown, which
	 * leaves this activity open.
	 */
	@Override
	public final void finishFromChild(Activity child) {
		try {
			ClientLog.d(LOG_TAG, this + " finishFromChild started from " + child);

			Integer res = PIAApplication.getResultCode(this);

			// When the code is null, the activity still finishes but setResult is never called, so
			// its caller sees the default result.
			if (res != null) {
				ClientLog.d(LOG_TAG, "finishFromChild called with result code: " + "(" + res + ")");

				// the relogin result switches to the second tab instead of finishing
				if (res.equals(PIASettingsManager.GO_TO_OTHER)) {
					getTabHost().setCurrentTab(1);

					// Returning here also skips setResult. This activity stays open and its own
					// caller receives nothing yet.
					return;
				}

				// Forwards the child's code as this activity's result before finish, so the
				// activity that started the tab screen receives it.
				this.setResult(res);
			} else {
				ClientLog.d(LOG_TAG, "finishFromChild called WITHOUT result code");
			}

			ClientLog.d(LOG_TAG, "finishing " + this);

			finish();
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	/**
	 * Both accessors cast getApplication, so the application class must be PageOnceApplication or
	 * a subclass of it.
	 */
	public PageOnceApplication getMyApplication() {
		return (PageOnceApplication) getApplication();
	}

	public LoginManager getLoginManagerInstance() {
		LoginManager instance = ((PageOnceApplication) getApplication())
				.getLoginManagerInstance();

		return instance;
	}

	@Override
	protected void onChildTitleChanged(Activity childActivity,
			CharSequence title) {

		ClientLog.d(LOG_TAG, "child title changed. child is: " + childActivity
				+ " title is: " + title);

		// The match calls equals on the CharSequence, so only a plain String title of exactly
		// "show" or "hide" toggles the icon. Any other title, such as "Show", becomes the window
		// title.
		if (title.equals(SHOW_WAIT_ICON)) {
			showWaitIcon();
		} else if (title.equals(HIDE_WAIT_ICON)) {
			hideWaitIcon();
		} else {
			setTitle(title);
		}
	}

	/**
	 * This shows something only if the window has requested FEATURE_INDETERMINATE_PROGRESS.
	 */
	public void showWaitIcon() {
		getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
	}

	public void hideWaitIcon() {
		getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
				Window.PROGRESS_VISIBILITY_OFF);
	}

	/**
	 * Each branch restyles the tab views for one selected id. The right tab's right border and
	 * shadow are hidden only by the right branch, and the other branches show them again. An id
	 * that matches no branch, or a middle id whose view is null, changes nothing except hiding the
	 * left tab's left border. An exception, such as a missing border view, is logged and leaves
	 * the styling partly applied.
	 */
	@Override
	public void onTabChanged(final String tabId) {
		ClientLog.d(LOG_TAG, "onTabChanged is called with " + tabId);
		
		try {

			View leftLayout = getLeftLayout();
			View middleLayout1 = getMiddle1Layout();
			View middleLayout2 = getMiddleLayout2();
			View rightLayout = getRightLayout();
			
			LinearLayout leftLayoutLeftBorder = (LinearLayout) leftLayout.findViewById(R.id.leftBorder);
			LinearLayout leftLayoutRightBorder = (LinearLayout) leftLayout.findViewById(R.id.rightBorder);
			ImageView leftLayoutShadow = (ImageView) leftLayout.findViewById(R.id.rightShadow);
	
			LinearLayout middleLayout1LeftBorder = null;
			LinearLayout middleLayout1RightBorder = null;
			ImageView middleLayout1Shadow = null;
	
			if ( middleLayout1 != null) {
				middleLayout1LeftBorder = (LinearLayout) middleLayout1.findViewById(R.id.leftBorder);
				middleLayout1RightBorder = (LinearLayout) middleLayout1.findViewById(R.id.rightBorder);
				middleLayout1Shadow = (ImageView) middleLayout1.findViewById(R.id.rightShadow);
			}
	
			LinearLayout middleLayout2LeftBorder = null;
			LinearLayout middleLayout2RightBorder = null;
			ImageView middleLayout2Shadow = null;
	
			if (middleLayout2 != null) {
				middleLayout2LeftBorder = (LinearLayout) middleLayout2.findViewById(R.id.leftBorder);
				middleLayout2RightBorder = (LinearLayout) middleLayout2.findViewById(R.id.rightBorder);
				middleLayout2Shadow = (ImageView) middleLayout2.findViewById(R.id.rightShadow);
			}
	
			LinearLayout rightLayoutLeftBorder = (LinearLayout) rightLayout.findViewById(R.id.leftBorder);
			LinearLayout rightLayoutRightBorder = (LinearLayout) rightLayout.findViewById(R.id.rightBorder);
			ImageView rightLayoutShadow = (ImageView) rightLayout.findViewById(R.id.rightShadow);
	
			leftLayoutLeftBorder.setVisibility(View.GONE);
	
			// Every branch follows the same pattern. The selected tab's borders get
			// tab_seperator_selector with a bottom margin of 1, and its shadow gets the shadow
			// drawable with a margin of 2. The other tabs get either transparent borders or a
			// separator with margin 2, and full_opaque_shape as their shadow.
			if (tabId.equals(LEFT_TAB_ID)) {
				rightLayoutRightBorder.setVisibility(View.VISIBLE);
				rightLayoutShadow.setVisibility(View.VISIBLE);
				leftLayoutRightBorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
				setBottomMargin(leftLayoutRightBorder, 1);
	
				setBottomMargin(leftLayoutShadow, 2);
				leftLayoutShadow.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
	
				if ( middleLayout1 != null ) {
					middleLayout1LeftBorder.setBackgroundColor(Color.TRANSPARENT);
					middleLayout1RightBorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
	
					setBottomMargin(middleLayout1RightBorder, 2);
	
					middleLayout1Shadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
				}
	
				ClientLog.d(LOG_TAG, "middle2Layout is: " + middleLayout2);
	
				if (middleLayout2 != null) {
					middleLayout2LeftBorder.setBackgroundColor(Color.TRANSPARENT);
					middleLayout2RightBorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
	
					setBottomMargin(middleLayout2RightBorder, 2);
	
					middleLayout2Shadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
				}
	
				rightLayoutLeftBorder.setBackgroundColor(Color.TRANSPARENT);
				rightLayoutRightBorder.setBackgroundColor(Color.TRANSPARENT);
				
				rightLayoutShadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
			}
	
			// The null check means a screen without a first middle tab ignores this id.
			if (tabId.equals(MIDDLE1_TAB_ID) && middleLayout1 != null) {
				rightLayoutRightBorder.setVisibility(View.VISIBLE);
				rightLayoutShadow.setVisibility(View.VISIBLE);
	
				// The left tab's right border turns transparent, but its bottom margin is not
				// reset. It keeps whatever the previous branch set: 1 after the left tab, 2 after
				// middle2 or right.
				leftLayoutRightBorder.setBackgroundColor(Color.TRANSPARENT);
				leftLayoutShadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
	
				middleLayout1LeftBorder
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
				middleLayout1RightBorder
						.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
	
				middleLayout1Shadow.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
	
				setBottomMargin(middleLayout1RightBorder, 1);
				setBottomMargin(middleLayout1LeftBorder, 1);
	
				setBottomMargin(middleLayout1Shadow, 2);
	
				if (middleLayout2 != null) {
	
					middleLayout2LeftBorder.setBackgroundColor(Color.TRANSPARENT);
					middleLayout2Shadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
					middleLayout2RightBorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
					setBottomMargin(middleLayout2RightBorder, 2);
	
				}
	
				rightLayoutLeftBorder.setBackgroundColor(Color.TRANSPARENT);
				rightLayoutRightBorder.setBackgroundColor(Color.TRANSPARENT);
				rightLayoutShadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
			}
	
			if (tabId.equals(MIDDLE2_TAB_ID) && middleLayout2 != null) {
				rightLayoutRightBorder.setVisibility(View.VISIBLE);
				rightLayoutShadow.setVisibility(View.VISIBLE);
	
				leftLayoutRightBorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
				setBottomMargin(leftLayoutRightBorder, 2);
	
				leftLayoutShadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
	
				if (middleLayout1 != null) {
					middleLayout1LeftBorder.setBackgroundColor(Color.TRANSPARENT);
					middleLayout1RightBorder.setBackgroundColor(Color.TRANSPARENT);
					middleLayout1Shadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
				}
	
				middleLayout2LeftBorder.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.tab_seperator_selector));
				middleLayout2RightBorder.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.tab_seperator_selector));
	
				middleLayout2Shadow.setImageDrawable(getResources().getDrawable(R.drawable.shadow));
	
				setBottomMargin(middleLayout2LeftBorder, 1);
				setBottomMargin(middleLayout2RightBorder, 1);
	
				setBottomMargin(middleLayout2Shadow, 2);
	
				rightLayoutLeftBorder.setBackgroundColor(Color.TRANSPARENT);
				rightLayoutRightBorder.setBackgroundColor(Color.TRANSPARENT);
				rightLayoutShadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
			}
	
			if (tabId.equals(RIGHT_TAB_ID)) {
	
				leftLayoutRightBorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
				setBottomMargin(leftLayoutRightBorder, 2);
	
				leftLayoutShadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
	
				if (middleLayout1 != null) {
					middleLayout1LeftBorder.setBackgroundColor(Color.TRANSPARENT);
					middleLayout1RightBorder.setBackgroundColor(Color.TRANSPARENT);
					setBottomMargin(middleLayout1RightBorder, 2);
					middleLayout1Shadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
	
				} else {
					// When there is no first middle tab, this overrides the separator set at the
					// start of this branch, so the left tab's right border ends up transparent.
					leftLayoutRightBorder.setBackgroundColor(Color.TRANSPARENT);
				}
	
				if (middleLayout2 != null) {
	
					middleLayout2LeftBorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
					setBottomMargin(middleLayout2LeftBorder, 2);
					middleLayout2Shadow.setImageDrawable(getResources().getDrawable(R.drawable.full_opaque_shape));
					middleLayout2RightBorder.setBackgroundColor(Color.TRANSPARENT);
				}
	
				rightLayoutLeftBorder.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_seperator_selector));
				setBottomMargin(rightLayoutLeftBorder, 2);
				// The other branches make these two views visible again.
				rightLayoutRightBorder.setVisibility(View.GONE);
				rightLayoutShadow.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
		ClientLog.d(LOG_TAG, "onTabChanged is finished with " + tabId);
	}

	/**
	 * Casts to LinearLayout.LayoutParams, so every view passed in must sit in a LinearLayout. The
	 * bottom margin is in pixels and the other three margins are set to zero. The params are
	 * changed in place without setLayoutParams or requestLayout, so the change appears at the next
	 * layout pass.
	 */
	private void setBottomMargin(View who, int value) {
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) who
				.getLayoutParams();

		param.setMargins(0, 0, 0, value);
	}
	
	/**
	 * Only non-null observers are unregistered, so it does not matter which of the three were
	 * registered. Any failure is logged, and super.onDestroy still runs.
	 */
	@Override
	protected void onDestroy() {
		ClientLog.d(LOG_TAG, "onDestroy started, unregistering");
		
		try {
			if ( _loginStartedObserver != null ) {
				getContentResolver().unregisterContentObserver(_loginStartedObserver);
			}
			
			if ( _loginSuccessObserver != null ) {
				getContentResolver().unregisterContentObserver(_loginSuccessObserver);
			}

			if ( _loginFailedObserver != null ) {
				getContentResolver().unregisterContentObserver(_loginFailedObserver);
			}
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}

		super.onDestroy();
	}
}

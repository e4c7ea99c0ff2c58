/*
 * Builds the options menu shared by the app's activities by adding Home, Add, an optional Refresh
 * and Settings items in that order, each enabled from flags or connectivity. The Settings icon is
 * composed at build time from the number of accounts in error, layering a numbered alert image
 * over the preferences icon, and the item carries an intent to the settings screen.
 * enableMenuItems later toggles items by position, so it relies on the order in which the items
 * were added.
 */
package com.elrezo.pia;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Menu;
import android.view.MenuItem;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ConnectionUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.pia.activities.PIASettingsActivity;
import com.elrezo.r.R;

public class PIAMenuProvider {

	public static final String LOG_TAG = "TTMenuProvider";

	/**
	 * Settings, Refresh and About are added with these ids; Home and Add use Menu.FIRST offsets
	 * instead.
	 */
	public static final int MENU_ITEM_SETTINGS = 11;
	private static final int MENU_ITEM_ADD_ACCOUNT = 22;
	public static final int MENU_ITEM_REFRESH = 66;
	public static final int MENU_ITEM_ABOUT = 77;
	
	/**
	 * Count of leading menu positions that enableMenuItems toggles; with the add order below these
	 * are Home, Add and then Refresh or Settings.
	 */
	private static final int NUM_OF_MENU_ITEMS = 3;

	/**
	 * Creates the default menu for our Activities
	 * 
	 * @param forPauseScreen
	 *            - indication if we should display "refresh" on the menu
	 */
	public static boolean createDefaultMenu(Menu menu, boolean isConnected,
			AbstractActivity context, boolean forPauseScreen) {
		// Passes true for isInBundlesScreen, so Home is added enabled.
		return createDefaultMenu(menu, isConnected, context, forPauseScreen,
				true);
	}

	/**
	 * Creates the default menu for our Activities
	 * 
	 * @param forPauseScreen
	 *            - indication if we should display "refresh" on the menu
	 * @param isInBundlesScreen
	 *            - whether the "home" item is enabled
	 */
	public static boolean createDefaultMenu(Menu menu, boolean isConnected,
			AbstractActivity context, boolean forPauseScreen, boolean isInBundlesScreen) {
		ClientLog.d(LOG_TAG, "createDefaultMenu started with hasConnectivity "
				+ isConnected + " context " + context);

		// Every item is added with order 0, so the items appear in the order of these calls.
		createHomeMenuItemFotTT(menu, isInBundlesScreen);
		createAddAccountMenuItemFotTT(menu, isConnected, context);
		if (forPauseScreen) {
			createRefreshMenuItem(menu, context);
		}
		// The error count is read on each menu build, so the Settings badge reflects the count at
		// that moment.
		createSettingsMenuItemFor(menu, context, PIAApplication.getNumOfErrorAccounts(context));
		return true;
	}

	private static void createHomeMenuItemFotTT(Menu menu, boolean isEnabled) {
		// Menu.FIRST is 1, so Home gets id 3.
		MenuItem homeMenu = menu.add(0, Menu.FIRST + 2, 0, "Home");

		homeMenu.setIcon(R.drawable.ic_menu_home);
		homeMenu.setEnabled(isEnabled);
	}

	private static void createAddAccountMenuItemFotTT(Menu menu,
			boolean isConnected, Activity context) {
		// Menu.FIRST + 21 is 22, the same value as MENU_ITEM_ADD_ACCOUNT.
		MenuItem addAccountMenu = menu.add(0, Menu.FIRST + 21, 0, "Add");

		addAccountMenu.setIcon(android.R.drawable.ic_menu_add);
		addAccountMenu.setEnabled(isConnected);
	}

	private static void createRefreshMenuItem(Menu menu, AbstractActivity context) {
		MenuItem refresh = menu.add(0, MENU_ITEM_REFRESH, 0, "Refresh");

		refresh.setIcon(R.drawable.ic_menu_refresh);
		// Refresh checks connectivity itself rather than using the caller's isConnected flag.
		refresh.setEnabled(ConnectionUtil.isConnected(context));
	}

	public static void createSettingsMenuItemFor(Menu menu, Activity context, int numOfErrors) {
		ClientLog.d(LOG_TAG, "createSettingsMenuItemFotTT started with " + numOfErrors + " errors");
		MenuItem settingsMenu = menu.add(0, MENU_ITEM_SETTINGS, 0, "Settings");

		settingsMenu.setIcon(prepareSettingsIcon(context, numOfErrors));
		
		// The cast requires the activity's application to be a PIAApplication; the attached intent
		// lets the menu launch the settings activity when the selection is not handled elsewhere.
		settingsMenu.setIntent(PIASettingsActivity
				  .getCreationIntent(context, ((PIAApplication)context
					  .getApplication()).getSettingsManager().getVersionNumber()));
	}

	public void createAboutMenuItem(Menu menu) {
		MenuItem aboutMenu = menu.add(0, PIAMenuProvider.MENU_ITEM_ABOUT, 0, "About");
		aboutMenu.setIcon(android.R.drawable.ic_menu_info_details);
	}

	public static Drawable prepareSettingsIcon(Activity context, int numOfErrors) {

		Drawable iconDrawable = null;

		// Only counts from 1 to 20 have numbered alert images.
		if (numOfErrors > 0 && numOfErrors <= 20) {
			// if we have errors
			Drawable[] drawables = new Drawable[2];
			drawables[0] = context.getResources().getDrawable(
					R.drawable.ic_menu_preferences);

			// For 3 errors this looks up the drawable named "alert_y3" in the app's own package.
			int errorResourceId = context.getResources().getIdentifier(
					"alert_y" + numOfErrors, "drawable",
					context.getPackageName());
			drawables[1] = context.getResources().getDrawable(errorResourceId);
			// LayerDrawable draws its layers in array order, so the alert image sits on top of the
			// preferences icon.
			iconDrawable = new LayerDrawable(drawables);

		} else if (numOfErrors > 20) {
			// no numbered alert image for this many errors: plain icon
			Drawable[] drawables = new Drawable[2];
			drawables[0] = context.getResources().getDrawable(
					R.drawable.ic_menu_preferences);
			iconDrawable = context.getResources().getDrawable(
					R.drawable.ic_menu_preferences);
		} else {
			// 0 errors
			iconDrawable = context.getResources().getDrawable(
					R.drawable.ic_menu_preferences);
		}
		return iconDrawable;
	}

	/**
	 * Enables all the menu items, or disables them when forceDisable is true
	 */
	public static void enableMenuItems(Menu menu, boolean forceDisable) {
		if (menu != null) {
			for (int i = 0; i < NUM_OF_MENU_ITEMS; i++) {
				// Items are reached by position in the menu, not by their ids.
				if (menu.getItem(i) != null) {
					menu.getItem(i).setEnabled(!forceDisable);
				}
			}
		}
	}
}

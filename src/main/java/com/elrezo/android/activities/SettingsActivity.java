package com.elrezo.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrezo.android.AndroidUtil;
import com.elrezo.android.Interupter;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.list.HeaderViewController;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.receiver.BootCompletedIntentReceiver;
import com.elrezo.android.R;

/**
 * Base of the settings screen: the subclass binds the list of settings, and a tap on an item is
 * handled here by the item's ID, or handed to handleOtherItemTypes for IDs this class doesn't know.
 */
public abstract class SettingsActivity extends AbstractActivity implements AdapterView.OnItemClickListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onResume() {
		super.onResume();
		SettingsManager.register(this, this);
	}

	protected abstract void bindList();

	protected abstract HeaderViewController getHeaderViewController(SettingsActivity settingsActivity, String name);

	protected abstract Intent getRequestProviderActivity();

	protected abstract Intent getConfigurePasscodeActivity();

	protected abstract Intent getNonPaidActivity();

	protected abstract int getLayoutID();

	protected abstract ListView getListView();

	protected void handleOtherItemTypes(ListItemBean selectedItem) {
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof ListItemBean)) {
			return;
		}
		ListItemBean selectedItem = (ListItemBean) item;
		String itemId = selectedItem.getID();
		reportEventGoogle(getScreenId(), itemId, "", 0);
		if ("Support Request".equals(itemId)) {
			sendSupport(this);
		} else if ("Enhancement Request".equals(itemId)) {
			AndroidUtil.sendEmail(this, getString(R.string.support_email), getAppName() + ": Enhancement Request", "");
		} else if ("New Provider Request".equals(itemId)) {
			startActivity(getRequestProviderActivity());
		} else if ("About Pageonce".equals(itemId)) {
			doAbout();
		} else if ("Share App With A Friend".equals(itemId)) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getAppName());
			intent.putExtra(Intent.EXTRA_TEXT, "I manage my money with " + getAppName() + ". Have a look!");
			startActivity(Intent.createChooser(intent, "Share"));
		} else if ("Log Out Now".equals(itemId)) {
			new AlertDialog.Builder(this).setMessage("Log out and erase your login details from this device?")
					.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							doOnDeleteUser(SettingsActivity.this);
						}
					}).setNegativeButton("Cancel", null).show();
		} else {
			handleOtherItemTypes(selectedItem);
		}
	}

	/**
	 * Removes the user from this device and closes the app.
	 */
	protected void doOnDeleteUser(Context context) {
		getLoginManagerInstance().clearCredentials(context);
		stopBackgroundService(context);
		closeApplication();
	}

	protected void reLaunchBackgroundService(Context context) {
		BootCompletedIntentReceiver.reLaunchBackgroundService(context, getVersionNumber());
	}

	protected void stopBackgroundService(Context context) {
		BootCompletedIntentReceiver.stopBackgroundService(context, getVersionNumber());
	}

	public static void sendSupport(AbstractActivity activity) {
		String appName = ((PageOnceApplication) activity.getApplication()).getSettingsManager().getAppName();
		AndroidUtil.sendEmail(activity, activity.getString(R.string.support_email), appName + ": Support Request",
				"\n\n\n\n\nDeviceID:" + SettingsManager.getDeviceID(activity));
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
	protected Intent getAccountCredentialsCreationIntent(int providerId, String token) {
		return null;
	}
}

/*
 * Runs the passcode step on top of PasscodeActivity: once the four digit fields are filled, the
 * base calls onUserFilledPasscode. In settings mode with a passcode already saved, a matching
 * entry removes that passcode. Otherwise two entries are needed: the first is held in
 * _toComparePasscode and the screen is relabelled, and the second is compared with it and saved.
 * After a save in wizard mode, or after Skip, getNextIntent chooses step 3 or step 4; settings
 * mode finishes. A WIZARD_COMPLETE result coming back from a later step is passed on by setting
 * the same result and finishing.
 */
package com.elrezo.pia.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.passcode.PasscodeActivity;
import com.elrezo.r.R;

/**
 * Passcode step of the wizard. In settings mode, when a passcode already exists, the same screen
 * turns it off instead.
 */
public class SecurityWizardStep2Activity extends PasscodeActivity {

	/**
	 * Holds the first entry until the second arrives; submitPasscode also accepts the second entry
	 * while this is still null.
	 */
	private String _toComparePasscode;
	/**
	 * Assigned in onCreate before super.onCreate runs, then switched to the re-enter id by
	 * doReEnterPasscode.
	 */
	private String _screenId;
	/**
	 * False while waiting for the first entry and true while waiting for the confirmation;
	 * doOnCreate resets it.
	 */
	private boolean _reEnter;
	/**
	 * Written only by saveAndClose; submitPasscode reads it to decide whether to continue.
	 */
	private boolean _passcodeSaved;
	private static final String LOG_TAG = "SecurityWizardStep2Activity";

	@Override
	protected int getContentView() {
		return R.layout.security_wizard_step_2;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An existing passcode selects the turn-off id in either mode. For example, with
		// sub-screen id "SecuritySetup" and no passcode saved, the id is
		// "/Security/SecuritySetup/EnterPasscode".
		if (hasPasscode(this)) {
			// removing passcode
			setScreenId("/Security/" + getSubScreenId() + "/TurnOffPasscode");
		} else {
			// adding passcode
			setScreenId("/Security/" + getSubScreenId() + "/EnterPasscode");
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		super.doOnCreate(savedInstanceState);
		// at starting of this activity
		_reEnter = false;
		showUI();
	}

	@Override
	protected void doOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		ClientLog.d(LOG_TAG, "doOnActivityResult " + this
				+ " with resultCode=" + resultCode);

		// Each activity in the chain that receives WIZARD_COMPLETE returns it and finishes, so
		// completing step 4 closes all of the wizard screens.
		if (resultCode == SecurityWizardStep4Activity.WIZARD_COMPLETE) {
			doWizardComplete(resultCode);
		} else {
			super.doOnActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void doWizardComplete(int resultCode) {
		setResult(resultCode);

		finish();
	}

	@Override
	protected boolean onUserFilledPasscode(String passcode) {
		try {
			ClientLog.d(LOG_TAG, "onUserFilledPasscode started with _reEnter=" + _reEnter);
			// Removal (settings mode): a matching entry clears the saved passcode and finishes,
			// while a mismatch shows the error and returns false.
			if (hasPasscode(this) && !wizardMode()) {
				TextView error = (TextView) findViewById(R.id.error);
				if (!isPasscode(passcode)) {
					error.setVisibility(View.VISIBLE);
					error.setText("Passcode did not match. Please try again");
					return false;
				}
				// Saving null removes the stored passcode.
				savePasscode(this, null);
				error.setVisibility(View.GONE);
				finish();
				return true;
			}
			if (!_reEnter) {
				// typed first time
				_toComparePasscode = passcode;
				doReEnterPasscode();
				return false;
			}
			// typed second time
			return submitPasscode(passcode);
		} catch (Exception e) {
			Toast.makeText(this, "Exception: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			// shouldn't happen
		}
		return true;
	}

	/**
	 * The stored KEY_PASSCODE value is decrypted first. If decript throws, the comparison value
	 * stays null and equals returns false, so the entry counts as a mismatch.
	 */
	private boolean isPasscode(String passcode) {
		String toCompareEncriptedPasscode = SettingsManager.getString(this, 
				"KEY_PASSCODE");
		String toComparePasscode = null;
		try {
			toComparePasscode = HTMLsProvider.decript(toCompareEncriptedPasscode);
		} catch (Exception e) {
		}
		return passcode.equals(toComparePasscode);
	}

	private boolean submitPasscode(String passcode) {
		boolean success;
		// For example, "1234" then "1234" is saved. "1234" then "4321" shows the error and returns
		// false, and _reEnter stays true, so the next entry is again compared against "1234".
		if (passcode.equals(_toComparePasscode) || _toComparePasscode == null) {
			// succeeded typing the 2 passcodes
			ClientLog.d(LOG_TAG, "user passcode checks out");
			saveAndClose(passcode);
			// If savePasscode threw, the user stays on this screen and no next step starts.
			if (!_passcodeSaved) {
				return false;
			}
			doEndOfPasscodeActivity();
			success = true;
		} else {
			// failed typing the 2 passcodes
			ClientLog.e(LOG_TAG, "user passcode is wrong");
			findViewById(R.id.error).setVisibility(View.VISIBLE);
			success = false;
		}
		return success;
	}

	private void doEndOfPasscodeActivity() {
		if (wizardMode()) {
			Intent intent = getNextIntent();
			startActivity(intent);
		} else {
			ViewUtil.hideKeyboard(this, findViewById(R.id.digit4));
			finish();
		}
	}

	/**
	 * Uses the same rule as step 1: step 3 only when mail is incomplete and the "emailVerif"
	 * limitation is on, otherwise step 4.
	 */
	private Intent getNextIntent() {
		boolean isMailIncomplete = PIASettingsManager.isMailIncomplete(this);
		boolean isMailLimitation = LimitationsManager
				.getScreenStatusBoolean("emailVerif");
		Intent intent;
		if (isMailIncomplete && isMailLimitation) {
			intent = SecurityWizardStep3Activity.getCreationIntent(this,
					"wizard", "SecuritySetup");
		} else {
			intent = SecurityWizardStep4Activity.getCreationIntent(this);
		}
		return intent;
	}

	private String getSubScreenId() {
		return getIntent().getStringExtra(
				SecurityWizardStep1Activity.SUB_SCREEN_ID);
	}

	/**
	 * Clears the digits, then reports a pageview under the new re-enter screen id. Only after that
	 * is _reEnter set, so the next filled entry goes to submitPasscode.
	 */
	private void doReEnterPasscode() {
		clear();
		TextView screenLabel = (TextView) findViewById(R.id.boxesLabel);
		String subId = getSubScreenId();
		setScreenId("/Security/" + subId + "/ReenterPasscode");
		reportPageviewGoogle(getMyApplication().getReportProperties());
		TextView passcodeDescription = (TextView) findViewById(R.id.descriptionText);
		passcodeDescription
				.setText("For confirmation please enter the same code again.");
		if (wizardMode()) {
			screenLabel
					.setText("Re-enter your four-digit passcode:");
		} else {
			screenLabel.setText("Re-enter your four-digit passcode:");
		}
		_reEnter = true;
	}

	private void setScreenId(String screenId) {
		_screenId = screenId;
	}

	private void saveAndClose(String newPasscode) {
		ClientLog.d(LOG_TAG, "saveAndClose started");
		// Reset first, so that a success from an earlier call cannot hide a failure in this one.
		_passcodeSaved = false;
		try {
			savePasscode(this, newPasscode);
			_passcodeSaved = true;
		} catch (Exception e) {
			Toast.makeText(this, "Exception: " + e.getMessage(),
					Toast.LENGTH_LONG).show();
			// shouldn't happen
		}
	}

	/**
	 * The "screenMode" literal matches step 1's SCREEN_MODE key, and the sub-screen key is step
	 * 1's SUB_SCREEN_ID, so both steps read the same extras.
	 */
	public static Intent getCreationIntent(Context context, String mode, String subscreenId) {
		Intent intent = new Intent(context, SecurityWizardStep2Activity.class);
		intent.putExtra("screenMode", mode);
		intent.putExtra(SecurityWizardStep1Activity.SUB_SCREEN_ID, subscreenId);
		return intent;
	}

	@Override
	protected Intent getSettingsIntent() {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID,
			String providerName) {
		return null;
	}

	@Override
	protected void showUI() {
		ClientLog.d(LOG_TAG, "showUI started");
		// The layout is inflated again and the digit fields are fetched again on each call, so the
		// text watchers are attached to the new views.
		setContentView(getContentView());
		SecurityWizardActivity.setProgressIcons(this);
		findViewById(R.id.error).setVisibility(View.GONE);
		if (wizardMode()) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.security_setup_title);
		} else {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.security_settings_title);
		}

		_digit1 = (EditText) findViewById(R.id.digit1);
		_digit2 = (EditText) findViewById(R.id.digit2);
		_digit3 = (EditText) findViewById(R.id.digit3);
		_digit4 = (EditText) findViewById(R.id.digit4);
		_digit4.setVisibility(View.VISIBLE);

		_digit1.addTextChangedListener(getTextWatcher());
		_digit2.addTextChangedListener(getTextWatcher());
		_digit3.addTextChangedListener(getTextWatcher());
		_digit4.addTextChangedListener(getTextWatcher());

		TextView passcodeTitle = (TextView) findViewById(R.id.passcodeTitle);
		TextView passcodeDescription = (TextView) findViewById(R.id.descriptionText);
		TextView screenLabel = (TextView) findViewById(R.id.boxesLabel);
		if (wizardMode()) {
			// wizard mode
			passcodeTitle.setText("Set a passcode lock:");
			passcodeDescription
					.setText("To lock access to your application create a passcode.");
			screenLabel
					.setText("Enter a four-digit passcode:");

			findViewById(R.id.wizardHeader).setVisibility(View.VISIBLE);
			findViewById(R.id.headerSeperator).setVisibility(View.VISIBLE);
			// The skip link, wizard header and separator are shown only in wizard mode.
			findViewById(R.id.skipLink).setVisibility(View.VISIBLE);
		} else {
			// settings mode
			if (hasPasscode(this)) {
				// remove
				passcodeTitle
						.setText("Turn off passcode lock:");
				passcodeDescription
						.setText("To turn off passcode lock enter your passcode.");
				screenLabel
						.setText("Enter your passcode:");
			} else {
				// add
				passcodeTitle.setText("Set a passcode lock:");
				passcodeDescription
						.setText("To lock access to your application create a passcode.");
				screenLabel
						.setText("Enter a four-digit passcode:");
			}

			findViewById(R.id.wizardHeader).setVisibility(View.GONE);
			findViewById(R.id.headerSeperator).setVisibility(View.GONE);
			findViewById(R.id.skipLink).setVisibility(View.GONE);
		}

		final Activity activity = this;
		// Skip reports a "Skip" event under the current screen id and then goes to the next step
		// without saving a passcode.
		findViewById(R.id.skipLink).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// skip was pressed
				ClientLog.d(LOG_TAG, "onclick on skipLink");
				reportEventGoogle(getScreenId(), "Skip", null, 0);
				ViewUtil.hideKeyboard(activity, findViewById(R.id.digit4));
				Intent intent = getNextIntent();
				startActivity(intent);
			}
		});
	}

	private boolean wizardMode() {
		// Any mode other than "wizard" is handled as settings mode.
		String screenMode = getIntent().getStringExtra(
				"screenMode");
		return screenMode.equals("wizard");
	}

	@Override
	public String getScreenId() {
		return _screenId;
	}
}

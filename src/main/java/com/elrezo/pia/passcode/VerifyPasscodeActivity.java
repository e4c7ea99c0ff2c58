/*
 * Checks a four-digit entry against a target passcode and, when it matches, finishes with
 * RESULT_CODE_PASSCODE_OK and the entered code. The target is the passcode passed in the launching
 * intent or, when none was passed, the stored one after decryption. Callers build the intent with
 * getCreationIntent, which also carries an optional subtitle and custom title that showUI
 * displays. A wrong entry shows the error view and leaves the screen open for another try.
 */
package com.elrezo.pia.passcode;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.r.R;

public class VerifyPasscodeActivity extends PasscodeActivity {

	private static final String LOG_TAG = "VerifyPasscodeActivity";
	private static final String KEY_PASSCODE_TITLE = "KEY_PASSCODE_TITLE";
	private static final String KEY_PASSCODE_CUSTOM_TITLE = "KEY_PASSCODE_CUSTOM_TITLE";

	@Override
	protected int getContentView() {
		return R.layout.passcode_verify;
	}

	protected void showUI() {
		
		ClientLog.d(LOG_TAG, "showUI started");
		
		setContentView(getContentView());
		
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.passcode_title);
		
		TextView title = (TextView) this.findViewById(R.id.titleText);
		// The heading comes from the custom title extra, falling back to a fixed text when none
		// was given.
		title.setText(getCustomTitleFromIntent());
		
		this._digit1 = (EditText)this.findViewById(R.id.verifyDigit1);
		this._digit2 = (EditText)this.findViewById(R.id.verifyDigit2);
		this._digit3 = (EditText)this.findViewById(R.id.verifyDigit3);
		this._digit4 = (EditText)this.findViewById(R.id.verifyDigit4);
		
		this._digit1.addTextChangedListener(this.getTextWatcher());
		this._digit2.addTextChangedListener(this.getTextWatcher());
		this._digit3.addTextChangedListener(this.getTextWatcher());
		this._digit4.addTextChangedListener(this.getTextWatcher());
		
		ViewUtil.showKeyboard2(this);
		
		// getExtras() is non-null only when the intent carries extras; getCreationIntent always
		// adds three, so launching through it meets this precondition.
		String passcodeTitle = this.getIntent().getExtras().getString(KEY_PASSCODE_TITLE);
		
		if (passcodeTitle != null) {
			
			TextView passcodeTitleTextView = (TextView) this.findViewById(R.id.passcode_title);
			passcodeTitleTextView.setText(passcodeTitle);
			
		}
	}
	
	protected boolean onUserFilledPasscode(String passcode) {
		
		boolean rv = false;
		String toComparePasscode = getToComparePasscode();
		
		// Accepts when the entry equals the target, or when there is no target and nothing is
		// stored, in which case any four digits pass. For example, with "1234" stored, "1234"
		// succeeds and "1243" shows the error.
		if (passcode.equals(toComparePasscode) || (toComparePasscode == null && !hasPasscode(this))) {
			
			ClientLog.d(LOG_TAG, "user passcode checks out");
			ViewUtil.hideKeyboard2(this);
			
			Intent intent = new Intent();
			intent.putExtra(KEY_PASSCODE, passcode);
			this.setResult(RESULT_CODE_PASSCODE_OK, intent);
			
			this.finish();
			rv = true;
		} else {
			
			ClientLog.e(LOG_TAG, "user passcode is wrong");
			View errorView = this.findViewById(R.id.error);
			errorView.setVisibility(View.VISIBLE);
			// False makes the base class clear the fields and restart at the first digit, while
			// the error view stays visible.
			rv = false;
		}
		
		return rv;
		
	}

	private String getToComparePasscode() {
		
		String inputPasscode = this.getIntent().getExtras().getString(KEY_PASSCODE);
		
		// A non-null value from the intent, such as the first entry passed by
		// ConfigurePasscodeActivity, takes priority over the stored passcode.
		if (inputPasscode == null) {
			String toCompareEncriptedPasscode = SettingsManager.getString(this, KEY_PASSCODE);
			String toComparePasscode = null;
			
			try {
				// If decryption throws, the target stays null, so only the no-stored-passcode
				// branch of onUserFilledPasscode can accept.
				toComparePasscode = HTMLsProvider.decript(toCompareEncriptedPasscode);
			} catch (Exception e) {
				// No need to do anything
			}
			inputPasscode = toComparePasscode;
		}
		return inputPasscode;
	}
	
	public static Intent getCreationIntent(Context context, String passcodeToVerify, String title, String customTitle) {
		
		ClientLog.d(LOG_TAG, "getCreationIntent from "+context);
		Intent intent = new Intent(context, VerifyPasscodeActivity.class);
		
		// Null arguments are still stored as extras, so the later lookups return null for them.
		intent.putExtra(KEY_PASSCODE, passcodeToVerify);
		intent.putExtra(KEY_PASSCODE_TITLE, title);
		intent.putExtra(KEY_PASSCODE_CUSTOM_TITLE, customTitle);
		
		return intent;
	}
	
	private String getCustomTitleFromIntent() {
		
		String result = null;
		
		Intent intent = this.getIntent();
		String customTitle = intent.getStringExtra(KEY_PASSCODE_CUSTOM_TITLE);
		
		if (customTitle != null) {
			result = customTitle;
		} else {
			// Without a custom title the heading defaults to "Set Passcode".
			result = "Set Passcode";
		}
		
		return result;
		
	}
	
	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID, String providerName) {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected Intent getSettingsIntent() {
		return null;
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

    @Override
    public String getScreenId() {
    	return "/VerifyPasscodeActivity";
	}

}

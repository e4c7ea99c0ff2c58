/*
 * Lets the user set a four-digit passcode, guarded by the existing one. On create, if a passcode
 * is already stored, VerifyPasscodeActivity is launched first, and the entry form is shown only
 * when it reports success; otherwise the form is shown directly. Once four digits are typed, a
 * second VerifyPasscodeActivity is launched with that value so the user must repeat it. Its
 * success result carries the passcode back, which is then encrypted, stored and returned to the
 * caller with RESULT_CODE_PASSCODE_OK.
 */
package com.elrezo.pia.passcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.ViewUtil;
import com.elrezo.r.R;

public class ConfigurePasscodeActivity extends PasscodeActivity {

	private static final String LOG_TAG = "ConfigurePasscodeActivity";
	/**
	 * Request codes that tell the two VerifyPasscodeActivity launches apart in doOnActivityResult:
	 * checking the old passcode versus confirming the new one.
	 */
	private final static int SUB_ACTIVITY_VERIFY_PASSCODE = 1;
	private final static int SUB_ACTIVITY_RETYPE_PASSCODE = 2;

	@Override
	protected int getContentView() {
		return R.layout.configure_passcode;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		// The base call requests the custom title feature and builds the form before the
		// stored-passcode check below.
		super.doOnCreate(savedInstanceState);
		ClientLog.d(LOG_TAG, "doOnCreate started");
		
		boolean hasPasscode = VerifyPasscodeActivity.hasPasscode(this);
		
		if (hasPasscode) {
			Intent intent = VerifyPasscodeActivity.getCreationIntent(this, null, null, null);
			startActivityForResult(intent, SUB_ACTIVITY_VERIFY_PASSCODE);
		} else {
			showUI();
		}
	}
	
	

	@Override
	protected boolean onUserFilledPasscode(String passcode) {
		
		try {
			
			ClientLog.d(LOG_TAG, "onUserFilledPasscode started");
			
			// The typed value is sent as the passcode to compare, so the retype screen accepts
			// only an identical entry rather than the stored passcode.
			Intent intent = VerifyPasscodeActivity.getCreationIntent(this, passcode, 
					"re-enter your Passcode", null);
			this.startActivityForResult(intent, SUB_ACTIVITY_RETYPE_PASSCODE);
			
		} catch (Exception e) {
			Toast.makeText(this, "Exception: "+ e.getMessage(), Toast.LENGTH_LONG).show();
		}
		// Returning true tells the base class the entry was handled, so it hides the keyboard
		// instead of clearing the digits; this holds even when the launch threw.
		return true;
		
	}
	
	private void saveAndClose(String passcode) {
		
		ClientLog.d(LOG_TAG, "saveAndClose started");
		
		try {
			
			// Any exception from encryption or storage skips setResult and finish, so the screen
			// stays open and shows a toast.
			PasscodeActivity.savePasscode(this, passcode);
			
			Intent intent = new Intent();
			intent.putExtra(KEY_PASSCODE, passcode);
			this.setResult(RESULT_CODE_PASSCODE_OK, intent);
			
			finish();
			
		} catch (Exception e) {
			Toast.makeText(this, "Exception: "+ e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void doOnActivityResult(int subActivityCode, int resultCode, Intent data) {
		
		ClientLog.d(LOG_TAG, "doOnActivityResult subActivityCode="+subActivityCode+" resultCode="+resultCode);
		
		if (subActivityCode == SUB_ACTIVITY_VERIFY_PASSCODE) { // Verify passcode result

			// A failed or cancelled check of the old passcode closes this screen without setting a
			// result, so no new passcode is collected.
			if (resultCode == RESULT_CODE_PASSCODE_OK) {
				showUI();
			} else {
				finish();
			}
			return;
		}
		
		// Only a successful retype is handled here; any other result for this request code falls
		// through to the base class handler.
		if (subActivityCode == SUB_ACTIVITY_RETYPE_PASSCODE && RESULT_CODE_PASSCODE_OK == resultCode) { // Retype passcode result
			// The value comes from VerifyPasscodeActivity's result intent, which holds the
			// passcode typed on this screen.
			String passcode = data.getExtras().getString(KEY_PASSCODE);
			saveAndClose(passcode);
			return;
		}
		super.doOnActivityResult(subActivityCode, resultCode, data);
	}
	
	public static Intent getCreationIntent(Context context) {
		
		Intent intent = new Intent(context, ConfigurePasscodeActivity.class);
		return intent;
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
	protected void showUI() {
		
		ClientLog.d(LOG_TAG, "showUI started");
		
		setContentView(getContentView());
		
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.passcode_title);
		
		TextView title = (TextView) this.findViewById(R.id.titleText);
		title.setText("Set Passcode");		
		
		findViewById(R.id.sivuvator).setVisibility(View.GONE);
		
		// The base class reads these four fields when it clears the entry, moves focus and
		// assembles the passcode, so they must be assigned here before onResume runs.
		this._digit1 = (EditText)this.findViewById(R.id.digit1);
		this._digit2 = (EditText)this.findViewById(R.id.digit2);
		this._digit3 = (EditText)this.findViewById(R.id.digit3);
		this._digit4 = (EditText)this.findViewById(R.id.digit4);
		
		_digit4.setVisibility(View.VISIBLE);
		
		this._digit1.addTextChangedListener(this.getTextWatcher());
		this._digit2.addTextChangedListener(this.getTextWatcher());
		this._digit3.addTextChangedListener(this.getTextWatcher());
		this._digit4.addTextChangedListener(this.getTextWatcher());
			
		ViewUtil.showKeyboard2(this);
		
	}

    @Override
    public String getScreenId() {
    	return "/ConfigurePasscodeActivity";
	}
	
	
}

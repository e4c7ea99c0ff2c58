/*
 * Asks for an e-mail address and submits a password recovery request. Once the service connection
 * is reported, the form is built. Its button validates the address, shows a wait dialog and calls
 * recoverPassword with a ServiceCaller: the failure callback shows an alert, and the success
 * callback swaps in a confirmation layout. That layout offers to rebuild the form for another
 * request or to close the screen. A support link opens an e-mail draft containing the device id.
 * Each action reports an event under the screen id held in _screenId.
 */
package com.elrezo.pia.passcode;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.AndroidUtil;
import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.LoginActivity;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

public class PasswordRecoveryActivity extends PIAAbstractActivity {

	/**
	 * Set by validInput from the text field just before each request, then passed to
	 * recoverPassword.
	 */
	String _username;
	/**
	 * Returned by getScreenId; click handlers on the confirmation layout swap it briefly so their
	 * reports carry a different id.
	 */
	private String _screenId = "/Welcome/PasswordRecovery/Form";
	private final static String LOG_TAG = "PasswordRecoveryActivity";

    public String getScreenId() {
        return _screenId;
    }

    protected void doOnServiceConnected(int serviceID) {

		
		// Rebuilds the whole form each time, which lets the confirmation screen call this method
		// again to start over.
		setContentView(R.layout.password_recovery_layout);
		
		PasswordRecoveryActivity.this.getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, R.layout.password_recovery_title);		
		
		final Button getPasswordButton = (Button)findViewById(R.id.Button01);
		final EditText et = (EditText)findViewById(R.id.EditText01);
		ViewUtil.showKeyboard(this, et);
		
		final Activity activity = this;
		
		getPasswordButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
                reportEventGoogle(getScreenId(),"RecoverPassword","Button",0);
                
                ViewUtil.hideKeyboard(activity, et);
				
				String error = validInput();
				
				// A non-null error stops here, before the wait dialog or any service call.
				if (error != null) {
					Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
					return;
				}
				
				showWaitDialog("Submitting your request");
				((PageOnceApplication) getApplication()).getPreloaderInstance();
				
				ServiceCaller caller = new ServiceCaller() {
					
					@Override
					public void failure(Object data, String message) {
						ClientLog.e(LOG_TAG, "recieved failure from recoverPassword "+message);
						// Both callbacks dismiss the wait dialog opened before the request.
						hideWaitDialog();
						LoginActivity.alert(activity, null, message);
					}
					
					@Override
					public void success(Object data) {
						ClientLog.d(LOG_TAG, "recieved success from recoverPassword "+data);
						hideWaitDialog();
						
						
						// Replaces the form with the confirmation layout, so the button and field
						// found earlier are no longer on screen.
						setContentView(R.layout.password_recovered_2);
						
						View generateNewEmailLayout = findViewById(R.id.generateNewEmail);
						generateNewEmailLayout.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View arg0) {

                                // The id is switched only for this report, then restored so the
                                // rebuilt form and later reports use the form id.
                                _screenId = "/Welcome/PasswordRecovery/ThankYou";
                                reportEventGoogle(getScreenId(),"GenerateNewEmail","Link",0);
                                _screenId = "/Welcome/PasswordRecovery/Form";
								// Reuses the service id from the original call to rebuild an empty
								// form.
								doOnServiceConnected(serviceID);
							}
						});
						
						View goToLogin = findViewById(R.id.goToLogin);
						goToLogin.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View arg0) {

                                _screenId = "/Welcome/PasswordRecovery/ThankYou";
                                reportEventGoogle(getScreenId(),"Login","Link",0);
                                _screenId = "/Welcome/PasswordRecovery/Form";
								// Closing the screen returns the user to whichever activity
								// launched it.
								finish();
							}
						});
						
					}
					
				};

                getAPIManagerInstance().recoverPassword(PasswordRecoveryActivity.this, getHandler(), caller, _username);
			}
		});
		
		
		TextView supportLink = (TextView) findViewById(R.id.supportLink);
		supportLink.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {

                reportEventGoogle(getScreenId(),"ContactSupportLink","Link",0);
				
				// The body starts with blank lines and ends with the device id read from settings.
				String bodyText = "\n\n\n\n\nDeviceID:" + SettingsManager.getDeviceID(activity);
		    	String appName = ((PageOnceApplication) getApplication()).getSettingsManager().getAppName();
				
				AndroidUtil.sendEmail(activity, "support@vendor.example", appName+": Support Request", bodyText);
				
			}
		});
		
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		
		return true;
		
	}
	
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	private String validInput() {
		
		String errorMessage = null;
		EditText et = (EditText)findViewById(R.id.EditText01);
		this._username = et.getText().toString();
		
		if (this._username == null || this._username.equals("")) {
			errorMessage = "Email Address field is required";
		} else {

			String validateError = validateEmail(_username);
			
			if (validateError != null) {
				errorMessage = validateError;
			}
		}
		return errorMessage;
	}
	
	private String validateEmail(String et) {

		String invalidEmail = "Please provide a valid e-mail address";
		
		if (et.indexOf(" ") != -1) {
			return invalidEmail;
		}
		
		if (et.indexOf("@") == -1) {
			return invalidEmail;
		}
		
		if (et.indexOf(".") == -1) {
			return invalidEmail;
		}
		
		// Null means valid; validInput shows any returned text as the error message.
		return null;
	}
	
	public static Intent getCreationIntent(Activity context) {
		Intent intent = new Intent(context, PasswordRecoveryActivity.class);
		return intent;
	}
}

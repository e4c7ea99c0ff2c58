/*
 * Shows the exclusive-access screen in one of two states chosen by the stored "exclusiveLock"
 * boolean: the already-locked text and bullets, or the explanation plus submit and cancel buttons.
 * Submit sends a GET with the device id to the common server while a progress dialog shows, and
 * runUrl is given the pair "status"/"OK" and a callback. On success the flag is stored as true and
 * a confirmation dialog appears whose button finishes the screen. On failure the flag is stored as
 * false and the error message is shown in a text view. onPause dismisses whichever dialogs exist.
 */
package com.elrezo.pia.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

import org.apache.http.client.methods.HttpGet;

public class ExclusiveLockActivity extends PIAAbstractActivity implements View.OnClickListener {
		
	/**
	 * Created only in the success callback; null until a lock request has succeeded.
	 */
	ExculsiveLockDialog _dialog;
	/**
	 * Recreated before each request and dismissed by both the success and failure callbacks.
	 */
	SecurityWizardDialog _sivuvator;
	
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
	
		setContentView(R.layout.exclusive);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.add_account_title);

		super.doOnCreate(savedInstanceState);
		
		((TextView)findViewById(R.id.titleText)).setText("Security Settings");
		// All three optional sections start hidden, and the branch below re-shows only those
		// matching the stored state.
		findViewById(R.id.alreadyLockedBullets).setVisibility(View.GONE);
		findViewById(R.id.notExclusiveLayout).setVisibility(View.GONE);
		findViewById(R.id.buttonsLayout).setVisibility(View.GONE);

		android.view.View.OnClickListener backClick = new android.view.View.OnClickListener() {

			public void onClick(View v) {
		
				finish();
			}
		};
		
		findViewById(R.id.backBtn).setOnClickListener(backClick);
		
		// A missing setting counts as not locked, so the submit and cancel buttons are shown.
		if (SettingsManager.getBoolean(this, "exclusiveLock", false)) {
			
			((TextView)findViewById(R.id.description1)).setText("This device is already registered as the exclusive mobile device allowed to access your Pageonce account.");
			findViewById(R.id.alreadyLockedBullets).setVisibility(View.VISIBLE);

		} else {
			
			findViewById(R.id.notExclusiveLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.buttonsLayout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.description1)).setText("Limit the access to your Pageonce account to only this mobile device.");
			
		}
		

		// Submit is handled by this activity's own onClick(View).
		findViewById(R.id.submitButton).setOnClickListener(this);
		findViewById(R.id.cancelButton).setOnClickListener(new android.view.View.OnClickListener() {

			public void onClick(View v) {
			
				finish();
			}
		});
		
		
	}
	@Override
	public void onClick(View arg0) {
		
		String andridID = SettingsManager.getDeviceID(this);
		
		String url = "/android/accessFromThisDeviceOnly.htm" + "?deviceUniqueID=" + andridID;		
		
		getNetworkManagerInstance();
		// The full URL is LoginManager.commonServer followed by the path and the deviceUniqueID
		// query.
		HttpGet get = NetworkManager.createGetRequest(LoginManager.commonServer + url, getUserAgent());
		
		// Captured so the callbacks can pass the activity to SettingsManager and to the dialog
		// constructor.
		Activity activity = this;
		ServiceCaller caller = new ServiceCaller() {
			public void success(Object result) 
			{
				SettingsManager.setBoolean(activity, "exclusiveLock", true);
				_sivuvator.dismiss();
				_dialog = new ExculsiveLockDialog(activity);
				
				_dialog.setOnClickListener(new android.view.View.OnClickListener() {

					public void onClick(View v) {
					
						finish();
					}
				});
				_dialog.show();
			}

			public void failure(Object result, final String errorMessage) 
			{
				_sivuvator.dismiss();

				reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId()+"/Error");

				// The error text goes into the view with id text, not into description1.
				TextView description1 = (TextView) findViewById(R.id.text);
				description1.setText(errorMessage);
				
				SettingsManager.setBoolean(activity, "exclusiveLock", false);
				
			}
		};

		// Created before the request starts so that either callback can dismiss it.
		_sivuvator  = new SecurityWizardDialog(this, "Locking your device...");
		
		reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId()+"/OnPopup");
		_sivuvator.show();
		getNetworkManagerInstance().runUrl(this, getHandler(), get, "status", "OK", caller);
		
	}
	/**
	 * Only the confirmation dialog triggers the OffPopup report; the progress dialog is dismissed
	 * without one.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (_dialog != null) {

			reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId()+"/OffPopup"	);
			
			_dialog.dismiss();
		
		}
		if (_sivuvator != null) {
			
			_sivuvator.dismiss();
			
		}
		
	}
	
	public static Intent getCreationIntent(Activity fromActivity) {
		Intent intent = new Intent(fromActivity, ExclusiveLockActivity.class);
		return intent;
	}
	@Override
	public String getScreenId() {
		return "/Security/SecuritySettings/ExclusiveAccess";
	}
}

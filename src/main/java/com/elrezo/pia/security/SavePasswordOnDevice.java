/*
 * Lets the user choose whether credentials are saved on this device. The two radio buttons start
 * from LoginManager.shouldSaveCredentials. Submit shows a summary dialog whose text follows the
 * current choice. Only the dialog's OK button writes the choice through setShouldSaveCredentials
 * and finishes the screen, so leaving before tapping it changes nothing.
 */
package com.elrezo.pia.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

public class SavePasswordOnDevice extends PIAAbstractActivity implements View.OnClickListener {
	
	SecurityWizardEmailDialog _summaryDialog;
	
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.save_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.add_account_title);

		super.doOnCreate(savedInstanceState);
		
		((TextView)findViewById(R.id.titleText)).setText("Security Settings");
		
		boolean shouldSave = getLoginManagerInstance().shouldSaveCredentials(this);
		
		RadioButton save = (RadioButton) findViewById(R.id.save);
		// The two buttons are set to opposite states so exactly one starts checked.
		save.setChecked(shouldSave);
		
		RadioButton save1 = (RadioButton) findViewById(R.id.dontSave);
		save1.setChecked(!shouldSave);

		
		findViewById(R.id.submitBtn).setOnClickListener(this);
		
	}
	@Override
	public String getScreenId() {
		return "/Security/SecuritySettings/SavePassword";
	}
	
	/**
	 * Nothing is saved here; this only shows the summary dialog, and the choice is written when
	 * its button is clicked.
	 */
	@Override
	public void onClick(View arg0) {
		
		_summaryDialog = new SecurityWizardEmailDialog(this, null, "Success!", getBody());
		_summaryDialog.setOnClickListener(getOnClick());
		_summaryDialog.setButtonText("OK");
		_summaryDialog.setArrow(false);
		reportPageviewGoogle(getMyApplication().getReportProperties(), this.getScreenId()+"/OnPopup");
		_summaryDialog.show();
		
	}

	/**
	 * Reads the radio state at submit time: the save button checked gives the automatic-login
	 * text, anything else gives the opposite text.
	 */
	private String getBody() {
		
		RadioButton save = (RadioButton) findViewById(R.id.save);
		
		if (save.isChecked()) {
			
			return "You will be logged in automatically when opening Pageonce on this device.";
		}
		
		return "You will not be logged in automatically when opening Pageonce on this device.";
	}
	
	private View.OnClickListener getOnClick() {
		
		final SavePasswordOnDevice device = this;
		View.OnClickListener onClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The radio state is read again at dialog-click time rather than taken from the
				// moment of submit.
				RadioButton save = (RadioButton) findViewById(R.id.save);
				getLoginManagerInstance().setShouldSaveCredentials(device, save.isChecked());
				finish();
			}
		};
		
		return onClick;
	}
	/**
	 * The OffPopup report and dismissal happen only if a summary dialog has been created.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (_summaryDialog != null) {
			reportPageviewGoogle(getMyApplication().getReportProperties(), this.getScreenId()+"/OffPopup");
			_summaryDialog.dismiss();
		}
	}
	
	public static Intent getCreationIntent(Activity fromActivity) {
		Intent intent = new Intent(fromActivity, SavePasswordOnDevice.class);
		return intent;
	}

}

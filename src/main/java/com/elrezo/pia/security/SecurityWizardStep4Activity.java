/*
 * Summary page that ends the security setup: it sets a status icon for each of e-mail, passcode
 * and security question from PIASettingsManager and PasscodeActivity. Its continue button returns
 * WIZARD_COMPLETE to the caller and finishes the activity.
 */
package com.elrezo.pia.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.passcode.PasscodeActivity;
import com.elrezo.r.R;

public class SecurityWizardStep4Activity extends SecurityWizardActivity {

	/**
	 * Result codes for the calling activity; WIZARD_COMPLETE is the only one this class sets.
	 */
	public static final int WIZARD_COMPLETE = 5287;
	public static final int WIZARD_EDIT = 5288;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.security_wizard_step_4);
		// The title layout provides titleText, so setText further down depends on this call.
		getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE, R.layout.add_account_title);
		
		super.doOnCreate(savedInstanceState);
		
		    
		((TextView) findViewById(R.id.titleText)).setText("Security Settings");
		findViewById(R.id.continueButton).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						setResult(WIZARD_COMPLETE);
						finish();
					}
				});
		
		setEmail();
		setPasscode();
		setSecQuestion();	
	}

	/**
	 * States are checked in order: set, pending, invalid, incomplete. Only pending and invalid
	 * make the status text visible with a suffix, and if none matches the icon keeps its layout
	 * default.
	 */
	private void setEmail() {
		TextView mailStatus = (TextView) findViewById(R.id.mailStatusText);
		TextView mailStatusValue = (TextView) findViewById(R.id.mailStatusValue);
		ImageView icon = (ImageView) findViewById(R.id.emailIcon);
		if(PIASettingsManager.isMailSet(this)){
			icon.setImageDrawable(this.getResources().getDrawable(R.drawable.check_mark_green));
		} else if(PIASettingsManager.isMailPending(this)){
			icon.setImageDrawable(this.getResources().getDrawable(R.drawable.pending_mail));
			mailStatus.setVisibility(View.VISIBLE);
			mailStatus.setText("Verify Your E-mail");
			mailStatusValue.setText(" (Pending)");
		} else if(PIASettingsManager.isMailInvalid(this)){
			icon.setImageDrawable(this.getResources().getDrawable(R.drawable.invalid_mail));
			mailStatus.setVisibility(View.VISIBLE);
			mailStatus.setText("Verify Your E-mail");
			mailStatusValue.setText(" (Invalid Email)");
		} else if(PIASettingsManager.isMailIncomplete(this)){
			icon.setImageDrawable(this.getResources().getDrawable(R.drawable.circle_gray));
		}
	}

	/**
	 * Green check when a passcode exists, gray circle otherwise.
	 */
	protected void setPasscode() {
		boolean hasPasscode = PasscodeActivity.hasPasscode(this);
		ImageView icon = (ImageView) findViewById(R.id.passcodeIcon);
		if(hasPasscode){
			icon.setImageDrawable(this.getResources().getDrawable(R.drawable.check_mark_green));
		}else{
			icon.setImageDrawable(this.getResources().getDrawable(R.drawable.circle_gray));
		}
	}

	/**
	 * Same two-icon rule as setPasscode, based on whether a security question is stored.
	 */
	protected void setSecQuestion() {
		ImageView icon = (ImageView) findViewById(R.id.secQuestionIcon);
		boolean hasSq = PIASettingsManager.hasSecQuestion(this);
		if(hasSq){
			icon.setImageDrawable(this.getResources().getDrawable(R.drawable.check_mark_green));
		}else{
			icon.setImageDrawable(this.getResources().getDrawable(R.drawable.circle_gray));
		}
		
	}

	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public String getScreenId() {
		return "/Security/SecuritySetup/Done";
	}
	
	
	
	/**
	 * Carries no extras, because this screen reads all its state from stored settings.
	 */
	public static Intent getCreationIntent(Activity context){
		Intent intent = new Intent(context, SecurityWizardStep4Activity.class);
		return intent;
	}

}

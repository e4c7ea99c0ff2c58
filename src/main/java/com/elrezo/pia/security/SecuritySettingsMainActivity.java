/*
 * Shows the security settings menu, with rows for the security question, passcode, email
 * verification, saved password and exclusive lock. Creation inflates the layout and custom title,
 * then shows or hides each row from LimitationsManager screen flags; this happens once per
 * activity instance. Every onResume refreshes each row's status icon from stored settings and then
 * reattaches the click listeners. The email status computed in setEmail is passed into the email
 * listener, so its analytics event reports the state shown at that resume. Clicks report an event
 * or page view (the saved-password row reports nothing) and open the matching wizard step or
 * settings screen.
 */
package com.elrezo.pia.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.NonPaidBlockActivity;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.activities.WebPageActivity;
import com.elrezo.pia.passcode.PasscodeActivity;
import com.elrezo.r.R;

public class SecuritySettingsMainActivity extends PIAAbstractActivity {

	public static final String SCREEN_MODE_EXTRA = "screenMode";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The content view and custom title layout are installed before super.doOnCreate, and
		// titleText is looked up only after that, because it lives in the add_account_title
		// layout.
		setContentView(R.layout.security_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.add_account_title);
		super.doOnCreate(savedInstanceState);
		TextView textTitle = (TextView) findViewById(R.id.titleText);
		textTitle.setText("Security Settings");
		processLimitation();
	}

	/**
	 * Each of the five rows is VISIBLE when its LimitationsManager flag is true and GONE
	 * otherwise, so hidden rows take no layout space. This runs only from doOnCreate, so flag
	 * changes show up only when the activity is created again.
	 */
	private void processLimitation() {
		boolean isSec=LimitationsManager.getScreenStatusBoolean("secQuestion");
		boolean isPasscode=LimitationsManager.getScreenStatusBoolean("passcode");
		boolean isEmail=LimitationsManager.getScreenStatusBoolean("emailVerif");
		boolean isSavePwd=LimitationsManager.getScreenStatusBoolean("savePwd");
		boolean isExclu=LimitationsManager.getScreenStatusBoolean("setExclu");
		if(isSec){
			findViewById(R.id.secQuestionLayout).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.secQuestionLayout).setVisibility(View.GONE);
		}
		if(isPasscode){
			findViewById(R.id.passcodeLayout).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.passcodeLayout).setVisibility(View.GONE);
		}
		if(isEmail){
			findViewById(R.id.emailLayout).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.emailLayout).setVisibility(View.GONE);
		}
		if(isSavePwd){
			findViewById(R.id.savePassword).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.savePassword).setVisibility(View.GONE);
		}
		if(isExclu){
			findViewById(R.id.setExclusiveLayout).setVisibility(View.VISIBLE);
		}
		else{
			findViewById(R.id.setExclusiveLayout).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		setSecQuestion();
		setPasscode();
		// setEmail must run before setOnClicks, because its return value is captured by the email
		// row's listener.
		String emailStatus = setEmail();
		setpassword();
		setExclusive();
		setOnClicks(emailStatus);
	}

	/**
	 * Each call replaces the listeners attached on the previous resume. That is how the email
	 * listener picks up the current status string instead of one from an earlier resume.
	 */
	private void setOnClicks(String emailStatus) {
		findViewById(R.id.secQuestionLayout).setOnClickListener(
				getSecQOnClick(this));
		findViewById(R.id.passcodeLayout).setOnClickListener(
				getPasscodeOnClick(this));
		findViewById(R.id.emailLayout).setOnClickListener(
				getEmailOnClick(this, emailStatus));
		findViewById(R.id.savePassword).setOnClickListener(
				getPasswordOnClick(this));
		findViewById(R.id.setExclusiveLayout).setOnClickListener(
				getExclusiveOnClick(this));
		findViewById(R.id.learnMoreLayout).setOnClickListener(
				getLearnMoreListener(this));
	}

	private View.OnClickListener getLearnMoreListener(
			final SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This reports a page view under its own path, not an event under getScreenId like
				// the other rows.
				reportPageviewGoogle(getMyApplication().getReportProperties(), "/Security/SecuritySettings/LearnMore");
				Intent intent = WebPageActivity.getCreationIntent(context,"Security Settings", "http://www.vendor.example/mobile_android_security");
				startActivity(intent);
			}
		};
	}

	private View.OnClickListener getExclusiveOnClick(
			final SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The exclusive lock screen opens only when the "AdvancedSecurity" screen status
				// is exactly 1. Any other value opens NonPaidBlockActivity instead.
				int screenStatus=LimitationsManager.getScreenStatus("AdvancedSecurity");
				if(1==screenStatus)
				{
					Intent intent = ExclusiveLockActivity
							.getCreationIntent(context);
					startActivity(intent);
				}
				else
				{
					Intent intent=new Intent(context,NonPaidBlockActivity.class);
					startActivity(intent);
				}
			}
		};
	}

	private View.OnClickListener getPasswordOnClick(
			final SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = SavePasswordOnDevice
						.getCreationIntent(context);
				startActivity(intent);
			}
		};
	}

	private View.OnClickListener getEmailOnClick(
			final SecuritySettingsMainActivity context, final String emailStatus) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event label is whatever setEmail returned at the last resume, for example
				// "EmailVerification_Pending", or "" if no email state matched.
				reportEventGoogle(getScreenId(), emailStatus, null,0);
				// Email opens wizard step 3 with mode "edit", while the passcode and security
				// question rows open their steps with mode "settings". All three pass
				// "SecuritySettings" as the origin.
				Intent intent = SecurityWizardStep3Activity
						.getCreationIntent(context, "edit","SecuritySettings");
				startActivity(intent);
			}
		};
	}

	private View.OnClickListener getPasscodeOnClick(
			final SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportEventGoogle(getScreenId(), "PasscodeLock", null,0);
				Intent intent = SecurityWizardStep2Activity.getCreationIntent(
						context, "settings","SecuritySettings");
				startActivity(intent);
			}
		};
	}

	private View.OnClickListener getSecQOnClick(
			final SecuritySettingsMainActivity context) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportEventGoogle(getScreenId(), "SecurityQuestion", null,0);
				Intent intent = SecurityWizardStep1Activity.getCreationIntent(
						context, "settings","SecuritySettings");
				startActivity(intent);
			}
		};
	}

	/**
	 * Reads the stored "exclusiveLock" flag, defaulting to false. A value that was never saved
	 * therefore shows the gray circle rather than the green check.
	 */
	protected void setExclusive() {
		boolean hasPasscode = SettingsManager.getBoolean(this,
				"exclusiveLock", false);
		ImageView savePasswordView = (ImageView) findViewById(R.id.exclusiveIcon);
		if (hasPasscode) {
			savePasswordView.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));
		} else {
			savePasswordView.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));
		}
	}

	protected void setpassword() {
		boolean savePassword = getLoginManagerInstance().shouldSaveCredentials(
				this);
		ImageView passwordView = (ImageView) findViewById(R.id.savePasswordIcon);
		if (savePassword) {
			passwordView.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));
		} else {
			passwordView.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));
		}
	}

	/**
	 * The email checks run in order: set, pending, invalid, incomplete, and the first match wins.
	 * For example, a pending address gets the pending_mail icon, the visible label "(Pending)" and
	 * the result "EmailVerification_Pending". If nothing matches, the icon is left as it was and
	 * "" is returned.
	 */
	protected String setEmail() {
		String emailStats = "";
		ImageView emailView = (ImageView) findViewById(R.id.emailICon);
		TextView emailText = (TextView) findViewById(R.id.mailStatus);
		// Only the pending and invalid branches show the label. Hiding it first keeps a label from
		// a previous resume from lingering after the state changes.
		emailText.setVisibility(View.GONE);
		if (PIASettingsManager.isMailSet(this)) {
			emailView.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));
			emailStats = "EmailVerification";
		} else if (PIASettingsManager.isMailPending(this)) {
			emailView.setImageDrawable(getResources().getDrawable(
					R.drawable.pending_mail));
			emailText.setVisibility(View.VISIBLE);
			emailText.setText("(Pending)");
			emailStats = "EmailVerification_Pending";
		} else if (PIASettingsManager.isMailInvalid(this)) {
			emailView.setImageDrawable(getResources().getDrawable(
					R.drawable.invalid_mail));
			emailText.setVisibility(View.VISIBLE);
			emailText.setText("(Invalid Email)");
			emailStats = "EmailVerification_Invalid";
		} else if (PIASettingsManager.isMailIncomplete(this)) {
			emailView.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));
			emailStats = "EmailVerification_Edit";
		}
		return emailStats;
	}

	/**
	 * Green check when PasscodeActivity.hasPasscode reports a stored passcode, gray circle
	 * otherwise; setSecQuestion below follows the same pattern.
	 */
	protected void setPasscode() {
		boolean hasPasscode = PasscodeActivity.hasPasscode(this);
		ImageView passCodeView = (ImageView) findViewById(R.id.passcodeIcon);
		if (hasPasscode) {
			passCodeView.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));
		} else {
			passCodeView.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));
		}
	}

	protected void setSecQuestion() {
		ImageView secQuestionView = (ImageView) findViewById(R.id.secQuestionIcon);
		boolean hasSq = PIASettingsManager.hasSecQuestion(this);
		if (hasSq) {
			secQuestionView.setImageDrawable(getResources().getDrawable(
					R.drawable.check_mark_green));
		} else {
			secQuestionView.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_gray));
		}
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	@Override
	public String getScreenId() {
		return "/Security/SecuritySettings/Menu";
	}

	public static Intent getCreationIntent(Activity context) {
		Intent intent = new Intent(context, SecuritySettingsMainActivity.class);
		return intent;
	}
}

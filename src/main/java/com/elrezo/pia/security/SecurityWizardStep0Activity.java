/*
 * First screen of the security setup wizard. It shows the intro layout and title and wires two
 * buttons: Next opens step 1 in "wizard" mode with "SecuritySetup" as the origin, and Learn More
 * opens a web page. Both report events under a screen id that ends with the sub-screen name passed
 * in the creation intent.
 */
package com.elrezo.pia.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.pia.activities.WebPageActivity;
import com.elrezo.r.R;

public class SecurityWizardStep0Activity extends SecurityWizardActivity {

	private static final String SUB_SCREEN_NAME = "subScreen";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// The layout is set before super.doOnCreate because the parent's setProgressIcons looks up
		// the step icons in it.
		setContentView(R.layout.security_wizard_step_0);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.add_account_title);
		super.doOnCreate(savedInstanceState);
		TextView textTitle = (TextView) findViewById(R.id.titleText);
		textTitle.setText("Security Setup");

		// Inside the anonymous listener, this refers to the listener itself, so the activity is
		// captured in a final local for the intent.
		final SecurityWizardStep0Activity activity = this;
		findViewById(R.id.submitBtn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						reportEventGoogle(getScreenId(), "Next", null, 0);
						Intent intent = SecurityWizardStep1Activity
								.getCreationIntent(activity,
										"wizard","SecuritySetup");
						startActivity(intent);
					}
				});
		
		findViewById(R.id.learnMoreLayout).setOnClickListener(
				getLearnMoreListener(this));
		
	}
	
	private View.OnClickListener getLearnMoreListener(
			final SecurityWizardStep0Activity context) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportEventGoogle(getScreenId(), "LearnMore", null, 0);
				Intent intent = WebPageActivity.getCreationIntent(context,"Security Settings", "http://www.vendor.example/mobile_android_security");
				startActivity(intent);
			}
		};
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	@Override
	public String getScreenId() {
		// Appends the "subScreen" extra directly. For example, "Menu" gives
		// "/Security/SecuritySetup/StartMenu". A missing extra makes getStringExtra return null,
		// and Java string concatenation then appends the text "null".
		return "/Security/SecuritySetup/Start" + getSubScreenName();
	}
	
	private String getSubScreenName() {
		return getIntent().getStringExtra(SUB_SCREEN_NAME);
	}
	
	/**
	 * Stores the sub-screen name under "subScreen" for getScreenId to read back; null is accepted
	 * here.
	 */
	public static Intent getCreationIntent(Activity context,
			String subScreenName) {
		Intent intent = new Intent(context,
				SecurityWizardStep0Activity.class);
		intent.putExtra(SUB_SCREEN_NAME, subScreenName);
		return intent;
	}
}

/*
 * Shows a go-premium screen whose button sends the user to the store to buy. On click it reads the
 * purchase_url element from the application's login XML and hands that value to runAndroidMarket.
 * The static helpers put an optional blocked text into the creation intent and read it back, and
 * getTextFromIntent returns null when the intent carries no extras. The remaining overrides switch
 * off promotions, web view interrupts, account creation intents and extra observers.
 */
package com.elrezo.pia.activities;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.r.R;

import java.util.List;

public class NonPaidBlockActivity extends PIAAbstractActivity implements View.OnClickListener {
	private static final String LOG_TAG = "NonPaidBlockActivity";
	protected static final String PARAMETER_BLOCKED_TEXT = "blocked_text";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		// Content and title layout are set before super.doOnCreate, which looks up header views by
		// id and would find none otherwise.
		setContentView(R.layout.go_premium_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
    	super.doOnCreate(savedInstanceState);
    	TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("Go Premium");
		
		findViewById(R.id.goPremiumBtn).setOnClickListener(this);
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID,
			String description) {
		return null;
	}


	@Override
	public String getScreenId() {
		 return "/GoPremium";
	}

	@Override
	public void onClick(View v) {
		String loginXml = getMyApplication().getLoginXml();
		ClientLog.d(LOG_TAG, "onClick " + loginXml);
		String buyProductId = PlainXmlParser.getElementValue(loginXml, "purchase_url");
		getMyApplication().runAndroidMarket(this,
				buyProductId);
		
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		// Null means killObservers unregisters only the base close-app and fetch observers.
		return null;
	}
	
	public static Intent getCreationIntent(Context context, String blockedText) {
		Intent intent = new Intent(context, NonPaidBlockActivity.class);
		intent.putExtra(PARAMETER_BLOCKED_TEXT , blockedText);
		return intent;
	}
	
	public static String getTextFromIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			return extras.getString(PARAMETER_BLOCKED_TEXT);
		}
		return null;
	}


}

/*
 * Welcome screen that offers login or registration and passes the choice back to whatever started
 * it for a result. Each button finishes the activity with RESULT_OK and a "PARAMETER_SELECTION"
 * extra of "login" or "register"; the screen keeps no other state.
 */
package com.elrezo.pia.activities;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

import java.util.List;

public class WelcomeActivity extends PIAAbstractActivity {

	public static final String LOG_TAG = "WelcomeActivity";
	public static final String SELECTION_LOGIN = "login";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.welcome_layout);
		super.doOnCreate(savedInstanceState);

		View loginBtn = findViewById(R.id.loginBtn);
		View signBtn = findViewById(R.id.signBtn);

		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		signBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRegister();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return true;
	}

	public static Intent getCreationIntent(final Context from) {
		Intent intent = new Intent(from, WelcomeActivity.class);

		return intent;
	}

	/**
	 * Returning null means this screen gives the base class no settings intent.
	 */
	@Override
	protected Intent getSettingsIntent() {
		return null;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	private void doLogin() {
		ClientLog.d(LOG_TAG, "doLogin started()");

		// The caller reads the choice from this result intent. setResult has to run before finish,
		// or the caller does not receive it.
		Intent intent = new Intent();
		intent.putExtra("PARAMETER_SELECTION", SELECTION_LOGIN);
		setResult(RESULT_OK, intent);

		finish();
	}

	private void doRegister() {
		ClientLog.d(LOG_TAG, "doRegister started()");
		Intent intent = new Intent();
		// Same result shape as doLogin, but with the literal "register" where doLogin uses a
		// constant.
		intent.putExtra("PARAMETER_SELECTION", "register");
		setResult(RESULT_OK, intent);

		finish();
	}
	
	@Override
	protected List<ContentObserver> getContentObservers() {		
		return null;
	}

    @Override
    public String getScreenId() {
        return "/" + LOG_TAG;
    }
}

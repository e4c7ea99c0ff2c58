/*
 * Form that asks for a new provider to be added. Once the service is connected the layout is set
 * up once, and a tap on the send button runs validation. A valid form sends the provider name,
 * URL, account credentials and notes, plus the device ID and app name, through the API manager. It
 * then thanks the user and closes.
 */
package com.elrezo.pia.activities;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrezo.android.manager.SettingsManager;
import com.elrezo.r.R;

import java.util.List;

public class PIAProviderRequest extends PIAAbstractActivity implements View.OnClickListener {

	@Override
	protected void doOnServiceConnected(int requestCode) {
		buildLayout();
	}
	
	private void buildLayout() {
		
		setTitle("Please fill in your provider data:");
		// Returns early if the send button already exists, so a second service connection keeps
		// the form and its entered text; the title is still reset each time.
		if (this.findViewById(R.id.sendButton) != null){
			return;
		}
		setContentView(R.layout.provider_request);
		this.findViewById(R.id.sendButton).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the send button is handled; clicks on other views are ignored.
		if (v.equals(findViewById(R.id.sendButton))){
			reportEventGoogle(getScreenId(), "Send", "", 0);
			sendRequest();
		}
		
	}



	private void sendRequest() {
		String errDescription = validate();
		if (errDescription != null){
			Toast.makeText(this, errDescription, Toast.LENGTH_LONG).show();
		} else {
			
			String providerName = ((EditText) findViewById(R.id.providerName)).getText().toString();
			String url = ((EditText) findViewById(R.id.url)).getText().toString();
			String username = ((EditText) findViewById(R.id.accountUsername)).getText().toString();
			String password = ((EditText) findViewById(R.id.accountPassword)).getText().toString();

			String requestedData = ((EditText) findViewById(R.id.notes)).getText().toString();
			
			// The device ID and app name are added after the user's notes, each on its own line.
			requestedData += "\nDeviceID=" + SettingsManager.getDeviceID(this) + "\n" +
							"appName=" + getAppName();
			

			getAPIManagerInstance().requestNewProvider(this, getHandler(), 
					providerName, url, username, password, requestedData);
			
			// The toast and finish follow the request call at once; no result from
			// requestNewProvider is checked here.
			Toast.makeText(this, "Your feedback was sent, Thank you!", Toast.LENGTH_LONG).show();
			this.finish();
		}
		
	}
	
	/**
	 * Returns the first error message found, or null when valid. Only the provider name and notes
	 * are required, so URL, username and password may be empty. When both required fields are
	 * empty, the provider name message is the one shown.
	 */
	private String validate() {
		String returnThis = null;
		String providerName = ((EditText) findViewById(R.id.providerName)).getText().toString();
		String accountUsername = ((EditText) findViewById(R.id.accountUsername)).getText().toString();
		String accountPassword = ((EditText) findViewById(R.id.accountPassword)).getText().toString();

		String notes = ((EditText) findViewById(R.id.notes)).getText().toString();
		
		if (providerName == null || "".equals(providerName)){
			returnThis = "Account Name field is empty";
		} else if (notes == null || "".equals(notes)){
			returnThis = "Information you would like to see field is empty";
		} 
		return returnThis;
	}
	
	public static Intent getCreationIntent(Context context){
		Intent intent = new Intent(context, PIAProviderRequest.class);
		return intent;
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
	@Override
	public String getScreenId() {
		return "/AddAcount/ProviderRequest";
	}
}

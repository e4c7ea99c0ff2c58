/*
 * Shows a no-connection screen and sets RESULT_CLOSE_APP as its result. It notifies the close-app
 * URI, which makes each open PIAAbstractActivity finish with RESULT_CLOSE_APP, and it finishes
 * itself once paused.
 */
package com.elrezo.pia.activities;

import android.app.Activity;
import android.os.Bundle;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.r.R;

public class OfflineMessegeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setResult(AbstractActivity.RESULT_CLOSE_APP);
		setContentView(R.layout.no_connection_layout);
		getContentResolver().notifyChange(PIASettingsManager.XML_URIs.CLOSE_APP_URI, null);
	}
	@Override
	protected void onPause() {
		super.onPause();		
		finish();		
	}


}

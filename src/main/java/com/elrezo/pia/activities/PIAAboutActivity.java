/*
 * Shows the about screen on the shared PIA base activity. Its layout is built only when the
 * service connection reports in. It sets the custom title text and hides the header icons that the
 * base class would otherwise wire up. It opts out of promotions and registers no extra observers.
 */
package com.elrezo.pia.activities;

import android.database.ContentObserver;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.r.R;

import java.util.List;

public class PIAAboutActivity extends PIAAbstractActivity {

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	protected void doOnServiceConnected(int fetchStatus) {
		setContentView(R.layout.about_layout);		
    	getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText("About Pageonce");
		
		// Hides the navigation, add-account and pie icons from the custom title.
		findViewById(R.id.dashImage).setVisibility(View.GONE);
		findViewById(R.id.addAccountImg).setVisibility(View.GONE);
		findViewById(R.id.ImageView02).setVisibility(View.GONE);
		findViewById(R.id.pieImage).setVisibility(View.GONE);
		findViewById(R.id.pieSplitter).setVisibility(View.GONE);
		findViewById(R.id.ImageView01).setVisibility(View.GONE);
		
		findViewById(R.id.shadowImage).setBackgroundDrawable(getResources().getDrawable(R.drawable.azure_shadow));
		
	}

	@Override
	public String getScreenId() {
	
		return "/Settings/AboutPageonce";
	}

	@Override
	protected List<ContentObserver> getContentObservers() {
		return null;
	}
}

/*
 * Base for the add and edit bill screens. It installs the custom title layout before the
 * superclass setup, then titles the screen "Edit Bill" or "Add Bill" from the "manualBillMode"
 * extra, and it turns promotions off for all subclasses.
 */
package com.elrezo.pia.data.accounts.manual;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

/**
 * @description: this class is the super class of the add/edit new manual bill activity. <br>
 * 
 */
public abstract class PIAManualBillPropertyAbstractActivity extends
		PIAAbstractActivity {
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.add_account_title);
		super.doOnCreate(savedInstanceState);
		

		TextView titleTv= (TextView)findViewById(R.id.titleText);
		if(isEditMode()){
			titleTv.setText("Edit Bill");
		}else{
			titleTv.setText("Add Bill");
		}
	}
	
	private boolean isEditMode(){
		String extra = getIntent().getStringExtra("manualBillMode");
		// Only the exact value "edit" selects edit mode; a missing or different value means add
		// mode.
		return (extra!=null) && extra.equals("edit")?true:false;
	}

	@Override
	protected final boolean isScreenSupportPromotions() {
		return false;
	}
}

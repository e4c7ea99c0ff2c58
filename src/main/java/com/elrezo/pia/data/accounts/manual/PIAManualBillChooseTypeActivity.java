/*
 * Presents five bill types as rows, each a ViewGroup whose first child holds the label and whose
 * second child is an indicator view. At most one indicator is visible at a time, marking the
 * current choice. doOnCreate hides every indicator, then, for a non-empty "exisVal" extra, shows
 * the indicator of the row whose label matches it. handleOnClick, given a tapped row, moves the
 * indicator and records that row's label and tag. Done reports the event and returns the label and
 * tag.
 */
package com.elrezo.pia.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PIAManualBillChooseTypeActivity extends PIAManualBillPropertyAbstractActivity implements View.OnClickListener {

	
	public static final String BILL_TYPE_EXTRA = "billType";
	public static final String BILL_TYPE_EXTRA_TAG = "billTypeTag";
	
	private String _selectedType;
	/**
	 * Row id to indicator id; only its keys are read, as the rows searched by findViId.
	 */
	private static Map<Integer, Integer> s_view_to_vi_map = new HashMap<Integer, Integer>();

	/**
	 * Five indicator ids cleared by hideAllVis, the same ids as the map's values.
	 */
	private static Integer[] s_vis_ids = new Integer[5];
	
	private static final String LOG_TAG = "PIAManualBillChooseTypeActivity";

	private String _selectedTag;
	
	
	static {
		
		s_view_to_vi_map.put( R.id.billsAndUtilsManual, R.id.billsVi);
		s_view_to_vi_map.put( R.id.creditCardManual, R.id.creditVi);
		s_view_to_vi_map.put( R.id.laonsManual, R.id.loansVi);
		s_view_to_vi_map.put( R.id.insuranceManual, R.id.insuranceVi);
		s_view_to_vi_map.put( R.id.otherManual, R.id.otherVi);
		
		s_vis_ids[0] = R.id.billsVi;
		s_vis_ids[1] = R.id.creditVi;
		s_vis_ids[2] = R.id.loansVi;
		s_vis_ids[3] = R.id.insuranceVi;
		s_vis_ids[4] = R.id.otherVi;
		
		
	}
	

	
	protected void doOnCreate(Bundle savedInstanceState) {

		try {
			setContentView(R.layout.create_bill_type_layout);
			
			super.doOnCreate(savedInstanceState);
			
			
			findViewById(R.id.doneBtnManualBillType).setOnClickListener( this );
			
			// Hiding all indicators first leaves at most one visible after the lookup.
			hideAllVis();
			
			String existingValue = getIntent().getStringExtra( "exisVal" );
			// Null and empty values skip the lookup, so no indicator is shown for them.
			if ( existingValue != null && !existingValue.equals("") ) {
				
				// The lookup only returns an id and does not record the row's tag, so Done before
				// any tap returns a null tag with the prefilled type.
				int vi_view_id = findViId(existingValue);
				showVi( vi_view_id );
			}
			// The extra is stored as given, so Done returns it unchanged if nothing is tapped.
			_selectedType = existingValue;
			
			
		} catch (Exception e) {
			
			ClientLog.e(LOG_TAG, "Error!", e);
			
		}
	}
	
	
	// Returns the id of the indicator view of the row labelled with the given text, or -1 if none matches
	private int findViId( String type ) {
		
		Set<Integer> viewIds = s_view_to_vi_map.keySet();
		for ( Integer viewId : viewIds ) {
			
			ViewGroup vg = (ViewGroup) findViewById(viewId);
			TextView tv = (TextView) vg.getChildAt(0);
			
			// In these rows the indicator is the child at index 1.
			if ( tv.getText().equals(type) ) return vg.getChildAt(1).getId();
			
		}
		
		return -1;
		
		
	}
	
	public static Intent getCreationIntent( Activity context, String billType, String isEdit ) {
		
		Intent intent = new Intent(context, PIAManualBillChooseTypeActivity.class );
		intent.putExtra( "exisVal", billType );
		intent.putExtra("manualBillMode",  isEdit );
		return intent;
		
	}


	public void handleOnClick( View v ) {
    	
		ClientLog.d( LOG_TAG, "handleOnClick started" );
    	
		ViewGroup billTypeView = (ViewGroup) v;
		
		TextView tv = (TextView) billTypeView.getChildAt( 0 );
		
		String value = tv.getText().toString();
		
		ClientLog.d( LOG_TAG, "value=" + value );
		
		// Every indicator is cleared before the tapped row's is shown, so only one stays visible.
		hideAllVis();
		showVi( billTypeView.getChildAt(1).getId() );
		
		_selectedType = value;
		reportEventGoogle(getScreenId(), value, "", 0);
		// The row's tag must be a String or this cast throws.
		_selectedTag = (String) v.getTag();
	}
	private void showVi( int viId ) {
		
		findViewById(viId).setVisibility(View.VISIBLE);
	}
	
	private void hideAllVis() {
		
		for (Integer viId : s_vis_ids ) findViewById(viId).setVisibility(View.INVISIBLE);
		
	}

	@Override
	public void onClick(View view) {
		
		reportEventGoogle(getScreenId(), "Done", "", 0);
		Intent intent = new Intent();
		// Returns the last recorded label and tag; both may be null when nothing was passed in and
		// nothing was tapped.
		intent.putExtra( BILL_TYPE_EXTRA, _selectedType );
		intent.putExtra( BILL_TYPE_EXTRA_TAG, _selectedTag );
		setResult(PIAAddManualBillActivity.RESULT_ADDED_MANUAL_BILL_PROP, intent);
		finish();
		
	}

	@Override
	public String getScreenId() {
		return "/ManualBills/BillType";
	}

	

	
	
	
}

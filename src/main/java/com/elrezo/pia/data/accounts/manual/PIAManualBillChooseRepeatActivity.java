/*
 * Presents six repeat options as rows, each a ViewGroup whose first child holds the label and
 * whose third child is an indicator view. At most one indicator is visible at a time, marking the
 * current choice. doOnCreate hides all indicators, then shows the one in the row whose label
 * equals the "exisVal" extra. handleOnClick, given a tapped row, moves the indicator and records
 * that row's label and tag, and Done returns both as the result.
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

public class PIAManualBillChooseRepeatActivity extends PIAManualBillPropertyAbstractActivity implements View.OnClickListener {

	
	public static final String BILL_REPEAT_EXTRA = "billRepeat";
	public static final String BILL_REPEAT_TAG_EXTRA = "billRepeatTag";
	
	private String _selectedType;
	/**
	 * Row id to indicator id; only the keys are read, as the rows to search in findViId.
	 */
	private static Map<Integer, Integer> s_view_to_vi_map = new HashMap<Integer, Integer>();

	/**
	 * Indicator ids cleared by hideAllVis; these are the same six ids as the map's values.
	 */
	private static Integer[] s_vis_ids = new Integer[6];
	
	private static final String LOG_TAG = "PIAManualBillChooseRepeatActivity";

	private String _selectedTag;

	
	
	static {
		
		s_view_to_vi_map.put( R.id.neverManual, R.id.neverVi );
		s_view_to_vi_map.put( R.id.dailyManual, R.id.dailyVi);
		s_view_to_vi_map.put( R.id.weeklyManual, R.id.weeklyVi);
		s_view_to_vi_map.put( R.id.every2WeeksManual, R.id.every2WeeksVi);
		s_view_to_vi_map.put( R.id.monthlyManual, R.id.monthlyVi);
		s_view_to_vi_map.put( R.id.yearlyManual, R.id.yearlyVi);
		
		s_vis_ids[0] = R.id.neverVi;
		s_vis_ids[1] = R.id.dailyVi;
		s_vis_ids[2] = R.id.weeklyVi;
		s_vis_ids[3] = R.id.every2WeeksVi;
		s_vis_ids[4] = R.id.monthlyVi;
		s_vis_ids[5] = R.id.yearlyVi;
	}
	

	
	protected void doOnCreate(Bundle savedInstanceState) {

		try {
			setContentView(R.layout.create_bill_repeat_layout);
			
			super.doOnCreate(savedInstanceState);
			
			
			findViewById(R.id.doneBtnManualBillRepeat).setOnClickListener( this );
			
			// Every indicator is hidden first, so at most one is visible after the lookup.
			hideAllVis();
			
			String existingValue = getIntent().getStringExtra( "exisVal" );
			int vi_view_id = findViId(existingValue);
			// -1 means no label matched, which includes a null extra, so no indicator is shown and
			// the tag stays null.
			if ( vi_view_id >= 0 ) showVi( vi_view_id );
			
			// The raw extra is kept even when unmatched, so Done returns it unchanged if nothing
			// is tapped.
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
			// Each row's child at index 0 must be a TextView with the label.
			TextView tv = (TextView) vg.getChildAt(0);
			
			if ( tv.getText().equals(type) ) {
				
				// A match also records that row's tag, so Done on an untouched screen still
				// returns the tag of the prefilled choice.
				_selectedTag = (String) vg.getTag();	
				return vg.getChildAt(2).getId();
				
			}
		}
		
		return -1;
		
		
	}
	
	public static Intent getCreationIntent( Activity context, String repeatType, String isEdit ) {
		
		Intent intent = new Intent(context, PIAManualBillChooseRepeatActivity.class );
		intent.putExtra( "exisVal", repeatType );
		intent.putExtra("manualBillMode",  isEdit );
		return intent;
		
	}


	public void handleOnClick( View v ) {
    	
		ClientLog.d( LOG_TAG, "handleOnClick started" );
    	
		// Clearing all indicators before showing the tapped row's keeps only one visible.
		hideAllVis();
		
		ViewGroup billTypeView = (ViewGroup) v;
		
		TextView tv = (TextView) billTypeView.getChildAt( 0 );
		
		String value = tv.getText().toString();
		reportEventGoogle(getScreenId(), value, "", 0);
		
		
		ClientLog.d( LOG_TAG, "value=" + value );
		
		// In these rows the indicator is the child at index 2.
		showVi( billTypeView.getChildAt(2).getId() );
		
		_selectedType = value;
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

		// Returns the last recorded label and tag; both are null when nothing was passed in and
		// nothing was tapped.
		Intent intent = new Intent();
		intent.putExtra( BILL_REPEAT_EXTRA, _selectedType );
		intent.putExtra( BILL_REPEAT_TAG_EXTRA, _selectedTag );
		setResult(PIAAddManualBillActivity.RESULT_ADDED_MANUAL_BILL_PROP, intent);
		finish();
		
	}

	@Override
	public String getScreenId() {
		return "/ManualBills/Repeat";
	}

	

	
	
	
}

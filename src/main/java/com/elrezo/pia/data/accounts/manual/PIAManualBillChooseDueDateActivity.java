/*
 * Lets the user pick a bill's due date on a DatePicker and returns it as a Calendar. The static
 * factories put the starting Calendar, plus either an edit-mode marker or a confirmation flag,
 * into the intent. doOnCreate initialises the picker from that Calendar and retitles the screen in
 * confirmation mode. Done rebuilds a Calendar from the picker's year, month and day and returns it
 * under the same extra key.
 */
package com.elrezo.pia.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.r.R;

import java.util.Calendar;

public class PIAManualBillChooseDueDateActivity extends
		PIAManualBillPropertyAbstractActivity implements View.OnClickListener {

	public static final String BILL_DUE_DATE_EXTRA = "billDueDate";

	/**
	 * Only whether this string is non-null is checked, not its value.
	 */
	public static final String CONFIRMATION_MODE_EXTRA = "confMode";
	
	private static final String LOG_TAG = "PIAManualBillChooseDueDateActivity";

	protected void doOnCreate(Bundle savedInstanceState) {
		
		try {
		
			ClientLog.d( LOG_TAG, "AddAccountDialog constructor started" );
			
			setContentView( R.layout.due_date_layout );
			
			
			super.doOnCreate(savedInstanceState);
	
			 
			DatePicker dueDatePicker = (DatePicker)findViewById(R.id.dueDatePicker);
			// The extra must hold a Calendar; its month is zero-based, as the picker expects, so
			// it passes through with no offset.
			Calendar cal = getCalendarFromIntent();
			// No change listener is given; the picked value is only read when Done is pressed.
			dueDatePicker.init(cal.get( Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),  null);
			findViewById( R.id.doneBtnDueDate ).setOnClickListener( this );
			
			TextView title = (TextView)findViewById( R.id.titleText );
			if (isConfirmationPayment() != null) {
				title.setText( "Confirm Payment" );
			} 
				
		} catch( Exception e ) {
			ClientLog.e( LOG_TAG, "Error!", e );
		}
	}

	private Calendar getCalendarFromIntent() {
		return (Calendar) getIntent().getSerializableExtra(BILL_DUE_DATE_EXTRA);
	}

	/**
	 * Edit launcher: stores the date and the "manualBillMode" marker but no confirmation flag, so
	 * the title is left as laid out.
	 */
	public static Intent getCreationIntent(Activity context,
			Calendar dueDate, String isEdit) {
		
		Intent intent = new Intent(context, PIAManualBillChooseDueDateActivity.class);
		intent.putExtra(BILL_DUE_DATE_EXTRA, dueDate);
		intent.putExtra("manualBillMode",  isEdit );
		return intent;
	}

	/**
	 * Confirmation launcher: stores the date with the flag and omits "manualBillMode".
	 */
	public static Intent getCreationIntentForPayment(Activity context,
			Calendar dueDate) {
		
		Intent intent = new Intent(context, PIAManualBillChooseDueDateActivity.class);
		intent.putExtra(BILL_DUE_DATE_EXTRA, dueDate);
		intent.putExtra( CONFIRMATION_MODE_EXTRA,  "true" );
		return intent;
	}

	private String isConfirmationPayment() {
		return getIntent().getStringExtra( CONFIRMATION_MODE_EXTRA );
	}

	
	@Override
	public void onClick(View view) {
			reportEventGoogle(getScreenId(), "Done", "", 0);
		
			DatePicker dueDatePicker = (DatePicker)findViewById(R.id.dueDatePicker);
			
			dueDatePicker.clearChildFocus(getCurrentFocus());
			Intent intent = new Intent();
			
			int year = dueDatePicker.getYear();
			int month = dueDatePicker.getMonth();
			int day = dueDatePicker.getDayOfMonth();
			// getInstance starts at the current moment and only year, month and day are replaced,
			// so the returned Calendar keeps the time of day at which Done was pressed.
			Calendar cal = Calendar.getInstance();
			cal.set( Calendar.YEAR, year);	
			// The picker's month is zero-based like Calendar.MONTH, so it is copied with no
			// adjustment.
			cal.set( Calendar.MONTH, month);
			cal.set( Calendar.DAY_OF_MONTH, day);
			
			intent.putExtra(BILL_DUE_DATE_EXTRA, cal);
			setResult(PIAAddManualBillActivity.RESULT_ADDED_MANUAL_BILL_PROP, intent);
			ViewUtil.hideKeyboard( this, dueDatePicker );
			finish();
		
	}

	@Override
	public String getScreenId() {
		return "/ManualBills/DueDate";
	}
	
	
}

/*
 * Shows a dialog-style screen for entering a bill's amount due and, outside payment-confirmation
 * mode, an auto-pay checkbox. A caller builds the launching intent with one of the two static
 * factories, and doOnCreate reads those extras back to prefill the amount field. It then either
 * retitles the screen "Confirm Payment" and hides the auto-pay row, or shows the row checked from
 * the extra. Pressing Done packs the typed text and the checkbox state as strings into a result
 * intent under the same extra keys and finishes.
 */
package com.elrezo.pia.data.accounts.manual;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ViewUtil;
import com.elrezo.r.R;

public class PIAManualBillAmountDueActivity extends
		PIAManualBillPropertyAbstractActivity implements View.OnClickListener {

	/**
	 * Key used both for the amount passed in and for the edited amount handed back in the result.
	 */
	public static final String BILL_AMOUNT_DUE_EXTRA = "billAmount";

	/**
	 * Only presence matters: any non-null string, not just "true", switches the screen into
	 * confirmation mode.
	 */
	public static final String CONFIRMATION_MODE_EXTRA = "confMode";

	/**
	 * Sent in as a boolean extra but returned as the text "true" or "false", so whoever reads the
	 * result must parse a string.
	 */
	public static final String BILL_AUTO_PAY_EXTRA = "billAuto";

	
	private static final String LOG_TAG = "PIAManualBillAmountDueActivity";

	
	private boolean _isAutoPay;

	private Double _amountInput;

	protected void doOnCreate(Bundle savedInstanceState) {
		
		try {
		
			ClientLog.d( LOG_TAG, "doOnCreate started" );
			
			// The layout is set before the superclass setup and before every findViewById below,
			// which would otherwise find no views.
			setContentView( R.layout.amount_due_dialog_layout );
			
			
			super.doOnCreate(savedInstanceState);
			 

			EditText amountValue = (EditText)findViewById(R.id.amountDueValue );
			
			CharSequence amCs = getAMountFromIntent();
			amountValue.setText(amCs);
			
			findViewById( R.id.doneBtnAmountDue ).setOnClickListener( this );
			
			ViewUtil.showKeyboard2(this);
			
			TextView titleView = (TextView)findViewById( R.id.titleText );
			// In confirmation mode the auto-pay row is hidden and its checkbox is never set from
			// the intent.
			if (isConfirmationPayment() != null) {
				titleView.setText( "Confirm Payment" );
				
				findViewById( R.id.autoPayRow ).setVisibility( View.GONE );
			} else {
			
				findViewById( R.id.autoPayRow ).setVisibility( View.VISIBLE );
				CheckBox autoPayCb = (CheckBox)findViewById( R.id.autoPayValue );
				// A missing extra reads as false, as with intents built by
				// getCreationIntentForPayment.
				autoPayCb.setChecked(getISAutoPAyFromIntent());
				
			}	
		} catch( Exception e ) {

			ClientLog.e( LOG_TAG, "Error!", e );
		}
	}

	private String isConfirmationPayment() {
		return getIntent().getStringExtra( CONFIRMATION_MODE_EXTRA );
	}

	private boolean getISAutoPAyFromIntent() {
		return getIntent().getBooleanExtra(BILL_AUTO_PAY_EXTRA, false);
	}

	private CharSequence getAMountFromIntent() {
		return getIntent().getStringExtra(BILL_AMOUNT_DUE_EXTRA);
	}

	/**
	 * Edit launcher: the isEdit string goes under "manualBillMode" and no confirmation flag is
	 * set, so the auto-pay row is shown.
	 */
	public static Intent getCreationIntent(Activity context,
			String amountDue, boolean autPay, String isEdit ) {		 
		Intent intent = new Intent(context, PIAManualBillAmountDueActivity.class);
		intent.putExtra(BILL_AMOUNT_DUE_EXTRA, amountDue);
		intent.putExtra(BILL_AUTO_PAY_EXTRA, autPay);
		intent.putExtra("manualBillMode",  isEdit );
		return intent;
	}

	/**
	 * Confirmation launcher: carries the amount and the flag, but no auto-pay value and no
	 * "manualBillMode".
	 */
	public static Intent getCreationIntentForPayment(Activity context,
			String amountDue) {
		Intent intent = new Intent(context, PIAManualBillAmountDueActivity.class);
		intent.putExtra(BILL_AMOUNT_DUE_EXTRA, amountDue);
		intent.putExtra( CONFIRMATION_MODE_EXTRA,  "true" );
		return intent;
	}

	
	@Override
	public void onClick(View view) {
	    try
	    {    
		
			reportEventGoogle(getScreenId(), "Done", "", 0);
		
			EditText amountValue = (EditText)findViewById(R.id.amountDueValue );
			// A null text gives an empty string, so the result never holds a null amount.
			String s = amountValue.getText() == null ? "" : amountValue
					.getText().toString();
			
			final CheckBox autoPayCheckBox = (CheckBox) findViewById(R.id.autoPayValue);
			// The checkbox is read even when its row is hidden, so in confirmation mode the result
			// carries the box's layout state.
			setAutoPay( autoPayCheckBox.isChecked() );
			
			ViewUtil.hideKeyboard( this, amountValue );

			Intent intent = new Intent();
			intent.putExtra(BILL_AMOUNT_DUE_EXTRA, s);
			intent.putExtra(BILL_AUTO_PAY_EXTRA, Boolean.valueOf(autoPayCheckBox.isChecked()).toString());
			// All four property screens return this same result code with their values in the
			// extras.
			setResult(PIAAddManualBillActivity.RESULT_ADDED_MANUAL_BILL_PROP, intent);
			finish();
		
	    }
	    catch( Exception e )
	    {
	    	
	    	ClientLog.e( LOG_TAG, "Error!", e );
	    }		
		
	}

	public void setAutoPay(boolean b) {
		_isAutoPay = b;
	}

	public boolean isAutoPay() {
		return _isAutoPay;
	}

	@Override
	public String getScreenId() {
		return "/ManualBills/AmountDue";
	}

	
}

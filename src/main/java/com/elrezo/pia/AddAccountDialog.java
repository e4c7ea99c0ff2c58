/*
 * Shows a three-step progress dialog (establishing, authenticating, retrieving) in which each
 * step's progress view is swapped for a completion view as the caller advances. _lastProgressId
 * tracks the current step: two advanceProgress calls reach the retrieve step, and finalizeDialog
 * then marks it done.
 */
package com.elrezo.pia;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

public class AddAccountDialog extends Dialog {

	private static final String LOG_TAG = "AddAccountDialog";
	private int _lastProgressId;

	public AddAccountDialog(Context context) {
		super(context);
		try{
			ClientLog.d(LOG_TAG,"AddAccountDialog constructor started");
		    // Android requires the title feature to be requested before setContentView.
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.add_account_bg));
			setContentView(R.layout.dialog_layout);
			_lastProgressId = R.id.establishProgress;
			findViewById(R.id.authenProgress).setVisibility(View.INVISIBLE);
			findViewById(R.id.retrieveProgress).setVisibility(View.INVISIBLE);
	        
		} catch (Exception e) {
			// Errors are only logged, so a failed setup still leaves a dialog object.
			ClientLog.e(LOG_TAG,"Error!",e);
		}
    }
	
	public void advanceProgress(){
		View progess = findViewById(_lastProgressId);
		if (progess != null) {
			if (_lastProgressId == R.id.establishProgress) {
				progess.setVisibility(View.GONE);
				findViewById(R.id.establishVi).setVisibility(View.VISIBLE);
				_lastProgressId = R.id.authenProgress;
				findViewById(R.id.authenProgress).setVisibility(View.VISIBLE);
			} else if (_lastProgressId == R.id.authenProgress) {
				progess.setVisibility(View.GONE);
				findViewById(R.id.authenVi).setVisibility(View.VISIBLE);
				_lastProgressId = R.id.retrieveProgress;
				findViewById(R.id.retrieveProgress).setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	public void finalizeDialog() {
		// Acts only after both advances have happened; earlier calls do nothing.
		if (_lastProgressId == R.id.retrieveProgress) {
			findViewById(R.id.retrieveProgress).setVisibility(View.GONE);
			findViewById(R.id.retrievVi).setVisibility(View.VISIBLE);
		}
	}
	
	public void setDialogTitle(String title) {
		// The layout must hold a TextView with this id.
		TextView titleView = (TextView) findViewById(R.id.dialogTitle);
		titleView.setText(title);
	}
}

/*
 * Builds a titleless dialog confirming that an email was sent, showing "Sent to " followed by the
 * given address. Its close button cancels the dialog, which runs any OnCancelListener the caller
 * has set. Construction errors are logged rather than thrown.
 */
package com.elrezo.pia.handr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

public class HandREmailDialog extends Dialog {
	
	private final static String LOG_TAG = "HandREmailDialog";
	


	public HandREmailDialog(final Context cxt,final String email){
		super(cxt);
		
	    try{
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			// Requested before setContentView, which Android requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			Window dialogWindow = this.getWindow();
			Drawable borderPicture = cxt.getResources().getDrawable(R.drawable.add_account_bg);
			dialogWindow.setBackgroundDrawable(borderPicture); 
			setContentView(R.layout.h_and_r_email_popup);
			TextView tv = (TextView) findViewById(R.id.emailHandR);
			tv.setText("Sent to "+email);
			findViewById(R.id.emailCloseButton).setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {
					// Uses cancel rather than dismiss, so a cancel listener set by the caller
					// fires.
					cancel();				}
			});
			
			
			
	    }catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}	
		
	}

}

/*
 * Builds a titleless dialog with the track popup layout; its close button only cancels it.
 * Construction errors are logged and swallowed, as in the sibling dialogs.
 */
package com.elrezo.pia.handr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

public class HandRTrackDialog extends Dialog {
	
	private final static String LOG_TAG = "HandRTrackDialog";
	


	public HandRTrackDialog(final Context cxt){
		super(cxt);
		
	    try{
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			// Must precede setContentView, because window features cannot be requested once
			// content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			Window dialogWindow = this.getWindow();
			Drawable borderPicture = cxt.getResources().getDrawable(R.drawable.add_account_bg);
			dialogWindow.setBackgroundDrawable(borderPicture); 
			setContentView(R.layout.h_and_r_track_popup);
			findViewById(R.id.emailCloseButton).setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {
					cancel();				}
			});
			
			
			
	    }catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}	
		
	}

}

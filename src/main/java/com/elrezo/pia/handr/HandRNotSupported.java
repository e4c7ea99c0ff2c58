/*
 * Builds a titleless dialog telling the user that tracking is unavailable. The layout and
 * background are set in the constructor, and the close button only cancels the dialog. Errors
 * while building are logged, not thrown.
 */
package com.elrezo.pia.handr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

public class HandRNotSupported extends Dialog {
	
	private final static String LOG_TAG = "HandRNotSupported";
	


	public HandRNotSupported(final Context cxt){
		super(cxt);
		
	    try{
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			Window dialogWindow = this.getWindow();
			Drawable borderPicture = cxt.getResources().getDrawable(R.drawable.add_account_bg);
			dialogWindow.setBackgroundDrawable(borderPicture); 
			setContentView(R.layout.h_and_r_not_supported);
			// The layout must contain a view with the emailCloseButton id, because the close
			// action is attached to it.
			findViewById(R.id.emailCloseButton).setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {
					cancel();				}
			});
			
	    }catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}	
		
	}

}

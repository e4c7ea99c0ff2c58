/*
 * Builds a titleless confirmation dialog for declining help. The constructor sets the background
 * and layout, and wires the tell-me-more button to report a "No" event through the owning activity
 * and then cancel. The caller supplies the confirm action afterwards with setIamSureListener.
 */
package com.elrezo.pia.handr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import com.elrezo.android.ClientLog;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.r.R;

public class HandRDontNeedDialog extends Dialog {
	
	private final static String LOG_TAG = "HandRDontNeedDialog";
	


	public HandRDontNeedDialog(final Context cxt){
		super(cxt);
		
	    // Any failure while building is logged and swallowed, so the dialog can still be shown
	    // partly built.
	    try{
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			// Must come before setContentView, because Android rejects window features requested
			// after the content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			Window dialogWindow = this.getWindow();
			Drawable borderPicture = cxt.getResources().getDrawable(R.drawable.add_account_bg);
			dialogWindow.setBackgroundDrawable(borderPicture); 
			setContentView(R.layout.dont_need_layout);
			
			findViewById(R.id.tellMeMore).setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {

	                // The context must be a PIAAbstractActivity. The cast runs at click time and
	                // fails for any other context.
	                PIAAbstractActivity piaActivity = (PIAAbstractActivity)cxt;
					
					if (piaActivity !=null) {

		                piaActivity.reportEventGoogle(piaActivity.getScreenId()+"/NoHelpPopup", "No", "", 0);
					}
					
					cancel();
	
				}
			});
			
			
	    }catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}	
		
	}
	
	public void setIamSureListener(View.OnClickListener listener)
	{
		// Works only after the constructor has set the layout, because the button is looked up in
		// that layout.
		findViewById(R.id.iAmSureBtn).setOnClickListener(listener);
	}

}

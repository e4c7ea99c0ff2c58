/*
 * Builds a titleless dialog shown after help is turned off. It installs no close action itself and
 * has no try block, so construction errors reach the caller. Until the caller calls
 * setIamSureListener, the close button does nothing.
 */
package com.elrezo.pia.handr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

public class HandRSettingsMsgDialog extends Dialog {
	
	private final static String LOG_TAG = "HandRSettingsMsgDialog";
	


	public HandRSettingsMsgDialog(final Context cxt){
		super(cxt);

			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			requestWindowFeature(Window.FEATURE_NO_TITLE);  
			Window dialogWindow = this.getWindow();
			Drawable borderPicture = cxt.getResources().getDrawable(R.drawable.add_account_bg);
			dialogWindow.setBackgroundDrawable(borderPicture); 
			setContentView(R.layout.h_and_r_disable_msg);

			
	}
	
	public void setIamSureListener(View.OnClickListener listener)
	{
		// Attaches the caller's listener to the emailCloseButton view of this layout.
		findViewById(R.id.emailCloseButton).setOnClickListener(listener);
	}

}

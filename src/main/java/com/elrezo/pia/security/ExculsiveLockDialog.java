/*
 * A title-less dialog with the security_dialog_bg background and the exclusive_dailog layout,
 * whose one button gets its listener through setOnClickListener.
 */
package com.elrezo.pia.security;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

public class ExculsiveLockDialog extends Dialog 
{
    // tag used for logging
    private static final String LOG_TAG = "ExculsiveLockDialog";

	public ExculsiveLockDialog(Context context) 
	{
		super(context);
		try
		{
			ClientLog.d(LOG_TAG, "ExculsiveLockDialog constructor started");
			
			// Android requires the title feature to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.security_dialog_bg));			
			setContentView(R.layout.exclusive_dailog);
		}
		catch (Exception e) 
		{
			// Any setup exception is only logged, so the dialog may be left without its layout.
			ClientLog.e(LOG_TAG,  "Error!", e);
		}

	}

	public void setOnClickListener(View.OnClickListener method) {
		
		findViewById(R.id.dialogBtn).setOnClickListener(method);
	}

}

/*
 * A dialog with no window title that shows the security_wizard_dialog layout and background, with
 * the caller's title placed in its own dialogTitle view. Any exception during setup is logged and
 * swallowed, so the dialog can come back only partly built.
 */
package com.elrezo.pia.security;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

public class SecurityWizardDialog extends Dialog {
	
	private static final String LOG_TAG = "SecurityWizardDialog";

	public SecurityWizardDialog(Context context,String title) {
		super(context);
		try {
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow()
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									R.drawable.security_dialog_bg));
			setContentView(R.layout.security_wizard_dialog);
			TextView textTitle=(TextView)findViewById(R.id.dialogTitle);
			textTitle.setText(title);
		}catch (Exception e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
	}
}

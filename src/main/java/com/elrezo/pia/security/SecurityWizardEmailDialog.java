/*
 * Email confirmation dialog for the security wizard. The constructor picks the body from an
 * explicit text or, if none is given, from the mode. Setters let the caller change the body,
 * title, button text, arrow and button listener afterwards. Any setup exception is logged and
 * swallowed.
 */
package com.elrezo.pia.security;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.r.R;

public class SecurityWizardEmailDialog extends Dialog {
	
	private static final String LOG_TAG = "SecurityWizardDialog";

	public SecurityWizardEmailDialog(Context context,String mode,String title,String body) {
		super(context);
		try {
			ClientLog.d(LOG_TAG, "AddAccountDialog constructor started");
			// The window feature has to be requested before setContentView, because Android
			// rejects feature requests once content has been added.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow()
					.setBackgroundDrawable(
							context.getResources().getDrawable(
									R.drawable.security_dialog_bg));
			setContentView(R.layout.security_wizard_email_dialog);
			TextView dialogBody=(TextView)findViewById(R.id.dialogBody);
			dialogBody.setVisibility(View.VISIBLE);
			// With no body, mode "edit" gives the editing message and any other non-null mode
			// gives the confirming message. If mode is also null, the layout's own text stays.
			if(body==null){
				if(mode!=null){
					if(mode.equals("edit")){
						dialogBody.setText("Thank you for editing your email address. Check your email inbox in a few minutes for more instructions");
					}
					else{
						dialogBody.setText("Thank you for confirming your email address. Check your email inbox in a few minutes for more instructions.");
					}
				}
			}
			else{
				// Exactly "PENDING" (case-sensitive) hides both the body and the button. The text
				// is still set, so a later setBody reveals both again.
				if(body.equals("PENDING"))
				{
					findViewById(R.id.dialogBody).setVisibility(View.GONE);
					findViewById(R.id.dialogBtn).setVisibility(View.GONE);
				}
				dialogBody.setText(body);
			}
			// A null title keeps whatever title the layout defines.
			if(title!=null){
				TextView textTitle=(TextView)findViewById(R.id.dialogTitle);
				textTitle.setText(title);
			}
		}catch (Exception e) {
			ClientLog.e(LOG_TAG,"Error!",e);
		}
	}
	
	/**
	 * Only the dialog's button gets the listener; taps elsewhere on the dialog are unaffected.
	 */
	public void setOnClickListener(View.OnClickListener listener){
		findViewById(R.id.dialogBtn).setOnClickListener(listener);
	}

	/**
	 * Makes the body and button visible again, which undoes the "PENDING" hiding done in the
	 * constructor.
	 */
	public void setBody(String text) {
		TextView dialogBody=(TextView)findViewById(R.id.dialogBody);
		dialogBody.setVisibility(View.VISIBLE);
		findViewById(R.id.dialogBtn).setVisibility(View.VISIBLE);
		dialogBody.setText(text);
	}
	
	/**
	 * This is an overload taking String, so calls with a String pick it over
	 * Dialog.setTitle(CharSequence). It writes to the dialogTitle view, since the window title is
	 * disabled.
	 */
	public void setTitle(String title){
		TextView textTitle=(TextView)findViewById(R.id.dialogTitle);
		textTitle.setText(title);
	}
	
	public void setButtonText(String buttonText){
		TextView btnText=(TextView)findViewById(R.id.btnText);
		btnText.setText(buttonText);
	}
	
	public void setArrow(boolean isShowArrow){
		ImageView arrow=(ImageView)findViewById(R.id.btnArrow);
		if(isShowArrow){
			arrow.setVisibility(View.VISIBLE);
		}
		else{
			arrow.setVisibility(View.GONE);
		}
	}
}

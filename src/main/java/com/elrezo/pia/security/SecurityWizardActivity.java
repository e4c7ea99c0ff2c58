/*
 * Base for the security wizard step screens. Before handing off to the parent's doOnCreate, it
 * sets the three step progress icons from stored state. Subclasses must therefore call
 * setContentView with a layout holding step1Icon, step2Icon and step3Icon before calling
 * super.doOnCreate. The options menu is suppressed on every step.
 */
package com.elrezo.pia.security;

import android.os.Bundle;
import android.view.Menu;
import android.widget.ImageView;

import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.passcode.PasscodeActivity;
import com.elrezo.r.R;

public abstract class SecurityWizardActivity extends PIAAbstractActivity{
	
	private static String LOG_TAG = "SecurityWizardActivity";

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setProgressIcons(this);
		super.doOnCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * For each step the icon is chosen in order: a gray check if the step is already complete, the
	 * selected image if the calling activity is that step's class, otherwise the unselected image.
	 * For example, on step 2 with a question saved and no passcode, this gives a check, then step
	 * 2 selected, then step 3 unselected if the email is incomplete. findViewById returns null if
	 * the layout lacks these ids, and the setImageDrawable calls would then throw.
	 */
	public static void setProgressIcons(AbstractActivity context) {
		ImageView step1Icon = (ImageView) context.findViewById(R.id.step1Icon);
		ImageView step2Icon = (ImageView) context.findViewById(R.id.step2Icon);
		ImageView step3Icon = (ImageView) context.findViewById(R.id.step3Icon);
		
		if (PIASettingsManager.hasSecQuestion(context)) {
			step1Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.check_mark_gray));
		} else if (context instanceof SecurityWizardStep1Activity){
			step1Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.step1_image_selected));
		} else {
			step1Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.step1_image_unselected));
		}
		
		if (PasscodeActivity.hasPasscode(context)) {
			step2Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.check_mark_gray));
		} else if (context instanceof SecurityWizardStep2Activity){
			step2Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.step2_image_selected));
		} else {
			step2Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.step2_image_unselected));
		}
		
		// Step 3 counts as done whenever isMailIncomplete is false, not only when isMailSet is
		// true.
		if (!PIASettingsManager.isMailIncomplete(context)) {
			step3Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.check_mark_gray));
		} else if (context instanceof SecurityWizardStep3Activity){
			step3Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.step3_image_selected));
		} else {
			step3Icon.setImageDrawable(context.getResources().getDrawable(R.drawable.step3_image_unselected));
		}
	}
}

/*
 * Shows the e-mail step of the security setup, either as a wizard page or as a settings page,
 * chosen by the "screenMode" extra that getCreationIntent stores. doOnCreate resets the shared
 * layout, then picks wizard mode or one of the verified, pending, incomplete or invalid layouts
 * from the mail state in PIASettingsManager, and fills both address fields from the stored
 * credentials. Confirming sends verifyMail behind an info dialog, while submitting an edited
 * address validates the password and mail, calls setChangeEmail and, on success, rewrites the
 * stored username. Each path's final dialog button records the mail state as "Pending", then opens
 * step 4 in wizard mode or finishes in settings mode. The two dialog fields are shared across
 * these paths so that onPause can dismiss whichever is open.
 */
package com.elrezo.pia.security;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.EditText;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.activities.PIARegistrationActivity;
import com.elrezo.r.R;

public class SecurityWizardStep3Activity extends SecurityWizardActivity
		implements OnKeyListener {

	private static final String LOG_TAG = "SecurityWizardStep3Activity";

	/**
	 * Intent extra key that isWizard compares with "wizard"; every launch must set it, because
	 * isWizard calls equals directly on the extra's value.
	 */
	private static final String SCREEN_MODE = "screenMode";
	/**
	 * Info dialog opened by the confirm button and the resend link, kept in a field so onPause can
	 * dismiss it.
	 */
	SecurityWizardEmailDialog _confirmDialog;
	/**
	 * Holds the "Verifying information..." progress dialog during a change-email call; on success
	 * it is replaced by the confirmation dialog, so it always refers to the dialog currently
	 * shown.
	 */
	Dialog _editDialog;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.security_wizard_step_3);
		ClientLog.d(LOG_TAG, "doOnCreate started");
		// The custom title layout supplies titleText, so the lookup below must come after this
		// call.
		getWindow().setFeatureInt(android.view.Window.FEATURE_CUSTOM_TITLE,
				R.layout.security_setup_title);
		TextView title = (TextView) findViewById(R.id.titleText);
		if (isWizard()) {
			title.setText("Security Setup");
		} else {
			title.setText("Security Settings");
		}

		super.doOnCreate(savedInstanceState);
		findViewById(R.id.confirmButton).setOnClickListener(
				getConfirmOnClick());
		findViewById(R.id.editButton).setOnClickListener(getEditOnClick());
		// The resend link reuses the confirm listener, so resending runs the same verifyMail
		// request and shows the same dialog.
		findViewById(R.id.resendLink).setOnClickListener(getConfirmOnClick());
		// Baseline visibility for the shared layout; the mode methods below only switch on or off
		// the parts their state needs.
		findViewById(R.id.passwordError).setVisibility(View.INVISIBLE);
		findViewById(R.id.passwordLabel).setVisibility(View.VISIBLE);
		findViewById(R.id.password).setVisibility(View.VISIBLE);
		findViewById(R.id.mailError).setVisibility(View.INVISIBLE);
		findViewById(R.id.resendLink).setVisibility(View.INVISIBLE);
		findViewById(R.id.bulletNotesLayout).setVisibility(View.GONE);

		if (isWizard()) {
			ClientLog.d(LOG_TAG, "wizard mode");
			doWizardMode();
		} else {
			ClientLog.d(LOG_TAG, "settings mode");
			// Settings mode hides the wizard-only parts, and the state checks below may show
			// verifyEmailLayout again. If none of the four states matches, both editMail and
			// verifyEmailLayout stay hidden.
			findViewById(R.id.wizardHeader).setVisibility(View.GONE);
			findViewById(R.id.editMail).setVisibility(View.GONE);
			findViewById(R.id.verifyEmailLayout).setVisibility(View.GONE);
			findViewById(R.id.skipLink).setVisibility(View.GONE);
			findViewById(R.id.resendLink).setVisibility(View.GONE);
			// States are tested in this order, so when more than one is true the first one decides
			// the layout.
			if (PIASettingsManager.isMailSet(this)) {
				ClientLog.d(LOG_TAG, "verified mode");
				doVerfiedMode();
			} else if (PIASettingsManager.isMailPending(this)) {
				ClientLog.d(LOG_TAG, "doPendingMode");
				doPendingMode();
			} else if (PIASettingsManager.isMailIncomplete(this)) {
				ClientLog.d(LOG_TAG, "doIncompleteMode mode");
				doIncompleteMode();
			} else if (PIASettingsManager.isMailInvalid(this)) {
				ClientLog.d(LOG_TAG, "doInvalidMode mode");
				doInvalidMode();
			}
		}
		TextView emailAddress = (TextView) findViewById(R.id.emailAddress);
		// The key listener is on the edit field, not on the read-only address view.
		findViewById(R.id.editEmailAddress).setOnKeyListener(this);
		// Only a two-element result is used; its first element is shown as the address in both the
		// read-only view and the editable field.
		String[] creds = getLoginManagerInstance().loadCredentials(this, true);
		if (creds != null && creds.length == 2) {
			String username = creds[0];
			TextView emailValue = (TextView) findViewById(R.id.editEmailAddress);
			emailValue.setText(username);
			emailAddress.setText(username);
		}

		findViewById(R.id.submitBtn).setOnClickListener(getSubmitEditOnClick());
	}

	/**
	 * Shows the verify panel with an error title and hides the confirm and continue buttons, so
	 * the description's request to edit the address is the way forward.
	 */
	private void doInvalidMode() {
		findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.verfiyTitle))
				.setText("Oops! The e-mail you submitted is invalid.");
		String description = "Please edit the e-mail address below so you can start receiving important account alerts & notifications.";

		TextView view = (TextView) findViewById(R.id.verifyDescription);
		view.setText(description);
		findViewById(R.id.isThisMailLabel).setVisibility(View.INVISIBLE);
		findViewById(R.id.continueButton).setVisibility(View.GONE);
		findViewById(R.id.confirmButton).setVisibility(View.GONE);
		findViewById(R.id.seperationView).setVisibility(View.GONE);
	}

	/**
	 * Asks the user to confirm the shown address with the confirm button or to change it with
	 * Edit, with the resend link kept hidden.
	 */
	private void doIncompleteMode() {
		findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
		String description = "Important notifications and alerts will be sent to the e-mail address below. If this is not your address please tap Edit.";

		TextView view = (TextView) findViewById(R.id.verifyDescription);
		view.setText(description);
		TextView isThisMailView = (TextView) findViewById(R.id.isThisMailLabel);
		isThisMailView.setText("Is this your e-mail address?");
		isThisMailView.setVisibility(View.VISIBLE);
		findViewById(R.id.confirmButton).setVisibility(View.VISIBLE);
		findViewById(R.id.continueButton).setVisibility(View.GONE);
		findViewById(R.id.editButton).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.verfiyTitle))
				.setText("Verify your e-mail:");
		findViewById(R.id.resendLink).setVisibility(View.INVISIBLE);
		findViewById(R.id.seperationView).setVisibility(View.VISIBLE);
		TextView isThisMailViewAgain = (TextView) findViewById(R.id.isThisMailLabel);
		isThisMailViewAgain.setVisibility(View.VISIBLE);
		isThisMailViewAgain.setText("Is this your e-mail address?");
	}

	/**
	 * The confirm button is relabelled "Continue" and rewired, so tapping it moves on without
	 * another verifyMail call, while the visible resend link still sends one through the confirm
	 * listener.
	 */
	private void doPendingMode() {
		findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
		String description = "An e-mail was sent to the address below and is pending verification.";

		TextView view = (TextView) findViewById(R.id.verifyDescription);
		view.setText(description);
		findViewById(R.id.isThisMailLabel).setVisibility(View.INVISIBLE);
		findViewById(R.id.resendLink).setVisibility(View.VISIBLE);
		findViewById(R.id.confirmButton).setOnClickListener(
				getAdvancedOrFinishListener(this));
		((TextView) findViewById(R.id.verfiyTitle))
				.setText("E-mail verification pending:");
		((TextView) findViewById(R.id.confirmText)).setText("Continue");
		findViewById(R.id.seperationView).setVisibility(View.VISIBLE);
		findViewById(R.id.bulletNotesLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.continueButton).setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// While the edit form is shown for an unverified mail, back returns to the verify view
		if ((findViewById(R.id.verifyEmailLayout).getVisibility() == View.GONE)
				&& !PIASettingsManager.isMailSet(this)) {
			ClientLog.d(LOG_TAG, "onBackPressed overridden");
			findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.editMail).setVisibility(View.GONE);
			// The Edit listener hid the skip link, so it is restored here for the wizard. A
			// verified mail fails the check above, so back then leaves the screen normally.
			if (isWizard()) {
				findViewById(R.id.skipLink).setVisibility(View.VISIBLE);
			}
		} else {
			ClientLog.d(LOG_TAG, "onBackPressed going to super");
			super.onBackPressed();
		}
	}

	private void doVerfiedMode() {
		findViewById(R.id.verifyEmailLayout).setVisibility(View.GONE);
		findViewById(R.id.editMail).setVisibility(View.VISIBLE);

	}

	/**
	 * Reads the launch intent on each call; no mode is cached.
	 */
	private boolean isWizard() {
		return (SecurityWizardStep3Activity.this.getIntent()
				.getStringExtra(SCREEN_MODE).equals("wizard"));
	}

	/**
	 * The skip link goes to step 4 without changing the stored mail state.
	 */
	protected void doWizardMode() {
		findViewById(R.id.wizardHeader).setVisibility(View.VISIBLE);
		findViewById(R.id.editMail).setVisibility(View.GONE);
		findViewById(R.id.verifyEmailLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.skipLink).setVisibility(View.VISIBLE);
		findViewById(R.id.isThisMailLabel).setVisibility(View.VISIBLE);
		final SecurityWizardStep3Activity activity = this;
		findViewById(R.id.skipLink).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						ClientLog.d(LOG_TAG, "onclick on skipLink");
						reportEventGoogle(getScreenId(), "Skip", null, 0);
						ViewUtil.hideKeyboard(activity, v);
						Intent intent = SecurityWizardStep4Activity
								.getCreationIntent(activity);
						startActivity(intent);
					}
				});
	}

	private OnClickListener getSubmitEditOnClick() {
		final SecurityWizardStep3Activity context = this;
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				performSubmit(context);
			}
		};
	}

	/**
	 * Clears old error labels, then validates before any network call. Only one error is shown at
	 * a time, because the password check takes precedence over the mail check.
	 */
	protected void performSubmit(final SecurityWizardStep3Activity context) {
		findViewById(R.id.mailError).setVisibility(View.INVISIBLE);
		findViewById(R.id.passwordError).setVisibility(View.INVISIBLE);
		ServiceCaller caller = new ServiceCaller() {

			@Override
			public void success(Object data) {
				if (data == null) {
					ClientLog.e(LOG_TAG, "Error data is null");
				} else {
					// Keeps the stored password (creds[1]) and replaces only the username with the
					// new address. This is done only when a two-element pair is still stored.
					String[] creds = getLoginManagerInstance()
							.loadCredentials(context, true);
					if (creds != null && creds.length == 2) {
						String[] newCredentials = new String[] {
								getEmail(), creds[1] };
						getLoginManagerInstance().saveCredentials(context,
								newCredentials);
					}
					String body = "Please check your inbox in a few minutes to complete your e-mail verification";
					// The progress dialog is closed, and the field is reused for the confirmation
					// dialog so onPause can still dismiss it.
					_editDialog.dismiss();
					_editDialog = new SecurityWizardEmailDialog(context, null,
							"A confirmation e-mail was sent to you", "PENDING");
					((SecurityWizardEmailDialog) _editDialog)
							.setOnClickListener(getAdvancedOrFinishListener(context));
					((SecurityWizardEmailDialog) _editDialog).setBody(body);
					((SecurityWizardEmailDialog) _editDialog)
							.setTitle("A confirmation e-mail was sent to you");
					
					reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId() + "/Popup");
					_editDialog.show();
				}
			}

			@Override
			public void failure(Object data, String description) {
				ClientLog.e(LOG_TAG, "Error! " + description);
				if(_editDialog != null){
					_editDialog.dismiss();
				}
				reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId() + "/Error");
				// Any failure text containing "password" in any letter case, such as "Invalid
				// Password", is replaced by a fixed wrong-password message under the password
				// field; all other text is shown as-is under the mail field.
				if (description != null
						&& description.toLowerCase().contains("password")) {
					TextView view = (TextView) findViewById(R.id.passwordError);
					view.setVisibility(View.VISIBLE);
					view.setText("This is not your Finlio password. Please try again.");
				} else {
					TextView view = (TextView) findViewById(R.id.mailError);
					view.setVisibility(View.VISIBLE);
					view.setText(description);
				}
			}

		};
		// Both validators run, but a password error hides any mail error; in wizard mode
		// validateMail always returns null.
		String validatePassword = validatePassword();
		String validateMail = validateMail();
		if (validatePassword != null) {
			TextView pwdError = (TextView) findViewById(R.id.passwordError);
			pwdError.setVisibility(View.VISIBLE);
			pwdError.setText(validatePassword);
		} else if (validateMail != null) {
			TextView error = (TextView) findViewById(R.id.mailError);
			error.setVisibility(View.VISIBLE);
			error.setText(validateMail);
		} else {

			// The typed password is sent with the new address so the server can check it before
			// changing the e-mail.
			String oldPassword = getPassword();
			_editDialog = new SecurityWizardDialog(context,
					"Verifying information...");
			_editDialog.show();
			getAPIManagerInstance().setChangeEmail(context, getHandler(),
					caller, oldPassword, getEmail());

		}

	}

	/**
	 * Checks the address only in settings mode. Empty text gets its own message, and any non-null
	 * result from validateEmail is replaced by one generic message, so the validator's own wording
	 * is never shown.
	 */
	private String validateMail() {
		String s = null;
		if (!isWizard()) {
			EditText mail = (EditText) findViewById(R.id.editEmailAddress);
			if (mail.getText().toString().length() == 0) {
				s = "You must supply an email address";
			} else {
				s = PIARegistrationActivity.validateEmail(mail.getText()
						.toString());
				if (s != null) {
					s = "This is not a valid e-mail. Please try again.";
				}
			}
		}
		return s;
	}

	/**
	 * Shared by the pending-mode continue button and the post-submit dialog; the mail state is
	 * written before navigating, so step 4 reads the updated state.
	 */
	private OnClickListener getAdvancedOrFinishListener(
			final PIAAbstractActivity context) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				PIASettingsManager.setMailState(context, "Pending");
				if (isWizard()) {
					Intent intent = SecurityWizardStep4Activity
							.getCreationIntent(context);
					startActivity(intent);
				} else {
					finish();
				}
			}
		};
	}

	/**
	 * Returns null when the password field is absent or filled, so only an empty field blocks the
	 * submit.
	 */
	private String validatePassword() {
		EditText pwd = (EditText) findViewById(R.id.password);
		if (pwd != null) {
			if (pwd.getText().toString().length() == 0) {
				return "You must supply a password";
			}
		}
		return null;
	}

	private String getPassword() {
		TextView textView = (TextView) findViewById(R.id.password);
		String oldPassword = textView.getText().toString();
		return oldPassword;
	}

	protected String getEmail() {
		EditText textView = (EditText) findViewById(R.id.editEmailAddress);
		String email = textView.getText().toString();
		return email;
	}

	/**
	 * Swaps the verify panel for the edit form and hides the skip link; onBackPressed undoes this
	 * while the mail is not yet set.
	 */
	private OnClickListener getEditOnClick() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId() + "/EditMail");
				findViewById(R.id.verifyEmailLayout).setVisibility(View.GONE);
				findViewById(R.id.editMail).setVisibility(View.VISIBLE);
				findViewById(R.id.skipLink).setVisibility(View.GONE);

			}
		};
	}

	/**
	 * Shows the confirmation dialog at once, before verifyMail answers; the request's result is
	 * only logged, so the dialog text and the state change do not depend on the server's reply.
	 */
	private OnClickListener getConfirmOnClick() {
		final SecurityWizardStep3Activity activity = this;
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClientLog.d(LOG_TAG, "confirm onClick clicked");
				reportEventGoogle(getScreenId(), "Yes", null, 0);
				_confirmDialog = new SecurityWizardEmailDialog(activity,
						"configure", "A confirmation e-mail was sent to you",
						"Please check your inbox in a few minutes to complete your e-mail verification");
				_confirmDialog.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						reportPageviewGoogle(getMyApplication().getReportProperties(), getScreenId() + "/ConfirmPopup");
						PIASettingsManager.setMailState(activity, "Pending");
						if(isWizard()){
							Intent intent = SecurityWizardStep4Activity.getCreationIntent(activity);
							startActivity(intent);
						}else {
							finish();
						}
					}

				});
				_confirmDialog.setButtonText("OK");
				_confirmDialog.setArrow(false);
				_confirmDialog.show();
				ServiceCaller caller = new ServiceCaller() {

					@Override
					public void success(Object data) {
						ClientLog.d(LOG_TAG, "data is " + data);

					}

					@Override
					public void failure(Object data, String description) {
						ClientLog.e(LOG_TAG, "data is " + data
								+ " description is " + description);
					}

				};
				getAPIManagerInstance().verifyMail(activity, getHandler(),
						caller);
			}
		};
	}

	/**
	 * Dismissing here keeps dialogs from outliving the activity's window when step 4 starts or the
	 * app goes to the background.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(_confirmDialog != null){
			_confirmDialog.dismiss();
		}
		if(_editDialog != null){
			_editDialog.dismiss();
		}
	}

	protected boolean isScreenSupportPromotions() {
		return false;
	}

	/**
	 * In settings mode with subScreenId "SecuritySetup" this gives
	 * "/Security/SecuritySetup/VerifyEmail/EditEmail"; in wizard mode the "/EditEmail" suffix is
	 * left off.
	 */
	@Override
	public String getScreenId() {
		return "/Security/" + getSubScreenId() + "/VerifyEmail" + getEditText();
	}

	private String getEditText() {
		return isWizard() ? "" : "/EditEmail";
	}

	private String getSubScreenId() {
		// The key must match the spelling used in getCreationIntent.
		return getIntent().getStringExtra("subSceenId");
	}

	/**
	 * Any mode other than "wizard" opens the settings layout; subScreenId only feeds getScreenId.
	 */
	public static Intent getCreationIntent(Activity context, String mode, String subScreenId) {
		Intent intent = new Intent(context, SecurityWizardStep3Activity.class);
		intent.putExtra(SCREEN_MODE, mode);
		intent.putExtra("subSceenId", subScreenId);
		return intent;
	}

	// Submits the form when the enter key is released
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// The key-down event returns false and is not consumed, so each Enter press submits once,
		// on release.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_UP) {
			ClientLog.e(LOG_TAG, "enter pressed");
			performSubmit(this);
			ViewUtil.hideKeyboard(this, v);
			return true;
		} else {
			return false;
		}
	}
}

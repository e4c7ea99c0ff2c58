/*
 * Runs the security-question step, which is used both as a setup wizard step and as a settings
 * screen. The "screenMode" extra picks wizard or settings behaviour, and a stored flag read by
 * isEdit tells whether a question was already saved. Submitting, by button or by Enter, goes
 * through onClick: the answer and password are checked locally, a progress dialog is shown, and
 * submitAnswer sends password, question and answer to the API manager with a ServiceCaller. On
 * success, the wizard moves on to step 2, 3 or 4, while settings mode finishes. On failure, the
 * server's text is put under the answer or password field.
 */
package com.elrezo.pia.security;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.InputValidator;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.passcode.PasscodeActivity;
import com.elrezo.r.R;

import java.util.HashMap;
import java.util.Map;

public class SecurityWizardStep1Activity extends SecurityWizardActivity
		implements View.OnKeyListener, View.OnClickListener {

	/**
	 * Intent extra key whose value is compared to "wizard" by isWizard and to "settings" by
	 * isSettings.
	 */
	private static final String SCREEN_MODE = "screenMode";
	private static final String LOG_TAG = "SecurityWizardStep1Activity";
	/**
	 * Public so step 2 reads the same key when this step starts it; the value becomes the middle
	 * part of every analytics screen id.
	 */
	public static final String SUB_SCREEN_ID = "subSceenId";
	/**
	 * Stays null until the first valid submit; the failure callback and onPause dismiss it when
	 * set.
	 */
	SecurityWizardDialog _dialog;

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		boolean hasSecQuestion = false;
		hasSecQuestion = LimitationsManager
				.getScreenStatusBoolean("secQuestion");
		// In wizard mode, when the "secQuestion" limitation is off, this step is skipped and step
		// 2 starts. No layout is set in that branch, so onResume has no views to reset.
		if (isWizard() && !hasSecQuestion) {
			// the operator not allow to answer a security question
			Intent intent = SecurityWizardStep2Activity.getCreationIntent(this,
					"wizard", "SecuritySetup");
			startActivity(intent);
		} else {
			setContentView(R.layout.security_wizard_step_1);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.add_account_title);
			super.doOnCreate(savedInstanceState);
			TextView titleText = (TextView) findViewById(R.id.titleText);
			if (isWizard()) {
				titleText.setText("Security Setup");
			} else {
				titleText.setText("Security Settings");
			}

			// set secQuestionSpinnerLabel
			TextView secQuestionLabel = (TextView) findViewById(R.id.secQuestionSpinnerLabel);
			secQuestionLabel
					.setText("Choose a security question only you can answer:");
			if (isWizard()) {
				findViewById(R.id.wizardHeader).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.wizardHeader).setVisibility(View.GONE);
			}

			// getQuestion later casts the selected spinner item to String, so the question text is
			// sent exactly as it appears in R.array.security_questions.
			Spinner s = (Spinner) findViewById(R.id.securityQuestion);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter
					.createFromResource(this, R.array.security_questions,
							android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			s.setAdapter(adapter);

			EditText answer = (EditText) findViewById(R.id.securityAnswer);
			answer.setSelected(false);
			View submit = findViewById(R.id.submitBtn);
			submit.setOnClickListener(this);
			// Both error labels start hidden and empty; onClick clears them again before each
			// validation.
			TextView errorText = (TextView) findViewById(R.id.errorText);
			errorText.setVisibility(View.INVISIBLE);
			errorText.setText("");
			TextView errorPassword = (TextView) findViewById(R.id.passwordError);
			errorPassword.setVisibility(View.INVISIBLE);
			errorPassword.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a revisited screen shows empty answer and
		// password fields.
		TextView securityTitle = (TextView) findViewById(R.id.securityTitle);
		EditText answer = (EditText) findViewById(R.id.securityAnswer);
		if (answer == null) {
			return;
		}
		answer.setText("");
		EditText password = (EditText) findViewById(R.id.passwordValue);
		password.setText("");

		// A password field is shown once a question exists or in settings mode; on a first wizard
		// pass, getPassword takes the password from the saved login credentials instead.
		if (isEdit() || isSettings()) {
			findViewById(R.id.passwordLabel).setVisibility(View.VISIBLE);
			findViewById(R.id.passwordValue).setVisibility(View.VISIBLE);
			TextView secQuestionLabel = (TextView) findViewById(R.id.secQuestionSpinnerLabel);
			secQuestionLabel
					.setText("Choose a new security question:");
			securityTitle.setText("Edit your security question:");
		} else {
			findViewById(R.id.passwordLabel).setVisibility(View.INVISIBLE);
			findViewById(R.id.passwordValue).setVisibility(View.INVISIBLE);
			securityTitle.setText("Answer a security question:");
		}

		EditText answerView = (EditText) findViewById(R.id.securityAnswer);
		EditText password1View = (EditText) findViewById(R.id.passwordValue);

		// Enter is listened for on the answer field when no question is saved yet, and on the
		// password field when editing one.
		if (!isEdit()) {
			answerView.setOnKeyListener(this);
		} else {
			password1View.setOnKeyListener(this);
		}
	}

	private boolean isSettings() {
		String screenMode = getIntent().getStringExtra(SCREEN_MODE);
		return screenMode.equals("settings");
	}

	/**
	 * True once the success callback has stored the has-question flag, whatever the screen mode.
	 */
	private boolean isEdit() {
		return PIASettingsManager.hasSecQuestion(SecurityWizardStep1Activity.this);
	}

	private boolean isWizard() {
		String screenMode = getIntent().getStringExtra(SCREEN_MODE);
		return screenMode.equals("wizard");
	}

	@Override
	public String getScreenId(){
		// For example, a sub-screen id of "SecuritySetup" gives
		// "/Security/SecuritySetup/AnswerSecurityQuestion"; onClick appends "/Error" to it for the
		// error event.
		return "/Security/"+getSubScreenId()+"/AnswerSecurityQuestion";
	}

	private String getSubScreenId() {
	return getIntent().getStringExtra(SUB_SCREEN_ID);
	}

	/**
	 * The mode should be "wizard" or "settings", the two values this class compares against.
	 */
	public static Intent getCreationIntent(Activity context, String mode,
			String subId) {
		Intent intent = new Intent(context, SecurityWizardStep1Activity.class);
		intent.putExtra(SCREEN_MODE, mode);
		intent.putExtra(SUB_SCREEN_ID, subId);
		return intent;
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consume = false;
		// Only the release of Enter submits and is consumed; its key-down and all other keys
		// return false and reach the view as usual.
		if (((event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			// the user typed enter event
			ClientLog.e(LOG_TAG, "enter pressed");
			ViewUtil.hideKeyboard(this, v);
			// Reuses the button handler, so Enter gets the same validation and submit path as a
			// tap.
			onClick(v);
			consume = true;
		}
		return consume;
	}

	@Override
	public void onClick(View arg0) {
		TextView errorText = (TextView) findViewById(R.id.errorText);
		TextView passError = (TextView) findViewById(R.id.passwordError);
		errorText.setText("");
		passError.setText("");
		errorText.setVisibility(View.INVISIBLE);
		passError.setVisibility(View.INVISIBLE);

		EditText answerView = (EditText) findViewById(R.id.securityAnswer);
		String answer = answerView.getText().toString();
		// A null result means the input passed; any other value is the message to show.
		String error = validateSecurityAnswer(answer);
		if (error != null) {
			ClientLog.e(LOG_TAG, "validation error!");
			// Each validation error is reported twice: as a Google event named after the screen id
			// plus "/Error", and as a Flurry event carrying the message.
			String e = getScreenId() + "/Error";
			reportEventGoogle(e, "Error", null, 0);
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("error", error);
			reportEventFlurry("RegisterValidationError", params);
			Map<String, String> parameters = getMyApplication()
					.getReportProperties();
			parameters.put("error", error);
			TextView validationError;
			// Routing is done on the message text: "Password can not be empty" contains "password"
			// (checked case-insensitively), so it goes under the password field and that field
			// gets focus. Other messages go under the answer, with the answer text selected for
			// retyping.
			if (error.toLowerCase().contains("password")) {
				validationError = (TextView) findViewById(R.id.passwordError);
				EditText password = (EditText) findViewById(R.id.passwordValue);
				password.requestFocus();
			} else {
				validationError = (TextView) findViewById(R.id.errorText);

				EditText securityAnswer = (EditText) findViewById(R.id.securityAnswer);
				securityAnswer.setSelected(false);
				securityAnswer.selectAll();
			}
			validationError.setVisibility(View.VISIBLE);
			validationError.setText(error);

		} else {

			// The dialog is opened before the asynchronous call starts.
			_dialog = new SecurityWizardDialog(this, "Verifying information...");
			_dialog.show();

			submitAnswer();

		}
	}

	private void submitAnswer() {
		final Activity activity = this;
		ServiceCaller caller = new ServiceCaller() {
			@Override
			public void success(Object o) {
				// A null response is only logged, so no navigation happens for it.
				if (o == null) {
					ClientLog.e(LOG_TAG, "Error! data is null");
				} else {
					ClientLog.d(LOG_TAG, "response from setSecurityQ " + o);
					// success
					PIASettingsManager.setHasSecQuestion(activity, true);
					// Wizard routing works like this: with passcode allowed and none saved, go to
					// step 2. Otherwise, with mail incomplete and the "emailVerif" limitation on,
					// go to step 3. Otherwise go to step 4.
					if (isWizard()) {
						boolean isPasscode = LimitationsManager
								.getScreenStatusBoolean("passcode");
						if (!PasscodeActivity.hasPasscode(activity)
								&& isPasscode) {
							// the operator allow passcode
							Intent intent = SecurityWizardStep2Activity
									.getCreationIntent(activity, "wizard",
											"SecuritySetup");
							startActivity(intent);
						} else {
							// user already has a passcode
							// next step is security verification 3
							boolean isMailIncomplete = PIASettingsManager.isMailIncomplete(activity);
							boolean isMailLimitation = LimitationsManager
									.getScreenStatusBoolean("emailVerif");
							if (isMailIncomplete && isMailLimitation) {
								Intent intent = SecurityWizardStep3Activity
										.getCreationIntent(activity, "wizard",
												"SecuritySetup");
								startActivity(intent);
							} else {
								Intent intent = SecurityWizardStep4Activity
										.getCreationIntent(activity);
								startActivity(intent);
							}
						}
					} else {
						// setting mode
						finish();
					}
				}
			}

			@Override
			public void failure(Object data, String errorMessage) {
				ClientLog.d(LOG_TAG, "response in fail is " + data
						+ " description=" + errorMessage);

				// The error is shown when there is data or an errorMessage to show.
				if (data != null || errorMessage != null) {
					TextView errorText = (TextView) findViewById(R.id.errorText);
					errorText.setVisibility(View.VISIBLE);
					String error;
					// An explicit errorMessage takes priority; otherwise data is cast to a String
					// and the "status-description" element value is taken from it.
					if (errorMessage == null) {
						error = (String) data;
						error = PlainXmlParser.getElementValue(error,
								"status-description");
					} else {
						error = errorMessage;
					}
					String errStr = error;
					// Any server error that mentions a password is replaced by a fixed message and
					// moved under the password field, which also receives focus.
					if (errStr != null && errStr.toLowerCase().contains("password")) {
						ClientLog.d(LOG_TAG, "setting error in the password place");
						error = "This is not your Samplepay password. Please try again.";
						errorText = (TextView) findViewById(R.id.passwordError);
						errorText.setVisibility(View.VISIBLE);

						EditText password = (EditText) findViewById(R.id.passwordValue);
						password.requestFocus();
					}
					errorText.setText(error);

					ClientLog.e(LOG_TAG, "Error! " + error);
				}
				// The dialog is dismissed whether or not any error text was shown.
				if (_dialog != null) {
					_dialog.dismiss();
				}
			}
		};
		// Arguments go to the API in the order password, question, answer; the ServiceCaller above
		// receives the outcome.
		getAPIManagerInstance().setSecurityAnswer(SecurityWizardStep1Activity.this,
				getHandler(), caller, getPassword(), getQuestion(), getAnswer());
	}

	private String getAnswer() {
		TextView answerView = (TextView) findViewById(R.id.securityAnswer);
		return answerView.getText().toString();
	}

	/**
	 * Returns "" only when the spinner view is missing.
	 */
	private String getQuestion() {
		String question = "";
		Spinner s = (Spinner) findViewById(R.id.securityQuestion);
		if (s != null) {
			question = (String) s.getSelectedItem();
		}
		return question;
	}

	private String getPassword() {
		ClientLog.d(LOG_TAG, "getPassword wizardmode=" + isWizard());
		// Edit or settings mode sends the typed password. The first wizard pass sends the second
		// element of the stored credentials. Any other case returns null.
		if (isEdit() || isSettings()) {
			TextView passwordView = (TextView) findViewById(R.id.passwordValue);
			return passwordView.getText().toString();
		}

		if (isWizard()) {
			String[] credentials = getLoginManagerInstance()
					.loadCredentials(this, true);
			return credentials[1];
		}
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes a still-open progress dialog when the screen leaves the foreground, for example
		// after the success callback starts the next step.
		if (_dialog != null) {
			_dialog.dismiss();
		}
	}

	/**
	 * Checks run in this order: empty password (edit or settings only), empty answer, fewer than 4
	 * characters, then InputValidator with a 255 limit. For example, "abc" fails on length, while
	 * an empty password in edit mode is reported before the answer is looked at.
	 */
	private String validateSecurityAnswer(String answer) {
		if ((isEdit() || isSettings()) && isPasswordEmpty()) {
			return "Password can not be empty";
		} else if (answer == null || answer.length() == 0) {
			return "Security answer is required";
		}

		if (answer.length() < 4) {
			return "Your security answer must be at least 4 characters long";
		}
		String error = InputValidator.validateInputText(answer, "security answer", 255);
		return error;
	}

	private boolean isPasswordEmpty() {
		TextView passwordEdit = (TextView) findViewById(R.id.passwordValue);
		// Returns false when the password field does not exist, so it does not block validation.
		return passwordEdit != null && passwordEdit.getText().length() == 0;
	}
}

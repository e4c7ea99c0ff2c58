/*
 * Runs the sign-up screen: once the service connects, doOnServiceConnected picks a layout and
 * shows or hides the security-question fields by the application's sign version, then wires the
 * register button to onClick. onClick validates the fields in order, reports failures, may ask
 * about a suspicious e-mail ending, and then calls performRegistration. That sends the encoded
 * password through the API manager and, on success, saves the credentials and finishes with
 * RESULT_OK. A fixed username/password pair instead inserts server and log controls into the
 * screen.
 */
package com.elrezo.pia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.InputValidator;
import com.elrezo.android.Interupter;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractNotAuthenticatedActivity;
import com.elrezo.android.activities.LoginActivity;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.pia.PIAApplication;
import com.elrezo.r.R;

import java.util.HashMap;
import java.util.Map;

public class PIARegistrationActivity extends AbstractNotAuthenticatedActivity implements View.OnClickListener {

	private static final String LOG_TAG = "PIARegistrationActivity";
	/**
	 * Placeholder spinner entry; validateSecurityQuestion treats choosing it the same as choosing
	 * nothing.
	 */
	private static final String SELECT_A_QUESTION = "[Select a Question]";
	
	@Override
	protected void doOnCreate(Bundle savedInstanceState)
	{
		ClientLog.d(LOG_TAG, "doOnCreate started");
		
		reportPageonce("PIARegistrationActivity started", getMyApplication().getReportProperties());
		
		reportPageviewGoogle(getMyApplication().getReportProperties());
	}
	
	public String getScreenId() {
  	return "/Welcome/Signup";
  }  

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected String getActivityName() {
		return "Register";
	}
	
	/**
	 * Register button handler; any exception is caught and logged, so a failure here never reaches
	 * the framework.
	 */
	public void onClick(View v) 
	{
		try
		{
			ClientLog.d(LOG_TAG, "onClick started");
			reportEventGoogle(getScreenId(), "Signup", "Button", 0);
			
			EditText username = (EditText) findViewById(R.id.username);
	
			// The keyboard is hidden before any toast or dialog appears, so it does not cover
			// them.
			ViewUtil.hideKeyboard(this, username);
			final String tempuser = ((EditText) findViewById(R.id.username))
					.getText().toString();
			final String temppass = ((EditText) findViewById(R.id.password))
					.getText().toString();
			
			
			// hidden debug entry: shows server and log settings
			if("Avi".equals(tempuser) && "Nimni".equals(temppass))
			{
				ClientLog.d(LOG_TAG, "avi nimni entered");
				addChangeServerViewFromReg();
			}
			else
			{
				// validate returns only the first failing rule, so the user sees one message at a
				// time.
				final String validationError = validate();
		
				if (validationError != null)
				{
					ClientLog.e(LOG_TAG, "validation error!");
					Toast toast = Toast.makeText(this, validationError, Toast.LENGTH_LONG);
					toast.show();
					
					{
						// log event and entered invalid details
						Map<String, String> properties = new HashMap<String, String>(1);
						properties.put("error", validationError);
						reportEventFlurry("RegisterValidationError", properties);
						
					}
					
					{
						Map<String, String> properties = getMyApplication().getReportProperties();
						properties.put("error", validationError);
						reportPageonce("RegisterValidationError", properties);
					}
				}
				else 
				{
					// A non-null suffix only warns: "Use address" still registers with the typed
					// text, and "Fix address" just closes the dialog.
					final String badUsernameSuffix  = validationWarning();
					if(badUsernameSuffix != null)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("Possible invalid e-mail address");
						builder.setIcon(R.drawable.ic_dialog_alert);
						builder
						.setMessage(
								"The e-mail address you have entered ends with '"+ badUsernameSuffix +"'. Is this correct?")
								.setPositiveButton("Use address",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) 
													{
														performRegistration(tempuser, temppass);
													}
										});
						builder.setNegativeButton("Fix address",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) 
											{
												dialog.cancel();
											}
								});
						builder.show();
					}
					else
					{
						performRegistration(tempuser, temppass);
					}
				}
			}
		}
		catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}
		
	}
	
	private String validationWarning() {
		final EditText username = (EditText) findViewById(R.id.username);
		String emailText= username.getText().toString();
		String bad=".con";
		if(emailText.endsWith(bad))
			return bad;
		bad= ".co";
		if(emailText.endsWith(bad))
			return bad;
		return null;
	}

	/**
	 * Assumes the fields already passed validate; the wait dialog is hidden in both callbacks and
	 * again in doOnStop.
	 */
	protected void performRegistration(final String tempuser, final String temppass)
	{
		
		showWaitDialog("Creating your account");
		final Activity activity = this;
		
		Spinner questionsView = (Spinner) findViewById(R.id.securityQuestion);

		// Question and answer fall back to empty strings when their views are absent from the
		// current layout.
		String question = "";
		if (questionsView != null) {
			question = (String)questionsView.getSelectedItem();
		}
		
		EditText answerView = (EditText) findViewById(R.id.securityAnswer);
		String answer = "";
		if (answerView != null) {
			answer = ((EditText) findViewById(R.id.securityAnswer)).getText().toString();
		}
			
		ServiceCaller sc = new ServiceCaller() 
		{
			@Override
			public void success(Object retVal) 
			{
				ClientLog.d(LOG_TAG, "returned success from addUser");
				// The plain password typed by the user is saved, not the encoded one sent to the
				// server.
				String[] siteCredentials = {tempuser, temppass};
				getLoginManagerInstance().saveCredentials(activity, siteCredentials);
				hideWaitDialog();

				reportEventFlurry("RegisterSuccess", null);
				
				reportPageonce("RegisterSuccess", getMyApplication().getReportProperties());
				
				//send the result:
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void failure(Object retVal, String message) 
			{
				{
					Map<String, String> properties = new HashMap<String, String>(1);
					properties.put("error", message);
					reportEventFlurry("RegisterFailure", properties);
				}
				
				{
					Map<String, String> properties = getMyApplication().getReportProperties();
					properties.put("error", message);
					reportPageonce("RegisterFailure", properties);
				}


				hideWaitDialog();
				// The server's message is shown as-is, and the screen stays open so the user can
				// retry.
				LoginActivity.alert(activity, null, message);
			}

		};
		
		// Only the encoded form of the password is passed to addUser.
		String encodedPassword = getLoginManagerInstance().encodePassword(temppass);
		getAPIManagerInstance().addUser(this, getHandler(), tempuser, encodedPassword, question, answer, sc);
	}

	/**
	 * Each call adds two more rows at index 0 of the container, so the log checkbox row ends up
	 * above the server row.
	 */
	private void addChangeServerViewFromReg() {
		ViewGroup screenContainer = (ViewGroup)findViewById(R.id.screenContainer);
		LinearLayout llhor = new LinearLayout(this);
		llhor.setOrientation(LinearLayout.VERTICAL);
		TextView textViewServer = new TextView(this);
		textViewServer.setText("Server");
		textViewServer.setTextAppearance(this, R.style.PageonceText);
		llhor.addView(textViewServer);
		final EditText serverView = new EditText(this);
		serverView.setText(LoginManager.commonServer);
		
		// Fires both on gaining and on losing focus, so the static server value follows the text
		// whenever focus moves.
		View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				LoginManager.commonServer = serverView.getText().toString();
			}	
		};
		
		serverView.setOnFocusChangeListener(listener);
		llhor.addView(serverView);
		screenContainer.addView(llhor,0);
		
		LinearLayout llhor1 = new LinearLayout(this);
		llhor1.setOrientation(LinearLayout.VERTICAL);
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText("Enable Log?");
		checkBox.setChecked(PageOnceApplication.isLogEnabled());
		checkBox.setTextAppearance(this, R.style.PageonceText);

		CompoundButton.OnCheckedChangeListener onClicklistener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Changes the application-wide log flag at once, not just for this screen.
				PageOnceApplication.setLogEnabled(isChecked);
			}
		};

		checkBox.setOnCheckedChangeListener(onClicklistener);
		llhor1.addView(checkBox);
		screenContainer.addView(llhor1,0);
	}

	@Override
	protected void doOnStop()
	{
		// Hiding here keeps the wait dialog from staying up while the activity is stopped
		// mid-request.
		hideWaitDialog();
	}
	
	/**
	 * Order: username, password, then question and answer, the last two only when the spinner
	 * exists and is VISIBLE, as with sign versions "0" and "3".
	 */
	private String validate() 
	{
		final EditText username = (EditText) findViewById(R.id.username);
		final EditText password = (EditText) findViewById(R.id.password);

		String tempuser = username.getText().toString();
		String temppass = password.getText().toString();

		String validationError = validateUsername(tempuser);
		if (validationError != null)
			return validationError;

		validationError = validatePassword(temppass);
		if (validationError != null)
			return validationError;

		//security question
		
		Spinner questionsView = (Spinner) findViewById(R.id.securityQuestion);
		
		boolean questionFieldVisibile = false;
		
		if(questionsView != null && questionsView.getVisibility() == View.VISIBLE)
			questionFieldVisibile = true;
		
		if (questionFieldVisibile)
		{
			String securityQuestion = (String)questionsView.getSelectedItem();
			validationError = validateSecurityQuestion(securityQuestion);
			if (validationError != null) {
				return validationError;
			}

			EditText answerView = (EditText) findViewById(R.id.securityAnswer);			
			String tempAnswer = answerView.getText().toString();
			validationError = validateSecurityAnswer(tempAnswer);
			if (validationError != null) {
				return validationError;
			}
		}
		return null;
	}

	
	/**
	 * Empty input gets the "required" message; otherwise the generic 50-character text check runs
	 * before the e-mail format check.
	 */
	private String validateUsername(String username)
	{
		String retVal = null;
		if (username == null || "".equals(username)) {
			retVal = "Email Address field is required";
		} else {
			retVal = InputValidator.validateInputText(username, "Email", 50);
			if (retVal == null) {
				retVal = validateEmail(username);
			}
		}
		return retVal;
	}

	/**
	 * Bounds are inclusive: 5 characters gives the short message, 6 and 30 pass, and 31 gives "too
	 * long".
	 */
	private String validatePassword(String userPassword) 
	{
		if (userPassword == null)
			return "Password must be between 6 and 30 characters long";
		if (userPassword.length() < 6)
			return "Password must be between 6 and 30 characters long";
		if (userPassword.length() > 30)
			return "Password field is too long";

		return null;
	}

	private String validateSecurityQuestion(String securityQuestion) 
	{
		if (securityQuestion == null || "".equals(securityQuestion) 
				|| SELECT_A_QUESTION.equals(securityQuestion))
			return "Security question is required";

		return InputValidator.validateInputText(securityQuestion, "security question", 255);
	}

	/**
	 * Example: "abc" fails the 4-character minimum, while "abcd" goes on to the generic
	 * 255-character text check.
	 */
	private String validateSecurityAnswer(String securityAnswer) {

		if (securityAnswer == null || securityAnswer.length() == 0)
			return "Security answer is required";

		if (securityAnswer.length() < 4)
			return "Your security answer must be at least 4 characters long";

		return InputValidator.validateInputText(securityAnswer, "security answer", 255);
	}

	
	public static String validateEmail(String userText) 
	{
		ClientLog.d(LOG_TAG, "validateEmail " + userText);
		
		if (userText.contains(" ")) return "Please provide a valid e-mail address";
		if (userText.indexOf(" ") != -1) return "Please provide a valid e-mail address";
		if (userText.indexOf("@") == -1) return "Please provide a valid e-mail address";
		if (userText.indexOf("@") != userText.lastIndexOf("@")) return "Please provide a valid e-mail address";
		if (userText.indexOf(".") == -1) return "Please provide a valid e-mail address";
		if (userText.indexOf("@.") != -1) return "Please provide a valid e-mail address";
		
		return null;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// Window features must be requested before content is added, so this comes before
			// super.onCreate.
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			super.onCreate(savedInstanceState);
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.login_title);
			
			PIAApplication myApp = (PIAApplication) getMyApplication();;
			String sv = myApp.getSignVersion();
			
			
			// Sign versions "0" and "1" hide the sign-up text and image; every other version turns
			// the text into a Login link.
			if (sv.equals("0") || sv.equals("1"))
			{
				((TextView) this.findViewById(R.id.signUpText)).setVisibility(View.GONE);
				this.findViewById(R.id.ImageView01).setVisibility(View.GONE);
			}
			else
			{
				TextView loginTextView = ((TextView)findViewById(R.id.signUpText));
				loginTextView.setVisibility(View.VISIBLE);
				loginTextView.setText("Login");
				loginTextView.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent=new Intent();
									// The extra lets the caller tell this exit apart from a
									// completed registration, since both return RESULT_OK.
									intent.putExtra("PARAMETER_SELECTION", "login");
									setResult(RESULT_OK, intent);
									finish();
								}
							});
				this.findViewById(R.id.ImageView01).setVisibility(View.VISIBLE);
							}
			((TextView) this.findViewById(R.id.titleText)).setText("Sign Up");
		}
		catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	@Override
	protected void doOnServiceConnected(int serviceID) {
		try
		{
			ClientLog.d(LOG_TAG, "doOnServiceConnected started");
			PIAApplication myApp = (PIAApplication) getMyApplication();
			String sv = myApp.getSignVersion();
			// Versions "2" and "5" use the v3 layout; for them the security fields keep whatever
			// visibility that layout sets.
			boolean v1o2 = sv.equals("2") || sv.equals("5");
			if (v1o2)
			{
				setContentView(R.layout.pia_register_v3);
				getWindow().setSoftInputMode(1);
				getWindow().setSoftInputMode(8);
			}
			else
				setContentView(R.layout.pia_register);
			if (sv.equals("0") || sv.equals("3"))
			{
				this.findViewById(R.id.secTextLabel).setVisibility(View.VISIBLE);
				this.findViewById(R.id.securityQuestion).setVisibility(View.VISIBLE);
				this.findViewById(R.id.secAnswerLabel).setVisibility(View.VISIBLE);
				this.findViewById(R.id.securityAnswer).setVisibility(View.VISIBLE);
	
				Spinner s = (Spinner) findViewById(R.id.securityQuestion);
		    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, 
	            			R.array.security_questions, android.R.layout.simple_spinner_item);
		    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    s.setAdapter(adapter);
			}
			else if (sv.equals("1") || sv.equals("4"))
			{
				this.findViewById(R.id.secTextLabel).setVisibility(View.GONE);
				this.findViewById(R.id.securityQuestion).setVisibility(View.GONE);
				this.findViewById(R.id.secAnswerLabel).setVisibility(View.GONE);
				this.findViewById(R.id.securityAnswer).setVisibility(View.GONE);
			}

			// onClick only becomes reachable after this wiring, so nothing can register before the
			// service connects.
			Button b = (Button) this.findViewById(R.id.registerButton);
			b.setOnClickListener(this);
			
			((PageOnceApplication)getApplication()).getPreloaderInstance();
			
			TextView termsOfServiceLink = (TextView) this.findViewById(R.id.termsOfService);
			// Needed for links in the terms text to respond to taps.
			termsOfServiceLink.setMovementMethod(LinkMovementMethod.getInstance());
		}
		catch (Exception e)
		{
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	public static Intent getCreationIntent(Context targetActivity) 
	{
		// Carries no extras; the result comes back through setResult in the success callback or
		// the Login link.
		Intent intent = new Intent(targetActivity,PIARegistrationActivity.class);
		return intent;
	}

	/**
	 * Returns true without adding items.
	 */
	protected boolean createDefaultMenu(Menu menu) {
		return true;
	}

	@Override
	protected void doAbout() {
		String version = getAppName()+" "+ getVersionNumber();
		LoginActivity.alert(this, "About", version+"\n" + "Pageonce is a Service Mark of Pageonce, Inc. " +
			"2007-2010 All rights reserved", R.drawable.icon_free);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		ViewUtil.hideKeyboard(this, getWindow().getDecorView());
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerId,
			String providerName) {
		return null;
	}

	/**
	 * Pairs a numeric code with a display name; toString returns the name, so an adapter holding
	 * these would display names.
	 */
	class Country
	{
		private String _name;
		private int _code;
		
		Country(int code, String name)
		{
			_name = name;
			_code = code;
		}
		
		public String toString()
		{
			return _name;
		}
		
		public int getCode()
		{
			return _code;
		}
	}
	

}

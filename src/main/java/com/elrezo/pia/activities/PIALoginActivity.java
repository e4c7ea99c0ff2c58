/*
 * Login screen built on LoginActivity. Once the service is connected it sets a custom title and
 * the login layout, reports the page view, and then lets the base class go on. buildLayout wires
 * the title sign-up link, the password key listener, the login and register buttons and the
 * forgot-password link, and shows any error message passed in through the launching intent. After
 * a successful login the screen shows a wait dialog, relaunches the background service and
 * finishes. addChangeServerView adds controls that change the shared server value and log setting
 * at runtime.
 */
package com.elrezo.pia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.Interupter;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.LoginActivity;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.receiver.BootCompletedIntentReceiver;
import com.elrezo.pia.passcode.PasswordRecoveryActivity;
import com.elrezo.r.R;

public class PIALoginActivity extends LoginActivity {

	private static final String LOG_TAG = "PIALoginActivity"; 

	@Override
	protected void doOnServiceConnected(int requestCode) {
		ClientLog.d(LOG_TAG, "doOnServiceConnected started");
		// Android needs the custom title feature requested before setContentView, and buildLayout
		// later calls setFeatureInt on it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.login_layout);
		reportPageonce("PIALoginActivity started", getMyApplication().getReportProperties());
		reportPageviewGoogle(getMyApplication().getReportProperties());
		// The base class is called only after the layout is set, so its work sees the views
		// already in place.
		super.doOnServiceConnected(requestCode);
	}
	
	@Override
	public String getScreenId() {
		return "/Welcome/Login";
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	
	@Override
	protected void buildLayout() {
		ClientLog.d(LOG_TAG, "buildLayout started");
		try {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.login_title);
			this.findViewById(R.id.signUpText).setOnClickListener(getOnClickFromTitle());

			
			EditText editText = (EditText) this.findViewById(R.id.password);
			// The activity itself handles key events in the password field.
			editText.setOnKeyListener(this);
			
			
			
			
			_usernameEditText = (EditText) this.findViewById(R.id.username);
			
			this.findViewById(R.id.loginButton).setOnClickListener(this);

			this.findViewById(R.id.goToRegisterButton).setVisibility(View.VISIBLE);
			this.findViewById(R.id.goToRegisterButton).setOnClickListener(this);
			this.findViewById(R.id.forgotPassword).setOnClickListener(getOnClickListener());
			
			// getCreationIntent stores a non-empty message under "Err_Description", so a login
			// opened after an error shows that message at once.
			String errDescription = getErrDescriptionFromIntent(getIntent());
			
			if (errDescription != null && !"".equals(errDescription)){
				alert(this, null, errDescription);
			}
			
			// Hides the keyboard and keeps the soft input state unchanged, so the keyboard does
			// not pop up when the screen opens.
			ViewUtil.hideKeyboard(this, _usernameEditText);
			
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		} catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}
	}
	
	/**
	 * Reports the title sign-up event, then passes the click to LoginActivity.onClick.
	 */
	private OnClickListener getOnClickFromTitle() {
		final Activity activity = this;
		OnClickListener returnThis = new OnClickListener(){
			@Override
			public void onClick(View view) {
				reportEventGoogle(getScreenId(), "Title_Signup", "Title", 0);		
				((LoginActivity)activity).onClick(view);
			}
		};
		return returnThis;
	}

	public static Intent getCreationIntent(Context context, String exeptionMsg){
		Intent returnThis = new Intent(context, PIALoginActivity.class);
		// A null or empty message adds no extra, so the login screen then shows no alert.
		if (exeptionMsg != null && !"".equals(exeptionMsg)){
			returnThis.putExtra("Err_Description", exeptionMsg);
		}
		return returnThis;
	}

	@Override
	protected void performAfterLoginActivities() {
		ClientLog.d(LOG_TAG, "performAfterLoginActivities started");
		((PageOnceApplication)getApplication()).getPreloaderInstance();
		hideWaitDialog();
		showWaitDialog("Checking for existing travel data...");
		BootCompletedIntentReceiver.reLaunchBackgroundService(this, getVersionNumber());
		finish();
	}
	
	@Override
	protected void doFinish() {}

	@Override
	protected OnClickListener getOnClickListener() {
		final Activity activity = this;
		OnClickListener returnThis = new OnClickListener(){
			@Override
			public void onClick(View view) {
				reportEventGoogle(getScreenId(), "ForgotPassword", "Button", 0);
				Intent intent = PasswordRecoveryActivity.getCreationIntent((Activity) activity);
				startActivity(intent);
			}
		};
		return returnThis;
	}

	/**
	 * The following factories return null, so this screen supplies no settings, register,
	 * credential or add-account intents.
	 */
	@Override
	protected Intent getSettingsIntent() {
		return null;
	}

	@Override
	protected Intent getRegisterActivity() {
		return null;
	}

	@Override
	protected Intent getAccountCredentialsCreationIntent(int providerID,
			String loginUrl) {
		return null;
	}

	@Override
	protected Intent getAddAccountCreationIntent() {
		return null;
	}

	@Override
	public void addChangeServerView() {
		// Adds a server address field and a log toggle on top of the screen
		ViewGroup mainLayout = (ViewGroup) findViewById(R.id.screenContainer);
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		TextView serverLabel = new TextView(this);
		serverLabel.setText("Server");
		serverLabel.setTextAppearance(this, R.style.PageonceText);
		
		linearLayout.addView(serverLabel);
		final EditText serverView = new EditText(this);
		
		
		// The field starts with the current shared server value and writes it back whenever it
		// gains or loses focus, so typed text takes effect only after a focus change.
		serverView.setText(LoginManager.commonServer);
		
		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				LoginManager.commonServer = serverView.getText().toString();
				ClientLog.d(LOG_TAG, "LoginManager.commonServer=" + LoginManager.commonServer);
			}
		};
		serverView.setOnFocusChangeListener(onFocusChangeListener);
		linearLayout.addView(serverView);
		// Both layouts are added at index 0, so the log checkbox, added second, ends up above the
		// server field.
		mainLayout.addView(linearLayout, 0);
		
		LinearLayout checkBoxLayout = new LinearLayout(this);
		checkBoxLayout.setOrientation(LinearLayout.VERTICAL);
		CheckBox checkBox = new CheckBox(this);
		checkBox.setText("Enable Log?");
		// The checkbox shows the current log setting and changes it as soon as it is toggled.
		checkBox.setChecked(PageOnceApplication.isLogEnabled());
		checkBox.setTextAppearance(this, R.style.PageonceText);
		
		OnCheckedChangeListener onClicklistener = new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton checkBoxView, boolean setChecked) {
				PageOnceApplication.setLogEnabled(setChecked);
			}
		};
		checkBox.setOnCheckedChangeListener(onClicklistener);
		checkBoxLayout.addView(checkBox);
		mainLayout.addView(checkBoxLayout, 0);
		
	}

	@Override
	protected Interupter getWebViewInterupt() {
		return null;
	}

	/**
	 * Both credentials are read from the views on each call, so they always match what is
	 * currently in the fields.
	 */
	@Override
	protected String getPassword() {
		return ((EditText)findViewById(R.id.password)).getText().toString();
	}

	@Override
	protected String getUsername() {
		return ((EditText) findViewById(R.id.username)).getText().toString();
	}

	@Override
	protected int getPasswordEditTextId() {
		return R.id.password;
	}

	@Override
	protected int getLoginButtonId() {
		return R.id.loginButton;
	}

	@Override
	protected String getAppId() {
		return SettingsManager.CONSTANTS.APP_ID;
	}
}

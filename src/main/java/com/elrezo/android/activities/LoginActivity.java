/*
 * Runs a login screen whose layout, field values and view ids come from subclasses, while this
 * class checks the input, starts authentication and returns the outcome through the activity
 * result. The layout is built once the service connects, and it is built again after a server-side
 * failure. Clicking the login button or releasing Enter runs performLogin. Any other clicked view
 * ends the activity with a register selection. On success, the credentials are saved, the server's
 * response string goes into the result intent, and a login-success URI change is broadcast before
 * finishing. On failure, the credentials are cleared and an alert is shown.
 */
package com.elrezo.android.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.LinkListener;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.manager.LoginManager;

import java.util.HashMap;
import java.util.Map;

public abstract class LoginActivity extends AbstractNotAuthenticatedActivity implements View.OnClickListener, View.OnKeyListener
{
	protected EditText _usernameEditText;
	
	private static final String LOG_TAG = "LoginActivity";
	
	protected static final String PARAMETER_ERR_DESCRIPTION = "Err_Description";
	/**
	 * Extra key for the login response string in the result intent; getXmlFromIntent reads it
	 * back.
	 */
	private static final String PARAMETER_LOGIN_XML = "login_xml";
	
	@Override
	protected String getActivityName()
	{	
		return "Login";
	}

	protected abstract void addChangeServerView();

	@Override
	protected void doOnServiceConnected(int serviceId)
	{	
		// The layout, and so the login button, appears only after the service connects; doLogin
		// passes the activity's job runner service on to authenticate.
		buildLayout();		
	}
	
	protected abstract void buildLayout();

	@Override
	public void onResume()
	{		
		super.onResume();
	}
	
	protected View.OnClickListener getOnClickListener()
	{
		// Recovery link built on the shared common server address; LinkListener opens it when the
		// view is clicked.
		String destUrl = LoginManager.commonServer + "/mobile/passwordRecoveryRequest.htm";
		return new LinkListener(this, destUrl);
	}	
	
	public void onClick(View v)
	{
		// The keyboard is hidden on every click, the register path included.
		EditText passET =  (EditText)findViewById(getPasswordEditTextId());
		ViewUtil.hideKeyboard(this, passET);
		
		// Any view other than the login button counts as sign-up: the activity returns RESULT_OK
		// with PARAMETER_SELECTION set to "register" and leaves the next step to the caller.
		if(v.equals(findViewById(getLoginButtonId())))
		{
			reportEventGoogle(getScreenId(), "Login", "Button", 0);
			performLogin();
		}
		else
		{
			ClientLog.d(LOG_TAG, "doRegister started()");
			
			reportEventGoogle(getScreenId(), "Signup", "Button", 0);
			final Intent intent = new Intent();
			
			intent.putExtra("PARAMETER_SELECTION", "register");
			setResult(RESULT_OK, intent);
			
			finish();
		}	
	}
	
	protected abstract String getUsername();
	protected abstract String getPassword();
	protected abstract int getLoginButtonId();
	protected abstract int getPasswordEditTextId();
	
	protected abstract Intent getRegisterActivity();
	
	protected abstract String getAppId();
	
	private void performLogin()
	{
		ClientLog.d(LOG_TAG, "performLogin started");
		
		String username = getUsername();
		String password = getPassword();
		// Both fields must be non-empty before any other check runs.
		if (!"".equals(username) && !"".equals(password))
		{
			// special credentials open the server selection view
			if (("Dana".equals(username) && "Vale".equals(password)))
			{
				addChangeServerView();
				return;
			}
			else if (username.contains(" ") || username.contains("@@") || !username.contains(".") || !username.contains("@"))
			{
				Toast.makeText(this, "Make sure your username and password contain legal characters", Toast.LENGTH_LONG).show();
				reportPageonce("Login Failure - client side", getMyApplication().getReportProperties());
				return;
			}
		}
		else
		{
			Toast.makeText(this, "Fill in both your username and password", Toast.LENGTH_LONG).show();
			return;
		}
		
		// The dialog stays up until failure hides it, doOnStop runs, or the activity finishes.
		showWaitDialog("Logging into your account");
		ServiceCaller serviceCaller = new ServiceCaller()
		{	
			public void success(Object targetObject)
			{
				ClientLog.d(LOG_TAG, "recieved success from doLogin");
				// Credentials are stored only after the server has accepted them.
				getLoginManagerInstance().saveCredentials(LoginActivity.this, new String [] {username, password});				
				final String result = (String)targetObject;
				final Intent intent = new Intent();
				intent.putExtra(PARAMETER_LOGIN_XML, result);

				reportEventFlurry("Login Success", null);
				reportPageonce("Login Success", getMyApplication().getReportProperties());
				
				// The result is set before the subclass hook, the success notification and
				// doFinish run, so each of them sees it in place.
				setResult(RESULT_OK, intent);
				performAfterLoginActivities();		
				
				getContentResolver().notifyChange(getMyApplication().getLoginSuccessUri(LoginActivity.this), null);
				
				doFinish();
			}

			public void failure(Object targetObject, final String errDescription)
			{
				try
				{
					ClientLog.d(LOG_TAG, "recieved failure from doLogin " + errDescription);
					// The rejected pair is cleared from storage before the user is told.
					getLoginManagerInstance().clearCredentials(LoginActivity.this);
					hideWaitDialog();
					LoginActivity.alert(LoginActivity.this, null , errDescription);
					
					Map<String, String> params = new HashMap<String, String>(1);
					params.put("error", errDescription);
					reportEventFlurry("Login Failure - server side", params);
					
					Map<String, String> currMap = getMyApplication().getReportProperties();
					currMap.put("error", errDescription);
					reportPageonce("Login Failure", currMap);					
					
					setResult(RESULT_CANCELED);
					
					getContentResolver().notifyChange(getMyApplication().getLoginFailureUri(LoginActivity.this), null);
					// Rebuilding the layout lets the user retry. Any exception in this handler is
					// logged and goes no further.
					buildLayout();
				}
				catch(Exception e)
				{
					ClientLog.e(LOG_TAG, "Error!", e);
				}
			}
		};
		// Version number, user agent and app id travel with the credentials on each attempt.
		doLogin(this, serviceCaller, username, password, getVersionNumber(), getUserAgent(), getAppId());
	}

	/**
	 * Empty hook; it runs after the result is set and before the success URI is notified.
	 */
	protected void performAfterLoginActivities()
	{	
	}

	protected void doFinish()
	{
		finish();
		
	}
	
	/**
	 * Static, so another activity can authenticate with its own ServiceCaller; the whole job is
	 * handed to that activity's login manager.
	 */
	public static void doLogin(AbstractActivity activity, ServiceCaller serviceCaller, String username, String password, String versionNumber, String userAgent, String appId)
	{
		ClientLog.d(LOG_TAG, "doLogin started");
		activity.getLoginManagerInstance().authenticate(activity.getApplication(), activity.getJobRunnerService(), username, password, appId,  serviceCaller, versionNumber, userAgent);
	}
	
	@Override
	protected void doOnStop()
	{
		hideWaitDialog();
	}	

	/**
	 * The OK button only cancels the dialog. Title and icon are applied together, and only when
	 * title is non-null and iconId is not -1, so the three-argument overload never shows a title.
	 * Exceptions from show are swallowed.
	 */
	public static void alert(final Context context, String title, String message, int iconId)
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setMessage(message);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int id)
			{
				if (null != dialog)
				{
					dialog.cancel();
				}
			}
		});
	
		if (title != null && iconId != -1)
		{
			alert.setIcon(iconId);
			alert.setTitle(title);
		}
		
		try
		{
			alert.show();
		}
		catch (Exception e)
		{
		}
	}	
	
	public static void alert(final Context context, String title, String message)
	{
		alert(context, title, message, -1);
	}

	@Override
	protected void doOnLoginFailure()
	{		
	}
	
	
	/**
	 * The extra is added only for a non-null, non-empty description, so
	 * getErrDescriptionFromIntent returns null in both of those cases.
	 */
	public static Intent getCreationIntent(Context context, String errDescription)
	{
		Intent intent = new Intent(context, LoginActivity.class);
		if ( (errDescription != null) && (!"".equals(errDescription)))
		{
			intent.putExtra(LoginActivity.PARAMETER_ERR_DESCRIPTION, errDescription);
		}		
		return intent;
	}		

	/**
	 * Returns null when the intent has no extras or the key is absent.
	 */
	protected static String getErrDescriptionFromIntent(Intent intent)
	{
		final Bundle arguments = intent.getExtras();
		if (arguments != null)
		{
			return arguments.getString(LoginActivity.PARAMETER_ERR_DESCRIPTION);
		}
		return null;
	}
	
	public static String getXmlFromIntent(Intent intent)
	{
		final Bundle arguments = intent.getExtras();
		if (arguments != null)
		{
			return arguments.getString(LoginActivity.PARAMETER_LOGIN_XML);
		}
		return null;
	}
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		// Only the key-up of Enter triggers a login, so one press makes one attempt. The key-down
		// returns false and is not consumed.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
		{
			ClientLog.e(LOG_TAG, "enter pressed");
			performLogin();
			ViewUtil.hideKeyboard(this, v);
			return true;
		}
		return false;
	}
}

/*
 * Collects the login credentials for one provider account and submits them, either to add a new
 * account or to edit an existing one, and then runs the refresh that follows. doOnCreate reads the
 * provider id, account id and category from the launching intent. It then fetches the provider's
 * field labels through GetProviderInfoTask, or builds a fixed bean for the isHandR flow, and lays
 * out the form from that bean. Done, or Enter in the password field, runs validateInput and then
 * doAddAccount or doEditAccount. On success both of these end in doAddAccountSuccess, which
 * refreshes the account and, based on the returned XML, opens security questions, classification,
 * the security wizard or the details screen, or shows the error layout. Edit mode is simply a
 * non-null _accountID, so storing the id returned by an add changes how later submits behave.
 */
package com.elrezo.pia.data.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.InputValidator;
import com.elrezo.android.ServerLogger;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ServiceCallerWithAccountID;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.data.ProviderCredentialsBean;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.RefreshManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.AddAccountDialog;
import com.elrezo.pia.PIASettingsManager;
import com.elrezo.pia.activities.AutoLoginActivity;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.GetProviderInfoTask;
import com.elrezo.pia.data.accounts.add.ClassificationActivity;
import com.elrezo.pia.security.SecurityWizardStep0Activity;
import com.elrezo.r.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for clicks on the done and delete buttons and for key events on the password field, so
 * it is registered as both listener types.
 */
public class AccountCredentialsActivity extends PIAAbstractActivity implements View.OnClickListener, View.OnKeyListener
{
    private static final String LOG = "AccountCredentialsActivity";
    
    /**
     * Boolean extra key read by isIntentRequiresRefresh; an intent without it counts as not
     * needing a refresh.
     */
    protected static final String PARAMETER_IS_NEED_REFRESH = "is_need_refresh";

    protected static final int ACCOUNT_DETAILS_DISPLAYED = 2010;

    /**
     * The factory methods store these keys; getAutoLoginIntent and getRefreshIntent write the
     * literal "account_id", which matches PARAMETER_ACCOUNT_ID, so getAccountIDFromIntent reads
     * their ids too.
     */
    private static final String PARAMETER_ACCOUNT_ID = "account_id";
    private static final String PARAMETER_PROVIDER_ID = "provider_id";
    private static final String PARAMETER_PROVIDER_NAME = "provider_name";
    private static final String PARAMETER_CATEGORY_STRING = "category";
    /**
     * Holds the progress dialog most recently created by showAddAccountDialog; hideWaitDialog
     * cancels it, and the refresh callbacks finalize it.
     */
    private AddAccountDialog _addAccountDialog;
    /**
     * Null means add mode (see isEditMode); set from the intent in doOnCreate or from the
     * account-id returned after a successful add.
     */
    private String _accountID;
    private ImageView _deleteBtn;
    private ImageView _doneBtn;
    private EditText _userName;
    /**
     * _field1 and _field2 stay null unless the provider bean has the matching input label; null
     * makes validateInput skip them and doSubmit send "" for them.
     */
    private EditText _field2;
    private EditText _field1;
    private EditText _pass;
    /**
     * Set before populateViews or populateViewsForHandR runs; validateInput and onClick read its
     * labels and name, so the form must not be submitted before it is set.
     */
    private ProviderCredentialsBean _bean;
  
    private int _providerID;
    private String _category;
    /**
     * Boolean extra that selects the isHandR flow: a fixed bean instead of a provider lookup, a
     * different layout, and extra reporting after the refresh.
     */
    private static final String IS_H_AND_R_INTENT = "isH&R";
    /**
     * showFail writes the Edit mode name under this key into the activity's own intent.
     */
    private static final String PAGE_MODE = "mode";
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Adds no menu items and returns true without calling super.
        return true;
    }
        
    /**
     * Built for auto-login; when such an intent reaches startActivity on an instance already
     * showing the same account, doAutoLogin runs instead of opening a new screen.
     */
    public static Intent getAutoLoginIntent(Context context, String accountId)
    {
        Intent ret = new Intent(context, AccountCredentialsActivity.class);
        ret.putExtra("do_auto_login", true);
        ret.putExtra("account_id", accountId);
        ret.putExtra("show_context", 0);                
        return ret;        
    }

    /**
     * Only the presence of the key counts; its boolean value is not checked.
     */
    private static boolean isAutoLoginIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        return bundle == null ? false : bundle.containsKey("do_auto_login");
    }

    /**
     * Reads the account id from any intent, unlike the no-argument overload, which reads this
     * activity's own intent and logs the value.
     */
    private String getAccountIDFromIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        return bundle == null ? null : bundle.getString(PARAMETER_ACCOUNT_ID);
    }

    /**
     * The presence of "do_edit" lets startActivity intercept a refresh or auto-login intent even
     * when its account id does not match this screen's.
     */
    private static boolean isEditIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        return bundle == null ? false : bundle.containsKey("do_edit");
    }
    
    /**
     * showContext is stored under "show_context"; the auto-login variant always stores 0.
     */
    public static Intent getRefreshIntent(Context context, String accountId, int showContext)
    {
        Intent ret = new Intent(context, AccountCredentialsActivity.class);
        ret.putExtra("do_refresh", true);
        ret.putExtra("account_id", accountId);
        ret.putExtra("show_context", showContext);
        
        return ret;
    }
    
    private static boolean isRefreshIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        return bundle == null ? false : bundle.containsKey("do_refresh");
    }
      
    /**
     * Every startActivity call made from this activity passes through here, including those from
     * doAutoLogin and startSecurityWizard. doAutoLogin stores its id under "accountID", not
     * PARAMETER_ACCOUNT_ID, so its intent does not match this test and is started normally instead
     * of looping back into doAutoLogin.
     */
    @Override 
    public void startActivity(Intent intent)
    {
        String accountId = getAccountIDFromIntent(intent);
        
        // refresh and auto-login requests for this account are handled here instead of starting a new screen
        if ((accountId != null && accountId.equals(getAccountID())) || isEditIntent(intent))
        {
            // Refresh is checked first, so an intent carrying both "do_refresh" and
            // "do_auto_login" only refreshes.
            if (isRefreshIntent(intent))
            {
                doAddAccountSuccess();
                return;
            }
            
            if (isAutoLoginIntent(intent))
            {
                doAutoLogin();
                return;
            }            
        }
        
        super.startActivity(intent);
        
        
    }
    
    /**
     * Hands the current account id to AutoLoginActivity; any exception while starting it becomes a
     * toast plus a server log entry instead of a crash.
     */
    private void doAutoLogin()
    {
        try
        {
            Intent intent = new Intent(this, AutoLoginActivity.class);
            intent.putExtra("accountID", getAccountID());            
            startActivity(intent);
        }
        catch (Exception e)
        {
            String msg = "An error has occured; unable to login.";
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            ServerLogger.log(msg + ". " + e.getClass().getName() + ":" + e.getMessage());
        }    
    }
    
    /**
     * Sets the layout and custom title before calling super.doOnCreate, then decides between the
     * isHandR fixed form and a network lookup of the provider's labels.
     */
    @Override
    protected void doOnCreate(Bundle savedInstanceState)
    {
        ClientLog.d(LOG, "doOnCreate started");
        setContentView(R.layout.account_credentials_layout);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.overview_title);
        super.doOnCreate(savedInstanceState);
        
        TextView titleTv = (TextView) findViewById(R.id.titleText);
        titleTv.setText("Add Account");        
        // Hides the title-bar icons and shows the spinner; the spinner is hidden again by the
        // provider-info success or failure callback, or by populateViewsForHandR.
        findViewById(R.id.dashImage).setVisibility(View.GONE);
        findViewById(R.id.addAccountImg).setVisibility(View.GONE);
        findViewById(R.id.ImageView02).setVisibility(View.GONE);
        findViewById(R.id.pieImage).setVisibility(View.GONE);
        findViewById(R.id.pieSplitter).setVisibility(View.GONE);
        findViewById(R.id.ImageView01).setVisibility(View.GONE);
        findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
        
        // Throws UnsupportedOperationException when the intent has no extras at all, so the
        // activity cannot start without them.
        final int providerId = getProviderIDFromIntent();
        setProviderID(providerId);
        setAccountID(getAccountIDFromIntent());
        setCategory(getCategoryFromIntent());
        
        // isEditMode depends on the account id stored just above, so this check must come after
        // setAccountID.
        if (isEditMode())
        {            
           setTitle("Edit Account");
        }
        
        final AccountCredentialsActivity activity = this;
        // Runs when GetProviderInfoTask finishes: success stores the bean and builds the form, and
        // failure shows the description as a toast.
        ServiceCaller caller = new ServiceCaller()
        {            
            public void success(Object data)
            {
                ClientLog.d(LOG,"success recieved from provider info");
                findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                ProviderCredentialsBean bean = (ProviderCredentialsBean) data;                
                setProviderBean(bean);
                // A post-add action shows the error layout with a message, but populateViews still
                // builds the form below it.
                if (bean.isPostAddAction())
                {
                	setAdditionalConfigNeeded();
                }                
                try
                {
                    populateViews();
                }
                catch (Exception e)
                {
                    ClientLog.e(LOG,"Error!",e);
                }
            }
            
            public void failure(Object data, String description)
            {
                ClientLog.e(LOG,"Error! " + description);
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                findViewById(R.id.loadingProgress).setVisibility(View.GONE);                               
            }
        };
        
        ClientLog.d(LOG,"going to get provider info");
        // The isHandR flow makes no provider request. Its fixed bean has provider id 2457 (the
        // same id getHandRIntent puts in the intent) and only username and password labels, so
        // _field1 and _field2 stay null.
        if (isHandR())
        {
            ProviderCredentialsBean bean = new ProviderCredentialsBean(null, null, 2457, "Username", "Password", null, null, false);
            setProviderBean(bean);
        
            try
            {
                populateViewsForHandR();
            }
            catch (Exception e)
            {
                ClientLog.e(LOG,"Error!",e);
            }   
        }
        else
        {
            GetProviderInfoTask getProviderTaskInfo = new GetProviderInfoTask(getMyApplication(), caller, providerId);
            // For example, providerId 512 requests LoginManager.commonServer +
            // "/api/android/provider/512", sending this activity's user agent.
            getProviderTaskInfo.execute(LoginManager.commonServer + "/api/" + "android" + "/provider/" + providerId, getUserAgent(this));
        }
    }

    private boolean isHandR()
    {
        return getIntent().getBooleanExtra(IS_H_AND_R_INTENT, false);
    }

    private String getAccountIDFromIntent()
    {		
        Bundle bundle = getIntent().getExtras();
        String ret = bundle == null ? null : bundle.getString(PARAMETER_ACCOUNT_ID);
        
        ClientLog.d(LOG,"account id is: " + ret);
        return ret;
    }
    
    /**
     * Category is only passed to analytics and logs; intents built by
     * getCreationIntentForEdit(AbstractActivity, ...) and getHandRIntent carry none, so it is null
     * for them.
     */
    private void setCategory(String stringExtra)
    {
		_category = stringExtra;			
	}

    private String getCategory()
    {
		return _category;			
	}
    
    private String getCategoryFromIntent()
    {
    	String ret = getIntent().getStringExtra(PARAMETER_CATEGORY_STRING);
    	return ret;
    }
    
    /**
     * -1 is produced only when the intent has no extras bundle; Bundle.getInt returns 0 for a
     * missing key, so a bundle without the provider id yields 0 and does not throw.
     */
    private int getProviderIDFromIntent()
    {	
    	 Bundle bundle = getIntent().getExtras();
         int ret = bundle == null ? -1 : bundle.getInt(PARAMETER_PROVIDER_ID);
         
         if (ret == -1)
         {
        	 throw new UnsupportedOperationException("Activity called without provider id in the intent");
         }
         return ret;
    }    

    /**
     * Reuses the error layout that showFail also uses, so isError reports true afterwards.
     */
    private void setAdditionalConfigNeeded()
    {
    	LinearLayout failLayout = (LinearLayout) findViewById(R.id.errorLayout);
        failLayout.setVisibility(View.VISIBLE);
        
        TextView failTextView = (TextView) findViewById(R.id.errorMsg);
        failTextView.setText("The requested account needs special configuration currently not provided in mobile devices. Please log into www.billtracker.example from a desktop browser to add this account.");
    }

	/**
	 * Overloads Activity.setTitle(CharSequence); a String argument picks this version, which
	 * writes the custom title-bar text and leaves the window title alone.
	 */
	private void setTitle(String title)
	{
    	TextView titleTv = (TextView) findViewById(R.id.titleText);
        titleTv.setText(title);        	
	}
    
    /**
     * Builds the form from _bean: the provider name as the heading, username and password always
     * shown, and up to two extra fields shown only when the bean gives them a label.
     */
    private void populateViews()
    {    	
    	ClientLog.d(LOG,"populateViews started");
    	
    	findViewById(R.id.pleaseEnterLabel).setVisibility(View.VISIBLE);
    	TextView titleTv; 
    	titleTv = (TextView) findViewById(R.id.provderName);
    	ClientLog.d(LOG,"setting name " + _bean.getName());
		
		if (!isEditMode())
		{
			// Html.fromHtml decodes markup in the provider name (for example "A&amp;B" becomes
			// "A&B"); string concatenation then keeps only the plain text.
			titleTv.setText("Add " + Html.fromHtml(_bean.getName()));		        			
		}
    	else
		{
	        titleTv.setText("Edit " + Html.fromHtml(_bean.getName()));
		}
    	
    	ClientLog.d(LOG,"name setted");
    	    	
    	String providerType = getCategory();
    	
    	ClientLog.d(LOG,"provider type is: (" + providerType + ")");
    	 
		TextView lbl = (TextView) findViewById(R.id.credentials_username_lbl);
        lbl.setText(_bean.getUsernameLabel()); 
    	_userName = (EditText) findViewById(R.id.credentials_username);	
    	_userName.setVisibility(View.VISIBLE);
    	
    	lbl = (TextView) findViewById(R.id.credentials_password_lbl);
        lbl.setText(_bean.getPasswordLabel()); 	    	
    	_pass = (EditText) findViewById(R.id.credentials_password);
    	_pass.setVisibility(View.VISIBLE);
		    	
    	// A null or empty label leaves the field hidden and _field1 null.
    	if (_bean.getInput1Label() != null && !"".equals(_bean.getInput1Label()))
    	{    	    	
    		String field1Label = _bean.getInput1Label();
    		boolean isPassword = false;
    		
    		// a "***" marker in the label makes the field a password field
    		if (field1Label.indexOf("***") != -1)
    		{
    			// For example, a label "PIN***" is shown as "PIN" and the field masks its input.
    			field1Label = field1Label.replace("***", "");
    			isPassword = true;
    		}
    		    		
    		TextView field1LabelTv = (TextView) findViewById(R.id.fieldLabel1);
    		field1LabelTv.setVisibility(View.VISIBLE);
    		
    		field1LabelTv.setText(field1Label); 	    	    	
    	    _field1 = (EditText) findViewById(R.id.fieldValue1);
    	    _field1.setVisibility(View.VISIBLE);
    	    
    	    if (isPassword)
    	    {
    	    	_field1.setTransformationMethod(new PasswordTransformationMethod());
    	    }
    	}

    	// Same rules as field 1, including the "***" marker, applied to the second input label.
    	if (_bean.getInput2Label() != null && !"".equals(_bean.getInput2Label()))
    	{    	    	
    		String field2Label = _bean.getInput2Label();
    		boolean isPassword = false;
    		
    		if (field2Label.indexOf("***") != -1)
    		{
    			field2Label = field2Label.replace("***", "");
    			isPassword = true;
    		}
    		
    		TextView field2LabelTv = (TextView) findViewById(R.id.fieldLabel2);
    		field2LabelTv.setVisibility(View.VISIBLE);
    		
    		field2LabelTv.setText(field2Label); 	    	    	
    	    _field2 = (EditText) findViewById(R.id.fieldValue2);
    	    _field2.setVisibility(View.VISIBLE);
    	    
    	    if (isPassword)
    	    {
    	    	_field2.setTransformationMethod(new PasswordTransformationMethod());
    	    }
    	}  		    		
    		    		
		_doneBtn = (ImageView) findViewById(R.id.doneBtn);
		_doneBtn.setVisibility(View.VISIBLE);
		_doneBtn.setOnClickListener(this);
    	
    	// The delete listener is attached in both modes, but the button becomes visible only in
    	// edit mode, or later when doAddAccountSuccess shows a failed refresh.
    	_deleteBtn = (ImageView) findViewById(R.id.deleteBtn);
    	_deleteBtn.setOnClickListener(this);
    	if (isEditMode())
    	{
    	    _deleteBtn= (ImageView) findViewById(R.id.deleteBtn);
        	_deleteBtn.setVisibility(View.VISIBLE);
    	}
    	else
    	{    		
    		// Enter-to-submit on the password field is enabled only when adding an account.
    		_pass.setOnKeyListener(this);
    	}
    }
              
    /**
     * Same wiring as populateViews, but with a fixed prompt, a background image on the name view
     * and no extra fields; it also hides the spinner itself because no provider request ran.
     */
    private void populateViewsForHandR()
    {    	
    	findViewById(R.id.loadingProgress).setVisibility(View.GONE);
    	ClientLog.d(LOG,"populateViewsForHandR started");
    	
    	findViewById(R.id.pleaseEnterLabel).setVisibility(View.VISIBLE);
    	TextView titleTv; 
    	titleTv = (TextView) findViewById(R.id.pleaseEnterLabel);
    	findViewById(R.id.hAndrMsg).setVisibility(View.VISIBLE);
    	
    	titleTv.setText("Please enter your account info to track the status of your H&R Block Tax Return");
    	titleTv = (TextView) findViewById(R.id.provderName);
    	ClientLog.d(LOG,"setting name " + _bean.getName());
    	
    	titleTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.h_and_r_add_account));
    	
    	TextView lbl = (TextView) findViewById(R.id.credentials_username_lbl);
        lbl.setText(_bean.getUsernameLabel());
    	_userName = (EditText) findViewById(R.id.credentials_username);	
    	_userName.setVisibility(View.VISIBLE);
    	
    	lbl = (TextView) findViewById(R.id.credentials_password_lbl);
        lbl.setText(_bean.getPasswordLabel()); 	    	
    	_pass = (EditText) findViewById(R.id.credentials_password);
    	_pass.setVisibility(View.VISIBLE);                
		
		_doneBtn = (ImageView) findViewById(R.id.doneBtn);
		_doneBtn.setVisibility(View.VISIBLE);
		_doneBtn.setOnClickListener(this);
    	
    	_deleteBtn = (ImageView) findViewById(R.id.deleteBtn);
    	_deleteBtn.setOnClickListener(this);
    	if (isEditMode())
    	{
    	    _deleteBtn= (ImageView) findViewById(R.id.deleteBtn);
        	_deleteBtn.setVisibility(View.VISIBLE);
    	}
    	else
    	{    		
    		_pass.setOnKeyListener(this);
    	}
    }
    
    /**
     * Add-mode intent: it carries no account id, so isEditMode is false in the started activity.
     */
    public static Intent getCreationIntent(Context activity, int providerId, String providerName, String category)
    {
    	Intent ret = new Intent( activity, AccountCredentialsActivity.class);
    	ret.putExtra(PARAMETER_PROVIDER_ID, providerId);
    	ret.putExtra(PARAMETER_PROVIDER_NAME, providerName);
    	ret.putExtra(PARAMETER_CATEGORY_STRING, category);
    	return ret;
    }

    /**
     * Edit-mode intent: the account id makes isEditMode true.
     */
    public static Intent getCreationIntentForEdit(Context activity, int providerId, String providerName, String accountId, String category)
    {
    	Intent ret = new Intent( activity, AccountCredentialsActivity.class);
    	ret.putExtra(PARAMETER_PROVIDER_ID, providerId);
    	ret.putExtra(PARAMETER_PROVIDER_NAME, providerName);
    	ret.putExtra(PARAMETER_ACCOUNT_ID, accountId);
    	ret.putExtra(PARAMETER_CATEGORY_STRING, category);
    	return ret;
    }
    
    /**
     * providerID must be a decimal integer string; Integer.parseInt throws NumberFormatException
     * otherwise. No category is stored.
     */
    public static Intent getCreationIntentForEdit(AbstractActivity activity, String accountID, String providerID)
    {
    	Intent ret = new Intent( activity, AccountCredentialsActivity.class);
    	ret.putExtra(PARAMETER_ACCOUNT_ID, accountID);
    	ret.putExtra(PARAMETER_PROVIDER_ID, Integer.parseInt(providerID));
    	return ret;
    }
    
    public static boolean isIntentRequiresRefresh(Intent intent)
    {
    	Bundle extras = intent.getExtras();
    	return extras == null ? false : extras.getBoolean(PARAMETER_IS_NEED_REFRESH, false);
    }
    
    private void setProviderBean(ProviderCredentialsBean bean)
    {
    	_bean = bean;    	
    }
        
    /**
     * Reacts only on ACTION_UP of Enter, so one press submits once instead of on both key down and
     * key up; the event is consumed only in that case.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {	
		boolean ret = false;			
		
		if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER)&&(event.getAction() == KeyEvent.ACTION_UP))
		{
			ClientLog.e(LOG,"enter pressed");
			doSubmit();
			ViewUtil.hideKeyboard(this, v);
			ret = true;
		}
						
		return ret;
    }
    
	/**
	 * Only the done and delete buttons register this listener, so any view other than _deleteBtn
	 * is treated as Done.
	 */
	public void onClick(View view)
	{
		ClientLog.d(LOG,"onClick started");
    	// Hides the isHandR message on any click.
    	findViewById(R.id.hAndrMsg).setVisibility(View.GONE);
		if (view == _deleteBtn)
		{	
			reportEventGoogle(getScreenId() + getSubScreenId(), "Delete", _bean.getName(), 0);
			// Analytics parameters carry only the category, which may be null.
			Map<String, String> map = new HashMap<String,String>(1);
			map.put("category", getCategory());
			reportEventFlurry("Account Delete", map);
			// Deletion asks for confirmation first; the dialog cannot be dismissed with back, so
			// only Continue or Cancel closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage("Are you sure you want to delete this account?")
	        	   .setCancelable(false)	        	
	               .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id)
	                   {	                       
	            		    showWaitDialog("Deleting...");	            		    
	            		    doDelete();
	                   }
	               })
	               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id)
	                   {
	                	    if (dialog!=null)
	                	    {
	                		   dialog.cancel();
	                	    }	                     
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();	
		}
		else
		{
			reportEventGoogle(getScreenId() + getSubScreenId(), "Done", _bean.getName(), 0);
			doSubmit();	
		}
	}

	/**
	 * Calls the delete API for the current account id; on success it toasts, sets
	 * RESULT_CLOSE_ALL_ACTIVITIES, finishes and then runs doDeleteAccountSuccess, and on failure
	 * it toasts the description and hides the wait dialog.
	 */
	private void doDelete()
	{
		showWaitDialog("Deleting...");
		ServiceCaller caller = new ServiceCaller()
        {      		
    		public void success(Object data) 
    		{
    			hideWaitDialog();
    			Toast.makeText(AccountCredentialsActivity.this, "Account was successfully deleted", Toast.LENGTH_LONG).show(); 
    			AccountCredentialsActivity.this.setResult(RESULT_CLOSE_ALL_ACTIVITIES);
    			AccountCredentialsActivity.this.finish();
    			// finish only schedules the close, so this still runs after it.
    			doDeleteAccountSuccess();
    		}

    		public void failure(Object data, String description)
    		{
    			Toast.makeText(AccountCredentialsActivity.this, "Account was not deleted: " + description, Toast.LENGTH_LONG).show();
    			hideWaitDialog();
    		}
        };
        
		getAPIManagerInstance().deleteAccount(this, getHandler(), getAccountID(), caller);	
	}

    /**
     * Calls update on the all-data URI with no values; what that does is up to the provider
     * registered for PIASettingsManager.XML_URIs.ALL_DATA_URI.
     */
    protected void doDeleteAccountSuccess()
    {
		getContentResolver().update(PIASettingsManager.XML_URIs.ALL_DATA_URI, null, null, null);
    }

	/**
	 * Validates first and toasts the first error found; only valid input shows the progress dialog
	 * and sends an add or edit request.
	 */
	private void doSubmit()
	{
		ClientLog.d(LOG,"doSubmit started");
		String err = validateInput();
		if (err!= null)
		{						
			Toast.makeText(this, err, Toast.LENGTH_LONG).show();
		}
		else
		{	
			if (isEditMode())
			{
				showAddAccountDialog("Editing your account");
			}
			else
			{
				showAddAccountDialog("Adding your account");
			}
			
			ViewUtil.hideKeyboard(this, _pass);
			
			String username;
			String password;
			String field1Value;
			String field2Value;
			// Always sent as an empty string.
			String securityQuestion = ""; 
			
			username = _userName.getText().toString();
			password = _pass.getText().toString();
			// Fields that are not shown are sent as empty strings.
			field1Value = _field1 == null ? "" : _field1.getText().toString();
			field2Value = _field2 == null ? "" : _field2.getText().toString();
			
			Map<String, String> map = new HashMap<String,String>(1);
   		 map.put("category", getCategory());
			// The request runs asynchronously, so the analytics event is sent right after it
			// starts, before any result is known.
			if (isEditMode())
			{				
				 doEditAccount(getAccountID(), username, password, field1Value, field2Value, securityQuestion, this);
				 reportEventFlurry("EditAccount", map);
			}
			else
			{
				 doAddAccount(username, password, field1Value, field2Value, securityQuestion, this);
				 reportEventFlurry("AddAccount", map);
			}
		}		
	}
	
    /**
     * Creates a new progress dialog on each call and starts its 5-second progress ticker.
     */
    private void showAddAccountDialog(String dialogTitle)
	{
    	// The runnable re-posts itself every 5000 ms, so progress first advances 5 s after show
    	// and then every 5 s. It drives only the dialog made here, and stops once that dialog is
    	// closed.
    	final Handler handler = new Handler();
		final AddAccountDialog dialog = new AddAccountDialog(AccountCredentialsActivity.this);
		// advances the progress dialog every 5 seconds
		final Runnable runner = new Runnable()
		{				
			public void run()
			{
				if (dialog.isShowing())
				{
					 dialog.advanceProgress();
					 handler.postDelayed(this, 5000L);
				}
			}
		};
		
		// Replaces any earlier dialog reference, so hideWaitDialog and the refresh callbacks act
		// only on the newest dialog.
		_addAccountDialog = dialog;
		_addAccountDialog.setDialogTitle(dialogTitle);
		_addAccountDialog.show();
		
		handler.postDelayed(runner, 5000L);
	}

	/**
	 * Cancels the add/edit progress dialog as well as the base wait dialog; the failure paths and
	 * doDelete rely on this to clear both.
	 */
	@Override
	public void hideWaitDialog()
	{
		if (_addAccountDialog != null)
		{
			_addAccountDialog.cancel();
		}
		
		super.hideWaitDialog();
	}
	
	/**
	 * Sends the edited credentials for accountID; success goes straight to the refresh in
	 * doAddAccountSuccess, and failure hides the dialogs and toasts the description.
	 */
	private void doEditAccount(String accountID, String username, String password, String field1Value, String field2Value,
            String securityQuestion, final AbstractActivity activity)
    {
        // The username counts as required only when it is non-empty.
        boolean isUsernameRequired = !"".equals(username);
        
        ServiceCaller serviceCaller = new ServiceCaller()
        {           
            public void success(Object data)
            {
                ClientLog.d(LOG,"recieved success from editAccount");
                doAddAccountSuccess();
            }

            public void failure(Object data, String description)
            {
                hideWaitDialog();
                Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
                ClientLog.e(LOG,"Error! " + description);
                               
            }
        };
                     
    	getAPIManagerInstance().editAccount(this, getHandler(), accountID, isUsernameRequired, getProviderID(),
    			username, password, field1Value, field2Value,
                securityQuestion, serviceCaller);
    }

    /**
     * Adds the account; on success the response XML's "account-id" becomes _accountID, which
     * switches the screen into edit mode before the refresh starts.
     */
    private void doAddAccount(String username, String password, String field1Value, String field2Value,
            String securityQuestion, final AbstractActivity activity)
    {
        ClientLog.d(LOG,"doAddAccount started");
        ServiceCaller serviceCaller = new ServiceCaller()
        {           
            public void success(Object data)
            {
                ClientLog.d(LOG,"recieved success from runAddAccount");
                String xml = (String) data;            
                // For example, a response containing <account-id>123</account-id> makes
                // getAccountID return "123", so a later submit from this screen calls
                // doEditAccount.
                String accountId = PlainXmlParser.getElementValue(xml, "account-id");
                setAccountID(accountId);
                
                doAddAccountSuccess();
            }

            public void failure(Object data, String description)
            {
                hideWaitDialog();
                Toast.makeText(activity, description, Toast.LENGTH_LONG).show();
            }
        };
        
        runAddAccount(username, password, field1Value, field2Value, securityQuestion, serviceCaller);
    }

    /**
     * Request codes for the sub-screens started from doAddAccountSuccess; doOnActivityResult
     * matches on them.
     */
    private static final int SUB_ACTIVITY_SECURITY_QUESTIONS = 1;
    private static final int SUB_ACTIVITY_CLASSIFICATION = 2;
	
    /**
     * RESULT_OK from either sub-screen clears the cached HTML content and refreshes again; any
     * other result for these codes is ignored, and all other request codes go to super.
     */
    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data)
    {	
        ClientLog.d(LOG,"doOnActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        
        if (requestCode == SUB_ACTIVITY_SECURITY_QUESTIONS || requestCode == SUB_ACTIVITY_CLASSIFICATION)
        {
        	if (resultCode == Activity.RESULT_OK)
            {
                showWaitDialog("Processing your data...");
                getContentResolver().delete(HTMLsProvider.CONTENT_HTML, null, null);
                doAddAccountSuccess();
            }
        }  
        else
        {
        	super.doOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isScreenSupportPromotions()
    {
        return false;
    }
    
    /**
     * Records "has_sq" as "true" so that isRegistComplete passes on later adds, then opens the
     * details screen with no refresh XML.
     */
    @Override
    protected void doWizardComplete(int resultCode)
    {
        SettingsManager.setString(this, "has_sq", "true");
        startDetailsActivity(null, getAccountID());
    }
    
    /**
     * True only for "Accounts Classification" or "Security Question"; null and any other type give
     * false.
     */
    private boolean hasExtendedQuestions(String questionsType)
    {
        if (questionsType == null)
        {
            return false;
        }
        
        return "Accounts Classification".equals(questionsType) ? true : "Security Question".equals(questionsType);
    }

    /**
     * Switches the intent's mode to Edit and shows the description in the error layout, so isError
     * then reports true; any exception here is only logged.
     */
    private void showFail(String errorCode, String description)
    {
        try
        {
            ClientLog.d(LOG,"showFail started with " + description);
            
            getIntent().putExtra(PAGE_MODE, AcccountCredentialsMode.Edit.ToString());
            LinearLayout failLayout = (LinearLayout) findViewById(R.id.errorLayout);
            failLayout.setVisibility(View.VISIBLE);
            
            TextView failTextView = (TextView) findViewById(R.id.errorMsg);
            failTextView.setText(description);
        }
        catch (Exception e)
        {
            ClientLog.e(LOG,"Error! ", e);
        }
    }    
    
    /**
     * ToString returns the constant's name, for example "Edit" for Edit.
     */
    public enum AcccountCredentialsMode 
    {
        Add,
        Edit;

        public String ToString() 
        {
            return this.toString(); 
        }
    }    
    /**
     * Refreshes the current account and routes on the XML the refresh returns. A null error code
     * or "harvesting-additional-data-required" leads to follow-up questions or the next screen,
     * and any other code shows the failure and the delete button. Errors thrown while starting the
     * refresh are only logged.
     */
    private void doAddAccountSuccess()
    {
        ClientLog.d(LOG,"doAddAccountSuccess success");
        final AccountCredentialsActivity activity = this;
        ServiceCallerWithAccountID serviceCaller = new ServiceCallerWithAccountID()
        {            
            public void success(Object data)
            {
            	// Both callbacks call methods on _addAccountDialog, so a progress dialog must have
            	// been shown before the refresh ends.
            	_addAccountDialog.finalizeDialog();
                hideWaitDialog();
                String xml = (String) data;     
                ClientLog.d(LOG,"IsRunningWait is over with data=" + xml);
                
                
                String errorCode = PlainXmlParser.getElementValue(xml, "status-error-code");
                
                // Treats "additional data required" like success, because that case is handled by
                // the questions branch below.
                if (errorCode == null || "harvesting-additional-data-required".equals(errorCode))
                {
                    ClientLog.d(LOG,"no error OR additional data required");
                    String questionsType = PlainXmlParser.getElementValue(xml, "questions-type");
                    ClientLog.d(LOG,"questionsType=" + questionsType);
                    // A security-question or classification step comes first; its result returns
                    // through doOnActivityResult, which refreshes again.
                    if (hasExtendedQuestions(questionsType))
                    {
                        Intent intent;
                        if ("Security Question".equals(questionsType))
                        {
                            intent = PIASecurityQuestionsActivity.getCreationIntent(activity, getAccountIDFromCaller(), xml);
                            startActivityForResult(intent, SUB_ACTIVITY_SECURITY_QUESTIONS);
                        }
                        else if ("Accounts Classification".equals(questionsType))
                        {
                            intent = ClassificationActivity.getCreationIntent(activity, getAccountIDFromCaller(), xml);
                            startActivityForResult(intent, SUB_ACTIVITY_CLASSIFICATION);
                        }
                    }
                    else
                    {
                        if (isHandR())
                        {
                        	reportPageonce("HRB_Account_creation_success", getMyApplication().getReportProperties());
                        }
                        
                        // Opens the details screen only when "has_sq" is already "true"; otherwise
                        // the security wizard runs first.
                        boolean isRegistCompleted = isRegistComplete();
                        
                        if(isRegistCompleted)
                        {
                            startDetailsActivity(xml, getAccountIDFromCaller());
                        }
                        else
                        {
                            startSecurityWizard();                                   
                        }                        
                    }
                }
                else
                {
                    // Shows the server's status description and reveals the delete button.
                    String description = PlainXmlParser.getElementValue(xml, "status-description");                    
                    
                    if (isHandR())
                    {
                    	reportPageonce("HRB_Account_creation_failed", getMyApplication().getReportProperties());
                    }
                    
                    showFail(errorCode, description);
                    _deleteBtn.setVisibility(View.VISIBLE);
                }      
            }
            
            public void failure(Object data, String description)
            {
            	_addAccountDialog.finalizeDialog();
                hideWaitDialog();
                ClientLog.e(LOG,"Error " + description);
            }

            // Reads _accountID when called, not when the caller was made, so it sees the id stored
            // by doAddAccount.
            public String getAccountIDFromCaller()
            {
            	ClientLog.d(LOG,"getAccountID=" + getAccountID());
                return getAccountID();
            }
        };
        
        ClientLog.d(LOG,"add account success started. going to refresh");
        RefreshManager refreshMgr = getMyApplication().getRefreshManagerInstance();          
        
        try
        {
            refreshMgr.refresh(getAccountID(), getHandler(), serviceCaller);        
        }
        catch (Exception e)
        {
            ClientLog.e(LOG,"Error!",e);
        }
    }

    /**
     * Starts step 0 of the security wizard tagged "AfterAddAccount"; the intent goes through the
     * startActivity override above.
     */
    protected void startSecurityWizard()
    {
        Intent intent = SecurityWizardStep0Activity.getCreationIntent(this, "AfterAddAccount");
        startActivity(intent);              
    }

    /**
     * Only the exact string "true" counts; a missing setting means registration is not complete.
     */
    protected boolean isRegistComplete()
    {
        String hasSQStr = SettingsManager.getString(this, "has_sq");
        boolean hasSQ =  hasSQStr != null ? hasSQStr.equals("true") : false;        
        return hasSQ; 
    }
	
    /**
     * Hands the refresh XML and an "after_refresh" flag to the details screen, then closes this
     * screen with RESULT_CLOSE_ALL_ACTIVITIES.
     */
    protected void  startDetailsActivity(String xml, String accountId)
	{
        Intent intent = PIAAccountDetailsActivity.getCreationIntent(this, accountId, 3, this.isHandR() ? "hrblock" : null);
        intent.putExtra("after_refresh_data", xml);
        intent.putExtra("after_refresh", "true");
        startActivity(intent);
        ClientLog.e(LOG, "finishing the credentials activity after sending for details");
        this.setResult(RESULT_CLOSE_ALL_ACTIVITIES);
        this.finish();
	}
    
    /**
     * Sends the add request together with a refresh for the current provider id; the result goes
     * to serviceCaller.
     */
    protected void runAddAccount(String username, String password, String field1Value, String field2Value,
    		String securityQuestion, ServiceCaller serviceCaller)
    {
        ClientLog.d(LOG,"runAddAccount started");
        getAPIManagerInstance().addAccountAndRefresh(this, getHandler(), getProviderID(), username, password, field1Value, field2Value,
                securityQuestion, serviceCaller);         
    }
    
	/**
	 * Checks the username, then the password, then each extra field that is shown, each against a
	 * limit of 50, and returns the first error message or null.
	 */
	private String validateInput()
	{	
		String err;
		
		ClientLog.d(LOG,"validateInput() started");
			String username = _userName.getText().toString();
			err = InputValidator.validateMinMaxLength(username, 50, _bean.getUsernameLabel());
			
			if (err != null)
			{
				ClientLog.e(LOG,"username invalid in not edit mode");
			}
			
			else
			{
        	
				String password = _pass.getText().toString();
				err = InputValidator.validateMinMaxLength(password, 50, _bean.getPasswordLabel());
			
				if (err != null)
				{
					ClientLog.e(LOG,"password invalid in not edit mode");
				}			
       
				else 
				{			
					if (_field1 != null)
					{
						String field1Value = _field1.getText().toString();
						err = InputValidator.validateInputText(field1Value, _bean.getInput1Label(), 50);
						
						if (err != null)
						{
							ClientLog.e(LOG,"input1 invalid in not edit mode");
							return err;
						}			
					}
					
					if (_field2 != null)
					{
						String field2Value = _field2.getText().toString();
						err = InputValidator.validateInputText(field2Value, _bean.getInput2Label(), 50);
						
						if (err != null)
						{
							ClientLog.e(LOG,"input2 invalid in not edit mode");
							return err;
						}			
					}					
			        // err is already null at this point; this makes the success result explicit.
			        err = null;					
				}
			}			

		return err;
	}

	/**
	 * Edit mode follows the account id alone, so it turns on after a successful add as well as
	 * when an id comes in the intent.
	 */
	private boolean isEditMode()
    {
		return getAccountID() != null;
	}

    private int getProviderID()
    {
    	return _providerID;    	
    }

    private void setProviderID(int providerID)
    {
    	_providerID = providerID;    	
    }
    private String getAccountID()
    {
    	return _accountID;    	
    }

    private void setAccountID(String accountID)
    {
    	_accountID = accountID;    	
    }

	/**
	 * Returns null rather than an empty list.
	 */
	@Override
	protected List<ContentObserver> getContentObservers()
	{
		return null;
	}
	
	/**
	 * Starts the isHandR flow with provider id 2457; passing an accountId opens it in edit mode.
	 */
	public static Intent getHandRIntent(Context parent, String accountId)
	{
		Intent i = new Intent(parent, AccountCredentialsActivity.class);
		i.putExtra(IS_H_AND_R_INTENT, true);
		i.putExtra(PARAMETER_PROVIDER_ID, 2457);
		if (accountId != null)
		{
			i.putExtra(PARAMETER_ACCOUNT_ID, accountId);
		}
		
		return i;					
	}
		
	@Override
	public String getScreenId()
	{
		return "/AddAccount/Login";
	}

	/**
	 * For example, in edit mode getScreenId() + getSubScreenId() gives
	 * "/AddAccount/Login/EditAccount"; a visible error layout gives "/RepairAccount" and otherwise
	 * "/AddAccount". Any exception yields null.
	 */
	private String getSubScreenId()
	{
	    String ret = null;
	    
	    try
        {
            ret = isEditMode() ? "/EditAccount" : isError() ? "/RepairAccount" : "/AddAccount";
        }
        catch (Exception e)
        {
            ret = null;
        }
		
		return ret;		
	}

    /**
     * Throws NullPointerException if the error layout is missing; getSubScreenId catches it.
     */
    private boolean isError()
    {
        return findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE;
    }
	
}

/*
 * Shows the details of one manual bill in one of two modes, chosen by whether the intent carries a
 * serialized payment bean. In payment mode the screen is filled straight from that bean, the
 * mark-as-paid button is hidden and the superclass menu setup is skipped. Otherwise the account ID
 * extra is turned into a content URI for the bill-details URL, and a ContentObserver on that URI
 * re-runs showBillDetails on each change. That method loads and parses the data through
 * DBFetchTask, keeps the result in _bean and renders it with populateBean. The observer registered
 * in doOnCreate is unregistered in onDestroy.
 */
package com.elrezo.pia.data.accounts.manual;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elrezo.android.ClientLog;
import com.elrezo.android.PageOnceApplication;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.ViewUtil;
import com.elrezo.android.data.HTMLsProvider;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.pia.PIAApplication;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.DBFetchTask;
import com.elrezo.r.R;

/**
 * @description: this class manages the screen that presents the manual bill details to the user</br>
 * 
 */
public class PIAManualBillDetailsActivity extends PIAAbstractActivity {

	private static final String LOG_TAG = "PIAManualBillDetailsActivity";
	private static final String ACCOUNT_ID_EXTRA = "accountID";
	/**
	 * Item ID for Edit, matched in onOptionsItemSelected; it must stay different from the literal
	 * 3 used for Delete.
	 */
	private static final int MENU_ITEM_EDIT = 1982;
	/**
	 * Set only by the showBillDetails success callback, so it is null until loading finishes and
	 * stays null in payment mode; doEdit passes it on as it is.
	 */
	private ManualBillBean _bean;
	/**
	 * Non-null only in account mode, which is why onDestroy checks it before unregistering.
	 */
	private ContentObserver _observer;
	/**
	 * Extra key for the ManualBillPaymentBean; its presence is what selects payment mode
	 * throughout the class.
	 */
	private static final String BILL_FROM_PAYMENT = "beanBill";
	/**
	 * doOnActivityResult treats this code as a plain return from editing, while any other request
	 * code closes all activities.
	 */
	private static final int EDIT_REQUEST_CODE = 1917;
	

	
	/**
	 * @description: creates a new screen
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		
		ClientLog.d(LOG_TAG,"doOnCreate started");
		setContentView(R.layout.manual_bill_details_layout);
		
		// The spinner stays visible until a populate method swaps it for the details layout; a
		// failed or empty load leaves it showing.
		findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
		findViewById(R.id.detailsLayout).setVisibility(View.GONE);

		// The custom title layout is installed before the superclass setup runs, and titleText is
		// looked up only afterwards because it lives in that title layout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.overview_title);
		super.doOnCreate(savedInstanceState);
		
		TextView titleTv= (TextView)findViewById(R.id.titleText);
		titleTv.setText("Bill Details");
		
		
		// The observer is only needed when the data comes from the provider, not when it comes
		// from a payment bean.
		if(getPaymentBean()==null){
			_observer = new ContentObserver(getHandler()) {
				@Override
				public void onChange(boolean selfChange) {
					ClientLog.d(LOG_TAG,"onChange started");
					showBillDetails();
				}
			};
			// This is the same URI that showBillDetails fetches, so the observer fires when that
			// cached entry changes; with notifyForDescendants false, only this exact URI triggers
			// it.
			Uri uri = getUri(getAccountID(),getMyApplication());
			ClientLog.d(LOG_TAG,"listening to uri="+uri);
			
			getContentResolver().registerContentObserver(uri, false, _observer);
		}

		
		
		//building the view:
		findViewById(R.id.lastPaymentLayout).setVisibility(View.GONE);
		// Hidden by default; populateBean shows it again only when a last payment amount exists.
		findViewById(R.id.lastPaymentSplitter).setVisibility(View.GONE);
		//for now no notes will appear
		findViewById(R.id.notesValue).setVisibility(View.GONE);
		findViewById(R.id.notesLabel).setVisibility(View.GONE);

		//now set listener on the mark as paid button:
		findViewById(R.id.markAsPaidBtn).setOnClickListener(new View.OnClickListener() {
			//handling all the logic when user clicks the 'mark as paid' button
			@Override
			public void onClick(View v) {
				proceedOnClick();
			}
		});
		
		// Payment mode renders synchronously, while account mode starts an asynchronous load.
		if(getPaymentBean()==null){
			showBillDetails();
		}else{
			populateBeanFromPayment(getPaymentBean());
		}
		
	}


	@Override
	protected void onDestroy() {
		if(_observer!=null){
			getContentResolver().unregisterContentObserver(_observer);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {


		// In payment mode it returns true without calling the superclass, so the superclass menu
		// setup is skipped.
		if(getPaymentBean()!=null){
			return true;
		}else{

			return super.onCreateOptionsMenu(menu);
		}
	}
	
	protected void proceedOnClick(){
		ClientLog.d(LOG_TAG, "mark as paid clicked");
		// In payment mode this is unreachable, because populateBeanFromPayment hides the button.
		Intent intent = PIAManualBillConfirmPayment.getCreationIntent(this,getAccountID());
		startActivity(intent);
	}
	
	/**
	 * Fills the screen from a just-made payment and hides the mark-as-paid button. Amounts are
	 * shown with the currency prepended and no formatting.
	 */
	private void populateBeanFromPayment(ManualBillPaymentBean paymentBean){
		
		
	
		ClientLog.d(LOG_TAG,"populateBeanFromPayment");
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);
		findViewById(R.id.detailsLayout).setVisibility(View.VISIBLE);
		
		
		findViewById(R.id.markAsPaidBtn).setVisibility(View.GONE);
		
		TextView billName = (TextView)findViewById(R.id.billName);
		billName.setText(paymentBean.getName());
		
		TextView billCategory = (TextView)findViewById(R.id.billCategory);
		
			// The category is compared case-insensitively: "Household" or "communication" display
			// as "Bills & Utilities", null or empty displays as "N/A", and anything else is shown
			// as is.
			if(paymentBean.getCategory()==null || paymentBean.getCategory().equals("")){
				billCategory.setText("N/A");
			}else if((paymentBean.getCategory().toLowerCase()).equals("household") 
					||(paymentBean.getCategory().toLowerCase()).equals("COMMUNICATION".toLowerCase())){
				
				
				
				billCategory.setText("Bills & Utilities");
			}else{
				billCategory.setText(paymentBean.getCategory());
			}
		
		
		
		//change the background of the summary:
		findViewById(R.id.summaryLayout).setBackgroundColor(Color.parseColor(getColorCode(paymentBean.getCategory())));
		
		
		//change the amount due text:
		TextView amountDue = (TextView)findViewById(R.id.amountDue);
		amountDue.setText(paymentBean.getCurrency()+paymentBean.getAmountDue());
		
		//remove the layout of last payment
		findViewById(R.id.lastPaymentLayout).setVisibility(View.GONE);
		
		//change what is written in the payment field on screen
		TextView paymentDueLabel = (TextView)findViewById(R.id.paymentsDue);
		 paymentDueLabel.setTextColor(Color.BLACK);
		// The label that reads as payments due in account mode is turned into a black "Amount
		// Paid" caption in this mode.
		paymentDueLabel.setText("Amount Paid");
		
		TextView amountDuePayments = (TextView)findViewById(R.id.amountDuePayments);
		amountDuePayments.setText(paymentBean.getCurrency()+paymentBean.getAmountToPay());
		amountDuePayments.setTextColor(Color.parseColor(getColorCode(paymentBean.getCategory())));
		
		
		TextView repeatLabel = (TextView)findViewById(R.id.repeatLabel);
		if(paymentBean.getRepeatType().equals("NONE")){
			//remove the repeat lable
			repeatLabel.setVisibility(View.GONE);
		}else{
			//handle the repeat lable
			try{
				// Example: type "month" and interval "2" give "This bill is due once every 2
				// Months". A non-numeric interval is caught, and the label keeps its layout text.
				repeatLabel.setText("This bill is due once every "+paymentBean.getRepeatInterval()+" "+getRepeatUnit(paymentBean.getRepeatType(),Integer.valueOf(Integer.parseInt(paymentBean.getRepeatInterval()))));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		
		
		// Notes are hidden when they are null, empty or the text "optional" in any case.
		if(paymentBean.getNotes()==null || paymentBean.getNotes().equals("") || paymentBean.getNotes().toLowerCase().equals("optional")){
			//remove the label and the value
			findViewById(R.id.notesValue).setVisibility(View.GONE);
			findViewById(R.id.notesLabel).setVisibility(View.GONE);
		}else{
			findViewById(R.id.notesValue).setVisibility(View.VISIBLE);
			findViewById(R.id.notesLabel).setVisibility(View.VISIBLE);
			//set text in the value field
			TextView notesValue = (TextView)findViewById(R.id.notesValue);
			notesValue.setText(paymentBean.getNotes());
		}
		
	}

	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	
	

    
    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result except the edit request sets RESULT_CLOSE_ALL_ACTIVITIES and closes all
    	// activities. Returning from edit leaves this screen open.
    	if (requestCode != EDIT_REQUEST_CODE) {
			setResult(RESULT_CLOSE_ALL_ACTIVITIES);
			doOnCloseAllActivities();
		}
    }


		@Override
		public void createAdditionalMenuItems(Menu menu) {
			menu.add(0, MENU_ITEM_EDIT, 0, "Edit").setIcon(R.drawable.edit);
			// The Delete item uses ID 3, which the switch below matches.
			menu.add(0, 3, 0,  "Delete").setIcon(R.drawable.delete);
		}
	
		
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {

			
			// Captured so the dialog and service callbacks can reference the activity.
			final PIAManualBillDetailsActivity activity = this;
	        switch (item.getItemId()) {
	        
	            case 3:
	            	// The analytics label comes from the payment bean, or else from the loaded
	            	// bean; if neither exists, no event is reported.
	            	if ( getPaymentBean() != null ) {
	                	reportEventGoogle(getScreenId(), "Menu_Delete", getPaymentBean().getName(), 0);
	                } else {
	                	if ( _bean != null ) {
	                		reportEventGoogle(getScreenId(), "Menu_Delete", _bean.getName(), 0);
	                	}
	                }
	            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            	// The dialog is not cancelable, so the user has to choose Continue or Cancel.
	            	builder.setMessage("Are you sure you want to delete this bill?")
	            		   .setCancelable(false)
	            		   .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The wait dialog is hidden in both the success and the failure
								// callback.
								showWaitDialog("Deleting...");
				            	
				            	ServiceCaller serviceCaller = new ServiceCaller() {

				        			@Override
				        			public void success(Object data) {
				        				
				        				hideWaitDialog();
				        				Toast.makeText(activity, "Bill was successfully deleted", Toast.LENGTH_LONG).show();
				        				// On success the application is told about the deletion
				        				// before this activity and those above it close.
				        				getMyApplication().onDeleteAccount(activity, getAccountID());
				        				setResult(RESULT_CLOSE_ALL_ACTIVITIES);
				        				doOnCloseAllActivities();			        				
				        			}

				        			@Override
				        			public void failure(Object data,String error) {
				        				Toast.makeText(activity, "Bill was not deleted: "+error, Toast.LENGTH_LONG).show();
				        				hideWaitDialog();
				        			}
				        		};

								// The delete request runs through the API manager, and its
								// callbacks are delivered via this activity's handler.
								activity.getAPIManagerInstance().deleteAccount(activity, getHandler(), getAccountID() , serviceCaller);
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(dialog!=null){
									dialog.cancel();
								}
							}
						});
						
						AlertDialog alert = builder.create();
						alert.show();
						
	    	            return true;
	    	            
	            case MENU_ITEM_EDIT:
	            	if ( getPaymentBean() != null ) {
	                	reportEventGoogle(getScreenId(), "Menu_Edit", getPaymentBean().getName(), 0);
	                } else {
	                	if ( _bean != null ) {
	                		reportEventGoogle(getScreenId(), "Menu_Edit", _bean.getName(), 0);
	                	}
	                }
	            	doEdit();
	            	return true;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
		}
	 
		
		/**
		 * Starts the edit screen with the loaded bean in "edit" mode; the bean is null if loading
		 * has not finished.
		 */
		private void doEdit(){
			Intent intent = PIAAddManualBillActivity.getCreationIntent(this,_bean,"edit");
			startActivityForResult(intent, EDIT_REQUEST_CODE);
		}

		

		
		
	/**
	 * Fetches the bill from the URI with a ManualBillSaxHandler parser. A null result or a result
	 * of any other type is only logged, and the spinner stays. Exceptions from populateBean are
	 * logged together with every bean field.
	 */
	private void showBillDetails(){
		
		
		ClientLog.d(LOG_TAG,"showBillDetails started");
		ServiceCaller caller = new ServiceCaller() {
			@Override
			public void success(Object data) {
				if(data==null){
					ClientLog.d(LOG_TAG,"showBillDetails got null in caller");
				}else{
					if(data instanceof ManualBillBean){
						ManualBillBean bean = (ManualBillBean)data;
						_bean = bean;
						try{
							populateBean(bean);
						}catch(Exception e){
							ClientLog.e(LOG_TAG,"Error!",e);
							ClientLog.e(LOG_TAG,"name="+bean.getName()+", category="+bean.getCategory()+", amount="+bean.getAmountDue()+", currency="+bean.getCurrency()+", date="+bean.getDueDate()+
									", repeatType="+bean.getRepeatType()+", repeatInterval="+bean.getRepeatInterval()+", autoPlay="+bean.getAutoPay()+", notes="+bean.getNotes()+
									", lastPaymentAmount="+bean.getLastPaymentAmount()+", lastPaymentDate="+bean.getLasPaymentDate()+
									", message="+bean.getMessage()+", messageColor="+bean.getMessageColor());
						}
						
					}else{
						ClientLog.e(LOG_TAG,"Error! got wrong type: "+data);
					}
				}
			}

			@Override
			public void failure(Object data,String error) {
				ClientLog.e(LOG_TAG,"Error! "+error);
			}
		};
		
	
		DBFetchTask task = new DBFetchTask(caller,getApplication(),new ManualBillSaxHandler());
		task.execute(getUri(getAccountID(),getMyApplication()));
	}
	
	/**
	 * Renders a loaded bill. The mark-as-paid button is made visible first, then hidden if a last
	 * payment exists with no due date, or if autopay is on.
	 */
	protected void populateBean(ManualBillBean bean) {
		
		
		
		findViewById(R.id.loadingProgress).setVisibility(View.GONE);
		findViewById(R.id.detailsLayout).setVisibility(View.VISIBLE);
		
		
		findViewById(R.id.markAsPaidBtn).setVisibility(View.VISIBLE);
		
		
		
		TextView billName = (TextView)findViewById(R.id.billName);
		billName.setText(bean.getName());
		
		TextView billCategory = (TextView)findViewById(R.id.billCategory);
		
		
			if(bean.getCategory()==null || bean.getCategory().equals("")){
				billCategory.setText("N/A");
			}else if((bean.getCategory().toLowerCase()).equals("household")
					||(bean.getCategory().toLowerCase()).equals("COMMUNICATION".toLowerCase())){
				
				
				
				billCategory.setText("Bills & Utilities");
			}else{
				billCategory.setText(bean.getCategory());
			}
		
		
		//change the background of the summary:
		findViewById(R.id.summaryLayout).setBackgroundColor(Color.parseColor(getColorCode(bean.getCategory())));
		
		
		//change the amount due text:
		TextView amountDue = (TextView)findViewById(R.id.amountDue);
		// Unlike payment mode, amounts here go through ViewUtil.formatForManualBills.
		amountDue.setText(bean.getCurrency()+ViewUtil.formatForManualBills(bean.getAmountDue()));
		
		//message in color according to the message color
		setColorMessage(bean);
		
		//change the description under amount due, paymentDueLabel is 'payments due' 
		TextView paymentDueLabel = (TextView)findViewById(R.id.paymentsDue);
		paymentDueLabel.setTextColor(Color.parseColor(getColorCode(bean.getCategory())));
		
		
		TextView amountDuePayments = (TextView)findViewById(R.id.amountDuePayments);
		amountDuePayments.setText(bean.getCurrency()+ViewUtil.formatForManualBills(bean.getAmountDue()));
		
		
		
		if(bean.getLastPaymentAmount()==null || bean.getLastPaymentAmount().equals("")){
			findViewById(R.id.lastPaymentLayout).setVisibility(View.GONE);
			findViewById(R.id.lastPaymentSplitter).setVisibility(View.GONE);
		}else{
			findViewById(R.id.lastPaymentLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.lastPaymentSplitter).setVisibility(View.VISIBLE);
			TextView lastPaymentDueDate = (TextView)findViewById(R.id.lastPaymentDate);
			lastPaymentDueDate.setText(bean.getLasPaymentDate());
			
			TextView lastPaymentAmount = (TextView)findViewById(R.id.lastPaymentAmount);
			lastPaymentAmount.setText(bean.getCurrency()+ViewUtil.formatForManualBills(bean.getLastPaymentAmount()));
			
			
			// A paid bill that has no further due date leaves nothing to mark as paid.
			if(isNeverRepeat(bean)){
				findViewById(R.id.markAsPaidBtn).setVisibility(View.GONE);
			}
			
		}
		
		TextView repeatLabel = (TextView)findViewById(R.id.repeatLabel);
		// Boolean.parseBoolean is true only for "true" in any case; null or any other text counts
		// as false.
		if(Boolean.parseBoolean(bean.getAutoPay())){
			findViewById(R.id.markAsPaidBtn).setVisibility(View.GONE);
		}
		
		
		// A null repeat type falls into the else branch, where getRepeatUnit yields an empty unit,
		// or just "s" if the interval is above 1.
		if(bean.getRepeatType()!=null &&  bean.getRepeatType().equals("NONE")){
			//remove the repeat lable
			repeatLabel.setVisibility(View.GONE);
		}else{
			//handle the repeat lable
			repeatLabel.setVisibility(View.VISIBLE);
			// Example: autopay "true", type "week" and interval "1" give "This bill is paid
			// automatically every 1 Week".
			String repeating = Boolean.parseBoolean(bean.getAutoPay())? "paid automatically":"due once";
			try{
				repeatLabel.setText("This bill is "+repeating+" every "+bean.getRepeatInterval()+" "+getRepeatUnit(bean.getRepeatType(),Integer.valueOf(Integer.parseInt(bean.getRepeatInterval()))));
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		
		
		if(bean.getNotes()==null || bean.getNotes().equals("") || bean.getNotes().toLowerCase().equals("optional")){
			//remove the label and the value
			findViewById(R.id.notesValue).setVisibility(View.GONE);
			findViewById(R.id.notesLabel).setVisibility(View.GONE);
		}else{
			findViewById(R.id.notesValue).setVisibility(View.VISIBLE);
			findViewById(R.id.notesLabel).setVisibility(View.VISIBLE);
			//set text in the value field
			TextView notesValue = (TextView)findViewById(R.id.notesValue);
			notesValue.setText(bean.getNotes());
		}
	}
	
	
	
	/**
	 * True only for a non-null bean whose due date is null or empty; a null bean gives false.
	 */
	private boolean isNeverRepeat(ManualBillBean bean){
		boolean result=false;
		if(bean!=null){
			if(bean.getDueDate()==null || bean.getDueDate().length()==0){
				result = true;
			}else{
				result = false;
			}
		}
		
		
		return result;
	}
	

	//utility method
	private String getColorCode(String category){
		
		
		// Categories are matched case-insensitively. Null maps to gray #5D5C5C, and any unmatched
		// value, including the raw "household" category, falls back to #CD511B, the same color as
		// Bills & Utilities.
		String result="";
		if(category==null){
			result="#5D5C5C";
		}else{
			
			result= (category.toLowerCase()).equals("Bills & Utilities".toLowerCase())? "#CD511B" : (category.toLowerCase()).equals("Credit Card".toLowerCase()) ? "#197ABE" : 
				(category.toLowerCase()).equals("Loans".toLowerCase()) ? "#E8AB29" : (category.toLowerCase()).equals("Insurance".toLowerCase()) ? "#B59E6F" : (category.toLowerCase()).equals("Other".toLowerCase()) ? "#5D5C5C" : "#CD511B";
		}
		return result;
	}
	

	/**
	 * Maps the repeat type case-insensitively to a unit and adds "s" when the interval is above 1.
	 * For example, ("DAY", 3) gives "Days", and an unknown type gives "" or "s".
	 */
	private String getRepeatUnit(String type, Integer interval){
		
		String result="";
		if(type==null){
			result="";
		}else if(type.toLowerCase().equals("year")){
			result="Year";
		}else if(type.toLowerCase().equals("month")){
			result="Month";
		}else if(type.toLowerCase().equals("week")){
			result="Week";
		}else if(type.toLowerCase().equals("day")){
			result="Day";
		}
		
		
		if(interval>1){
			result=result+"s";
		}
		return result;
	}
	
	
	/**
	 * "red" and "yellow" get a padded badge with white text and color amountDuePayments to match.
	 * "gray", "black" and "green" get a white background with matching text colors. Any other
	 * value, including null, gets the white background but keeps the existing text colors.
	 */
	private void setColorMessage(ManualBillBean bean){
		
		
		TextView msgInColor = (TextView)findViewById(R.id.messageInColor);
		
		String color="";
		if(bean.getMessageColor()!=null){
			color=bean.getMessageColor();
		}else{
			color="";
		}
		
		msgInColor.setText(bean.getMessage());
		
		
		TextView amountDuePayments = (TextView)findViewById(R.id.amountDuePayments);
		if(color.equals("red") || color.equals("yellow")){
			msgInColor.setPadding(6, 2, 6, 2);
			msgInColor.setTextColor(Color.WHITE);
			if(color.equals("red")){
				msgInColor.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_red_alert_bg));
				amountDuePayments.setTextColor(Color.parseColor("#CB3E00"));
			}else if(color.equals("yellow")){
				msgInColor.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_orange_alert_bg));
				amountDuePayments.setTextColor(Color.parseColor("#FFA900"));
			}else{
				msgInColor.setBackgroundDrawable(getResources().getDrawable(R.drawable.payment_green_alert_bg));
				amountDuePayments.setTextColor(Color.parseColor("#4CC417"));
			}
		}else{
			
			msgInColor.setBackgroundColor(Color.WHITE);
			msgInColor.setPadding(0, 2, 6, 2);
			if(color.equals("gray")){
				msgInColor.setTextColor(Color.GRAY);
				amountDuePayments.setTextColor(Color.GRAY);
			}else if(color.equals("black")){
				msgInColor.setTextColor(Color.BLACK);
				amountDuePayments.setTextColor(Color.BLACK);
			}else if(color.equals("green")){
				msgInColor.setTextColor(Color.parseColor("#348017"));
				amountDuePayments.setTextColor(Color.parseColor("#348017"));
			}
		}
		
	}
	
	/**
	 * Builds the bill URL, makes it absolute, then encodes it into a content URI of the HTML
	 * provider; both the observer and the fetch task use this.
	 */
	public static Uri getUri(String accountID, PIAApplication application){
		String url= getRequestedUrl(accountID,application);
		url = getFixedUrl(url);

		Uri uri = Uri.parse("content://com.elrezo.android.provider.pia.premium.htmls/html/"+HTMLsProvider.encodeUrl(url));
		return uri;
	}

	
	public static String getRequestedUrl(String accountID, PIAApplication application){
		return createAccountUrl(accountID, application);
	}
	

	public static String createAccountUrl(String accountID, PageOnceApplication application) {
		return LoginManager.commonServer+"/mobile/bills/getManualBillDetails.htm?accountID="+accountID;
	}

	/**
	 * Returns null when the screen was started from getCreationAfterPayment, because that intent
	 * carries no account ID.
	 */
	private String getAccountID(){
		return getIntent().getStringExtra(ACCOUNT_ID_EXTRA);
	}
	

	public static String getFixedUrl(String url) {
		// Any URL not starting with "http", which also covers "https", gets the common server
		// prefixed; for example "/x" becomes commonServer + "/x".
		return (!url.startsWith("http") && !url.startsWith("https")) ? LoginManager.commonServer+url : url;
	}

	public static Intent getCreationIntent(Activity activity, String accountID) {
		Intent intent = new Intent(activity,PIAManualBillDetailsActivity.class);
		intent.putExtra(ACCOUNT_ID_EXTRA, accountID);
		return intent;
	}
	
	public static Intent getCreationAfterPayment(Activity activity,ManualBillPaymentBean bean){
		Intent intent = new Intent(activity,PIAManualBillDetailsActivity.class);
		// The bean is stored as a Serializable extra, which is how getPaymentBean reads it back.
		intent.putExtra(BILL_FROM_PAYMENT, bean);
		return intent;
	}
	
	private ManualBillPaymentBean getPaymentBean(){
		return (ManualBillPaymentBean)getIntent().getSerializableExtra(BILL_FROM_PAYMENT);
	}

	@Override
	public String getScreenId() {
		// Used as the screen name in the analytics events sent from the options menu.
		return "/AccountDetails/ManualBill";
	}




}

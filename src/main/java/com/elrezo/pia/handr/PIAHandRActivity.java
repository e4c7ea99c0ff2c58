/*
 * Runs the tax center screen: doOnCreate sets the layout and custom title and wires three buttons.
 * The offer button sends a GET to the common server, reports events and shows HandREmailDialog,
 * and cancelling that dialog finishes the activity. The track button opens account credentials
 * when LimitationsManager allows it, and otherwise shows HandRNotSupported. The don't-need button
 * chains two dialogs: confirming turns off the isTaxSeason setting and shows
 * HandRSettingsMsgDialog, whose close button finishes the activity. Events go through
 * reportEventGoogle, with getScreenId as the category prefix.
 */
package com.elrezo.pia.handr;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.manager.LimitationsManager;
import com.elrezo.android.manager.LoginManager;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.android.network.NetworkManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.accounts.AccountCredentialsActivity;
import com.elrezo.r.R;

import org.apache.http.client.methods.HttpGet;

public class PIAHandRActivity extends PIAAbstractActivity {	
 

    private final static String LOG_TAG = "PIAHandRActivity";
    public static final String H_AND_R_CATEGORY = "hrblock";

    
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		
		// Any exception while wiring is logged and swallowed, which leaves the screen up with only
		// the buttons wired before the failure.
		try{
			setContentView(R.layout.h_and_r_layout);
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.add_account_title);
            TextView title = (TextView)findViewById(R.id.titleText);
            title.setText("Tax Center");
            final PIAHandRActivity activity = this;
            
            findViewById(R.id.hANDrAddAccountBtn).setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {
					
					// The request goes to LoginManager.commonServer plus a fixed offer path and
					// id. The three null arguments to runUrl pass no extra data, and the handler
					// from getHandler is passed along with the request.
					HttpGet get = NetworkManager.createGetRequest(LoginManager.commonServer+"/mobile/offer.htm?id=100", getMyApplication().getSettingsManager().getUserAgent(getMyApplication()));
		            getMyApplication().getNetworkManagerInstance().runUrl(
		                 	getMyApplication(), 
		                    getHandler(),                                            
		                    get,                             
		                    null,
		                    null,
		                    null);	
		            
		            // reportPageonce runs only when the hrreport screen status is 1.
		            if (isHandRReporting())
					{
						reportPageonce("HRB_Offer",getMyApplication().getReportProperties());
					}
	                
					PIAHandRActivity.this.reportEventGoogle(PIAHandRActivity.this.getScreenId(), "ClickHere", "", 0);


		            HandREmailDialog dialog = new HandREmailDialog(activity, getEmail());
					dialog.show();
					// The listener is attached after show. This still takes effect because
					// cancelling needs a later click.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						public void onCancel(DialogInterface dialog) {
							PIAHandRActivity.this.reportEventGoogle(PIAHandRActivity.this.getScreenId()+"/EmailSuccess", "Done", "", 0);
	
							finish();
						}
					});
					
				}
			});
            
            findViewById(R.id.trackYourHandRButton).setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {
					if (isHandRReporting())
					{
						reportPageonce("HRB_Add_Account",getMyApplication().getReportProperties());
					}
					
	                reportEventGoogle(PIAHandRActivity.this.getScreenId(), "TrackAccount", "", 0);


					//START TRACKING INTENT
		            if (isAllowedTracking())
		            {
						// Builds the credentials intent with null as the second argument.
						Intent intent = AccountCredentialsActivity.getHandRIntent(activity,null);
						startActivity(intent);
		            }
		            else
		            {
		            	HandRNotSupported dontNeedDialog = new HandRNotSupported(activity);
						dontNeedDialog.show();
		            }


				}

			});

			    
			findViewById(R.id.dontNeedButton).setOnClickListener(new View.OnClickListener() {				
				
				public void onClick(View v) {

					final HandRDontNeedDialog dontNeedDialog = new HandRDontNeedDialog(activity);
					
					dontNeedDialog.setIamSureListener(new View.OnClickListener() {
						
						
						public void onClick(View v) {

			                reportEventGoogle(PIAHandRActivity.this.getScreenId()+"/NoHelpPopup", "Yes", "", 0);

				            
							// The opt-out is saved before any dialog changes, so it is already
							// stored even if the user leaves before closing the message.
							SettingsManager.setBoolean(activity, "isTaxSeason", false);
							
							if (isHandRReporting())
							{
								reportPageonce("HRB_not_interested",getMyApplication().getReportProperties());
							}

			                reportEventGoogle(PIAHandRActivity.this.getScreenId(), "DontNeedHelp", "", 0);


							final HandRSettingsMsgDialog settingsMsgDialog = new HandRSettingsMsgDialog(activity);
					
							settingsMsgDialog.setIamSureListener(new View.OnClickListener() {
								
								
								public void onClick(View v) {

				                    reportEventGoogle(PIAHandRActivity.this.getScreenId()+"/RemovedPopup", "Close", "", 0);

									// The message dialog is cancelled before the activity
									// finishes.
									settingsMsgDialog.cancel();
									finish();
								}
							});
							settingsMsgDialog.show();
							
							// The confirm dialog closes only after the message dialog is shown, so
							// the message dialog takes its place.
							dontNeedDialog.cancel();
						}
					});
					
					
					dontNeedDialog.show();
				}
			});
		
		}catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
		}	
		
	}

	protected boolean isAllowedTracking(){
		// For example, the key becomes "hrblockAddAccount". Only a status of 1 allows tracking;
		// any other value shows HandRNotSupported.
		return (LimitationsManager.getScreenStatus(H_AND_R_CATEGORY+"AddAccount") == 1);
	}

	protected boolean isHandRReporting()
	{
		return LimitationsManager.getScreenStatus("hrreport") == 1;
	}

	
	
	/**
	 * Returns the first credential entry only when loadCredentials returns at least two entries;
	 * in every other case it returns null.
	 */
	private String getEmail()
	{
		String[] credential = this.getLoginManagerInstance().loadCredentials(this, true);
		if(credential != null && credential.length > 1)
		{
			return credential[0];
		}
		return null;
		
	}


	/**
	 * Reports to the base activity that this screen supports no promotions.
	 */
	@Override
	protected boolean isScreenSupportPromotions() {
		return false;
	}
	/**
	 * Explicit intent that other screens use to start this activity.
	 */
	public static Intent getCreationIntent(Activity activity)
	{
		Intent intent = new Intent(activity, PIAHandRActivity.class);
		return intent; 
	}


	@Override
	public String getScreenId() {
		return "/Overview/TaxCenter/LandingPage";
	}

}

/*
 * Counts logins in settings and, once the count reaches a threshold sent in the login XML, shows a
 * one-time review dialog whose texts and link also come from that XML. Accepting passes the link
 * to WebViewInteruptClient.doInterupt, so it is handled like an intercepted web link; declining
 * only closes the dialog.
 */
package com.elrezo.pia;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elrezo.android.ClientLog;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.data.PlainXmlParser;
import com.elrezo.android.manager.SettingsManager;

public class ReviewsUtil {
	
	private static final String LOG_TAG = "ReviewsUtil";
    
	public static void askForReview(String loginXml, final AbstractActivity contextP) {
		
		// Stays 1 when review_launch_count is missing or not a number, so the dialog then appears
		// on the first counted login.
		int reviewLoginCount = 1;
		try {
			reviewLoginCount = Integer.parseInt(PlainXmlParser.getElementValue(loginXml, "review_launch_count"));
		} 
		catch (Exception e) {
			ClientLog.e(LOG_TAG,"Error!",e);				
		}
		
		int loginCount = SettingsManager.getInt(contextP, 
												"PARAMETER_LOGIN_COUNT", 
												0);
		ClientLog.d(LOG_TAG,"loginCount=" + loginCount + " reviewLoginCount=" + reviewLoginCount);
		// Adding 1000 when the dialog is shown keeps every later count at or above 1000, so it
		// appears only once. Example: threshold 3, stored 2 becomes 3, the dialog opens and 1003
		// is saved; the next call stores 1004.
		if (++loginCount >= reviewLoginCount && loginCount<1000) {
			ClientLog.d(LOG_TAG,"login should popup the review message");
			SettingsManager.setInt(contextP, "PARAMETER_LOGIN_COUNT", loginCount + 1000);
			String reviewText = PlainXmlParser.getElementValue(loginXml, "review_text");
			final String reviewUrl = PlainXmlParser.getElementValue(loginXml, "review_link");
			String reviewPositiveText = PlainXmlParser.getElementValue(loginXml, "review_positive_button");
			String reviewNegativeText = PlainXmlParser.getElementValue(loginXml, "review_negative_button");
			final AbstractActivity context = contextP;
		
			AlertDialog dialog = new AlertDialog.Builder(contextP)
						        .setIcon(android.R.drawable.ic_popup_reminder)
						        .setMessage(reviewText)
						        .setPositiveButton(reviewPositiveText,
						        		            new DialogInterface.OnClickListener()
						        					{
						        						public void onClick(DialogInterface dialog, int whichButton)
						        						{
						        							WebViewInteruptClient interuptHandler = new WebViewInteruptClient(context);
						        							// If the link matches none of doInterupt's patterns,
						        							// it returns false and nothing is launched.
						        							interuptHandler.doInterupt(reviewUrl);
						                                }
						        					}
						        		  )
						        .setNegativeButton(reviewNegativeText, new DialogInterface.OnClickListener()
						        					{
														public void onClick(DialogInterface dialog, int whichButton) {
							                             		// User clicked Cancel 
														}
						        					}
						        		  )
			        .create();
					dialog.show();
		}
		else {			
			SettingsManager.setInt(contextP, "PARAMETER_LOGIN_COUNT", loginCount);
		}
	}
}

/*
 * A reports menu with three entries: money pie, history graphs and transactions. Each entry's
 * enabled state and background come from three boolean settings, which default to false.
 * doOnCreate loads the layout and custom title and hides the title's pie image and splitter. It
 * then calls setDisabledEnabled to apply the settings. handleOnClick switches on the tapped view's
 * id, reports an analytics event and starts the matching activity.
 */
package com.elrezo.pia.reports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.elrezo.android.ClientLog;
import com.elrezo.android.manager.SettingsManager;
import com.elrezo.pia.activities.PIAAbstractActivity;
import com.elrezo.pia.data.payments.PIAPieActivity;
import com.elrezo.r.R;

public class PIAReportsMain extends PIAAbstractActivity 
{
	
	/**
	 * Settings keys read by setDisabledEnabled. A key that has never been set reads as false, so
	 * that entry appears disabled.
	 */
	public static final String IS_PIE_ENABLED = "isPieEnabled";
	public static final String IS_GRAPH_ENABLED = "isGraphEnabled";
	public static final String IS_TRANS_ENABLED = "isTransEnabled";
	
	private final static String LOG_TAG = "PIAReportsMain";
	
	
	
	@Override
	protected void doOnCreate(Bundle bundle) 
	{
		ClientLog.d(LOG_TAG, "doOnCreate started");
		setContentView(R.layout.reports_main_layout);
		
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
	    super.doOnCreate(bundle);
	    ((TextView)findViewById(R.id.titleText)).setText("Reports");
	 
	    // The shared custom title also shows a pie shortcut, which this menu hides along with its
	    // splitter.
	    findViewById(R.id.pieImage).setVisibility(View.GONE);
	    findViewById(R.id.pieSplitter).setVisibility(View.GONE);
		
		setDisabledEnabled();
	}

	/**
	 * Each flag drives both setEnabled and the background drawable: the list selector when
	 * enabled, a static disabled background otherwise. Example: with pie true and the other two
	 * false, only pieItem gets a selector, and graphItem and transItem get their disabled
	 * backgrounds.
	 */
	private void setDisabledEnabled() 
	{
		ClientLog.d(LOG_TAG, "setDisabledEnabled started");
		boolean isPieEnabled = SettingsManager.getBoolean(this, IS_PIE_ENABLED, false);
		boolean isGraphEnabled = SettingsManager.getBoolean(this, IS_GRAPH_ENABLED, false);
		boolean isTransEnabled = SettingsManager.getBoolean(this, IS_TRANS_ENABLED, false);
		ClientLog.d(LOG_TAG, "isPieEnabled=" + isPieEnabled + " isGraphEnabled=" + isGraphEnabled + " isTransEnabled=" + isTransEnabled);
		findViewById(R.id.pieItem).setEnabled(isPieEnabled);
		findViewById(R.id.graphItem).setEnabled(isGraphEnabled);
		findViewById(R.id.transItem).setEnabled(isTransEnabled);
		
		if (isPieEnabled) 
		{
			findViewById(R.id.pieItem).setBackgroundDrawable(getResources().getDrawable(R.drawable.reports_pie_list_selector));
		} 
		else 
		{
			findViewById(R.id.pieItem).setEnabled(isPieEnabled);
			findViewById(R.id.pieItem).setBackgroundDrawable(getResources().getDrawable(R.drawable.reports_pie_list_bg_dis));
		}
		
		if (isGraphEnabled) 
		{
			findViewById(R.id.graphItem).setBackgroundDrawable(getResources().getDrawable(R.drawable.reports_graph_list_selector));
		} 
		else 
		{
			findViewById(R.id.graphItem).setBackgroundDrawable(getResources().getDrawable(R.drawable.reports_graph_list_bg_dis));
		}
		
		if (isTransEnabled) 
		{
			findViewById(R.id.transItem).setBackgroundDrawable(getResources().getDrawable(R.drawable.reports_trans_list_selector));
		} 
		else 
		{
			findViewById(R.id.transItem).setBackgroundDrawable(getResources().getDrawable(R.drawable.reports_trans_list_bg_dis));
		}
	}

	public static Intent getCreationIntent(Activity context,
			boolean pieEnabled,
			boolean graphEnabled,
			boolean transEnabled) 
	{
		Intent result = new Intent(context, PIAReportsMain.class);
		
		
		return result;
	}
	
	/**
	 * Each branch first reports an analytics event labelled Money, History or Transactions under
	 * this screen's id, then starts that entry's activity. Ids matching no case are ignored.
	 */
	public void handleOnClick(View view)
	{
		ClientLog.d(LOG_TAG, "handleOnClick started with " + view.getId());
		int seletctedId = view.getId();
		switch (seletctedId) 
		{
			case R.id.pieItem:
				reportEventGoogle(getScreenId(), "Money", "", 0);
                Intent intent = PIAPieActivity.getCreationIntent(this);
                startActivity(intent);
                break;
            case R.id.graphItem:
            	reportEventGoogle(getScreenId(), "History", "", 0);
            	intent = PIAHistoryListActivity.getCreationIntent(this);
                startActivity(intent);
                break;
            case R.id.transItem:
            	reportEventGoogle(getScreenId(), "Transactions", "", 0);
            	intent = PIATransactionsActivity.getCreationIntent(this);
            	// Only the transactions launch is guarded. An exception from startActivity is
            	// logged and swallowed, leaving the user on this menu.
            	try
            	{
            		startActivity(intent);
            	}
            	catch (Exception e) 
            	{
            		ClientLog.e(LOG_TAG, "Error!", e);
				}
    
                break;
                
            default:
                break;
		}
		
		
	}

	@Override
	public String getScreenId()
	{
		// The screen path attached to this menu's analytics events.
		return "/Reports/Menu";
	}
}

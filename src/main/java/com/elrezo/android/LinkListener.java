package com.elrezo.android;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elrezo.android.activities.BrowserActivity;

/**
 * The listener using for browser activity.
 */
public class LinkListener implements View.OnClickListener{
	private Context _context;
	private String _url;


	/**
	 * Constructor.
	 * @param context the context of using application.
	 * @param url the url address
	 */
	public LinkListener(Context context, String url){
		this._context = context;
		this._url = url;

	}
	
	/**
	 * Receives event when pressed view.
	 */
	public void onClick(View view) {
		//Hide keyboard if needed
		ViewUtil.hideKeyboard(_context, view);
		
		//open intent
		Intent i = BrowserActivity.getCreationIntent(_context, _url);        
		_context.startActivity(i);
	}
}

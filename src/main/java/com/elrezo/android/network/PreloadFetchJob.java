package com.elrezo.android.network;

import android.os.Handler;

import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;

import org.apache.http.client.methods.HttpRequestBase;

public class PreloadFetchJob extends RunUrlJob {
	public PreloadFetchJob(final Handler handler, final AbstractActivity context, final HttpRequestBase request, final ServiceCaller caller) {
		super(handler, context, request, 0, null, null, caller);
	}

	@Override
	protected String fetchPreloadedResource(final HttpRequestBase request) {
		return null;
	}	
}

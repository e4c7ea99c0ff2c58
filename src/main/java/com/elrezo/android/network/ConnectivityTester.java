package com.elrezo.android.network;

import android.os.AsyncTask;

import com.elrezo.android.ClientLog;
import com.elrezo.android.ServiceCaller;
import com.elrezo.android.activities.AbstractActivity;
import com.elrezo.android.manager.LoginManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConnectivityTester extends AsyncTask<Void, Void, Void> {

	private static final String LOG_TAG = "ConnectivityTester";
	private ServiceCaller _caller;
	private AbstractActivity _context;

	public ConnectivityTester(AbstractActivity context, ServiceCaller caller) {
		setContext(context);
		setCaller(caller);
	}

	@Override
	protected Void doInBackground(Void... params) {

		try {
			DefaultHttpClient httpClient  = new DefaultHttpClient();

			HttpGet httpGet = NetworkManager.createGetRequest(LoginManager.commonServer + "/images/dot_trans.gif", getContext().getMyApplication().getSettingsManager().getUserAgent(getContext()));
			HttpResponse response = httpClient.execute(httpGet);
			getCaller().success(response);
		}
		catch (Exception e) {
			ClientLog.e(LOG_TAG, "Error!", e);
			getCaller().failure(null, e.getMessage());
		}

		return null;

	}

	@SuppressWarnings("unused")
	private int ipToInt(String addr)
	{
		String[] addressBytes = addr.split("\\.");
		int ip = 0;
		for(int i=0;i<4;i++)
		{
			ip <<= 8;
			ip |= Integer.parseInt(addressBytes[i]);
		}

		return ip;
	}

	public void setContext(AbstractActivity _context) {
		this._context = _context;
	}

	public AbstractActivity getContext() {
		return _context;
	}

	public void setCaller(ServiceCaller caller) {
		this._caller = caller;
	}

	public ServiceCaller getCaller() {
		return _caller;
	}
}

// Stand-in for the Tapjoy ad SDK (an ad service, not rebuilt): only the members the app calls; it connects to nothing.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {

	private static TapjoyConnect instance;

	public static synchronized TapjoyConnect getTapjoyConnectInstance(Context context) {
		if (instance == null) {
			instance = new TapjoyConnect();
		}
		return instance;
	}

	@Override
	public void finalize() {
	}
}

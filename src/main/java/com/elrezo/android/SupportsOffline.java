package com.elrezo.android;

public interface SupportsOffline {
	/**Runs some work that needed to be done when device is offline*/
	void doOfflineWork();
}

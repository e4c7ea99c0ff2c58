/*
 * Reports whether the device has a usable network by asking the connectivity service for the
 * active network. It requires that network to be both available and connected. Each reason for a
 * false result is logged at debug level.
 */
package com.elrezo.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * This class is responsible to give connection status. 
 *
 */
public class ConnectionUtil {
  private static final String LOG_TAG_NAME = "ConnectionUtil";
  /**
   * Gets flag, indicates connection status.
   * @param context is caller class.
   * @return true if device has connection.
   */
  public static boolean isConnected(Context context) {
    boolean isConnected = false;
    try {
        ClientLog.d(LOG_TAG_NAME, "isConnected() started from " + context);

        // A null context gives false without querying any service.
        if (context == null){
          return isConnected;
        }
      
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
           // All three conditions must hold; a null active network means not connected.
           if(networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()){
            isConnected = true;
          }
           // These checks only log, because the result was already decided above.
           if (networkInfo == null) {
         	  ClientLog.d(LOG_TAG_NAME, "networkInfo == null");
           }
           if (networkInfo != null && !networkInfo.isAvailable()) {
         	ClientLog.d(LOG_TAG_NAME, "networkInfo != null && !networkInfo.isAvailable()");
           }
           if (networkInfo != null && !networkInfo.isConnected()){
         	  ClientLog.d(LOG_TAG_NAME, "networkInfo != null && !networkInfo.isConnected()");
           }
           ClientLog.d(LOG_TAG_NAME, "isConnected() ended with " + isConnected);
    } catch (Exception e) {
        // Any failure is logged and reported as not connected rather than thrown, for example a
        // null connectivity service causing a NullPointerException.
        ClientLog.e(LOG_TAG_NAME,"Error!",e);
        isConnected = false;
    }
    return isConnected;
}
}

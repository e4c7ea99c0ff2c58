package com.elrezo.android;

import android.util.Log;

/**
 * This class is wrapper for Log class
 */
public class ClientLog {
	
	/**
	 * Send a VERBOSE log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int v(String tag, String msg, Exception tr){
		return PageOnceApplication.isLogEnabled() ? Log.v(tag, msg, tr) : -1;
	}

	/**
	 * Send a VERBOSE log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int v(String tag, String msg){
		return PageOnceApplication.isLogEnabled() ? Log.v(tag, msg) : -1;
	}
	
	/**
	 * Send a DEBUG log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int d(String tag, String msg, Exception tr){
		return PageOnceApplication.isLogEnabled() ? Log.d(tag, msg, tr) : -1;
	}

	/**
	 * Send a DEBUG log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int d(String tag, String msg){
		return PageOnceApplication.isLogEnabled() ? Log.d(tag, msg) : -1;
	}
	
	/**
	 * Send an INFO log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int i(String tag, String msg, Exception tr){
		return PageOnceApplication.isLogEnabled() ? Log.i(tag, msg, tr) : -1;
	}

	/**
	 * Send an INFO log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int i(String tag, String msg){
		return PageOnceApplication.isLogEnabled() ? Log.i(tag, msg) : -1;
	}
	
	
 	
	/**
	 * Send a WARN log message
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int w(String tag, String msg, Exception tr){
		return PageOnceApplication.isLogEnabled() ? Log.w(tag, msg, tr) : -1;
	}
	
	
	/**
	 * Send a WARN log message
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int w(String tag, String msg){
		return PageOnceApplication.isLogEnabled() ? Log.w(tag, msg) : -1;
	}
	
	/**
	 * Send an ERROR log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 * @param tr An exception to log
	 */
	public static int e(String tag, String msg, Throwable tr){
		return  Log.e(tag, msg, tr);
	}

	/**
	 * Send an ERROR log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies the class or activity where the log call occurs.
	 * @param msg The message you would like logged.
	 */
	public static int e(String tag, String msg){
		return  Log.e(tag, msg);
	}
	
}

/*
 * Sends ad hoc messages to the server log through one lazily created exception handler without a
 * login manager.
 */
package com.elrezo.android;

public class ServerLogger {
	private static CustomExceptionHandler _handler;
	
	public static void log(String message){
		getHandler().sendToServer(message);
	}
	
	public static CustomExceptionHandler getHandler(){
		if (_handler == null){
			_handler = new CustomExceptionHandler(null);
		}
		return _handler;
	}
}

package com.elrezo.android;

/**
 * The class to run actions. Receive fields name and do some actions.
 */
public interface Interupter {
	/**
	 * Runs some actions.
	 * @param eventName the name of event
	 * @return if returned true stop event propagation. 
	 */
	boolean doInterupt(String eventName);
}

package com.elrezo.pia.data;

import com.elrezo.pia.PIAApplication;

/**
 * DBFetchJob calls run with its application and its result object after the query.
 */
public abstract class Callback {

	/**
	 * Callback function to run
	 * 
	 * @param application
	 *            is pointer to the application - in order to give access to
	 *            local objects.
	 * @param params
	 *            is parameter list for the function.
	 */
	public abstract void run(PIAApplication application, Object params);
}

package com.elrezo.android;

/**
 * The class that implements object with active flag.
 */
public interface Entity {
	
	/**
	 * Gets isActive flag of object.
	 * @return true if object is active (visible).
	 */
	boolean isActive();
}

package com.elrezo.android;

/**
 * Receives the outcome of one request: exactly one of success or failure is called.
 * The data is whatever the producer has (the raw response, a parsed result, or null);
 * the description of a failure is text for the user.
 */
public abstract class ServiceCaller<T> {
	public abstract void success(T data);

	public abstract void failure(T data, String description);
}

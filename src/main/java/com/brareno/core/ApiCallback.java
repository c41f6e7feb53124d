/*
 * Declares the four events an asynchronous request reports, with T the type of a successful
 * result; PPCore delivers them on its init handler.
 */
package com.brareno.core;

/**
 * Result of an asynchronous API call: onPrepare first, then exactly one of onSuccess/onError.
 * onAlreadyRunning replaces all of them when the same request is still in flight.
 */
public interface ApiCallback<T> {

	void onPrepare();

	void onSuccess(T result);

	void onError(Throwable e);

	void onAlreadyRunning();
}

/*
 * Implements every ApiCallback event as a no-op; PPCore passes bare instances for fire-and-forget
 * requests such as refresh and setAreaName.
 */
package com.brareno.core;

/**
 * ApiCallback that ignores every event; subclasses override what they need.
 */
public class ApiCallbackAdapter<T> implements ApiCallback<T> {

	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(T result) {
	}

	@Override
	public void onError(Throwable e) {
	}

	@Override
	public void onAlreadyRunning() {
	}
}

/*
 * Passes each of the four callback events unchanged to the callback given at construction, so a
 * subclass overrides only the events it handles and can call super to keep them reaching the
 * original.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

/**
 * Forwards every event to the original callback; subclasses override what they add.
 */
public class WrappedApiCallback<T> implements ApiCallback<T> {

	private final ApiCallback<T> original;

	public WrappedApiCallback(ApiCallback<T> original) {
		this.original = original;
	}

	public ApiCallback<T> getOriginal() {
		return original;
	}

	@Override
	public void onPrepare() {
		original.onPrepare();
	}

	@Override
	public void onSuccess(T result) {
		original.onSuccess(result);
	}

	@Override
	public void onError(Throwable e) {
		original.onError(e);
	}

	@Override
	public void onAlreadyRunning() {
		original.onAlreadyRunning();
	}
}

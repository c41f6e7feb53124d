/*
 * Adapts a callback of one result type to another; PPCore.ToMember uses it to hand a login's
 * member to a Member callback.
 */
package com.brareno.core.internal;

import com.brareno.core.ApiCallback;

/**
 * Passes a result of type S on to a callback of type T through convert; other events pass as they are.
 */
public abstract class ConvertingApiCallback<S, T> implements ApiCallback<S> {

	private final ApiCallback<T> target;

	public ConvertingApiCallback(ApiCallback<T> target) {
		this.target = target;
	}

	protected abstract T convert(S result);

	@Override
	public void onPrepare() {
		target.onPrepare();
	}

	@Override
	public void onSuccess(S result) {
		// convert runs on whatever thread calls onSuccess; an exception it throws reaches that
		// caller, never the target's onError.
		target.onSuccess(convert(result));
	}

	@Override
	public void onError(Throwable e) {
		target.onError(e);
	}

	@Override
	public void onAlreadyRunning() {
		target.onAlreadyRunning();
	}
}

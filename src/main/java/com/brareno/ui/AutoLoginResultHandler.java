/*
 * Seven outcome callbacks; only onError carries data, the Throwable of the failed attempt.
 */
package com.brareno.ui;

/**
 * Receives the outcome of the last autoLogin through PP.handleAutoLoginResult.
 */
public interface AutoLoginResultHandler {
	void onAdultAuthenticationRequired();

	void onPasswordInputRequired();

	void onError(Throwable e);

	void onMemberMergeRequired();

	void onAutoLoginNotTried();

	void onSuccess();

	void onAutoLoginNotFinished();
}

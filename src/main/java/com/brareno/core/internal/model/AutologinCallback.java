/*
 * Callback for the outcomes of automatic login. It has one success, one plain failure, and four
 * cases that need more handling: a password, an account merge, adult authentication or a failed
 * adult certification.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

/**
 * Outcomes of PPCore.autoLogin; exactly one is called.
 */
public interface AutologinCallback {

	void onLoginSuccess(Member member);

	void onFail(Throwable e);

	/** The member must enter a password (first run on this device). */
	void onPasswdNeeded(String email, String nickname, String profileImgUrl);

	void onMemberMergeNeeded(String email, String nickname, String profileImgUrl);

	/** Logged in, but the app requires adult authentication first. */
	void onAdultAuthRequired(Member member);

	void onFailedToCertifyAdultPmang();
}

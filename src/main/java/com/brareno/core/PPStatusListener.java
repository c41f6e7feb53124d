/*
 * Receives member changes from PPCore: SNS connection diffs from setRawLoginResult, nickname
 * updates from changeNickname, and the logout notice from onLogout.
 */
package com.brareno.core;

import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;

/**
 * Changes of the logged-in member's state that PPCore reports.
 */
public interface PPStatusListener {

	void onMemberInfoChanged(Member member);

	void onNicknameChanged(String newNickname);

	void onProfileImageChanged();

	void onLogout();

	void onSnsConnectStatusChanged(SnsService service, boolean isConnect);
}

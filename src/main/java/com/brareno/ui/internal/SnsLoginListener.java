package com.brareno.ui.internal;

import com.brareno.core.model.SnsService;

/**
 * Told by UIHelper.openSnsFriend/openSnsPost that an SNS login finished, so the screen that asked for
 * it can go on with that service.
 */
public interface SnsLoginListener {
	void onSnsLogin(SnsService svc);
}

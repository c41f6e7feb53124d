/*
 * Sign-up screen. register() checks that all three fields are filled, sends them, and on success
 * ends with a code that tells the controller whether adult verification or the optional info step
 * comes next. The other buttons end the screen at once with their codes. Failures go through
 * PPLogin.failed, so a merge request ends the screen with the merge data.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Registers a member by email, password and nickname, then ends with 13 (adult verification
 * due) or 14 (optional info); the controller takes any other code but those below as a
 * cancelled login. The buttons end with 12 (login) and 23/24/25 (FB, Twitter, Pmang sign-in;
 * Pmang only for the apps of Util.isSpecialCase). 777 and the merge data when the server asks
 * for a member merge.
 */
public class PPSignup extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window w = getWindow();
		// The button layout is the same one PPMemberMerge uses, so both screens share the same
		// button ids.
		PasswordDiagFactory.frame(w, ResourceUtil.get_string("pp_signup"), "pp_diag_signup", "pp_diag_signup_btn_with_pmang");
		PasswordDiagFactory.click(w, "pp_diag_signup_apprvBtn", v -> register(PasswordDiagFactory.text(w, "pp_diag_signup_email"),
				PasswordDiagFactory.text(w, "pp_diag_signup_pass"), PasswordDiagFactory.text(w, "pp_diag_signup_nick")));
		PasswordDiagFactory.click(this, "pp_diag_signup_loginBtn", LoginController.RESCODE_SIGNUP_LOGIN);
		PasswordDiagFactory.click(this, "pp_diag_facebook_signup_loginBtn", LoginController.RESCODE_SIGNUP_FB_LOGIN);
		PasswordDiagFactory.click(this, "pp_diag_twitter_signup_loginBtn", LoginController.RESCODE_SIGNUP_TWT_LOGIN);
		// The Pmang button is wired in every case but shown only when Util.isSpecialCase holds for
		// the configured appId.
		PasswordDiagFactory.click(this, "pp_diag_pmang_signup_loginBtn", LoginController.RESCODE_SIGNUP_PMANG_LOGIN)
				.setVisibility(Util.isSpecialCase(PPCore.getInstance().getConfig().appId) ? View.VISIBLE : View.GONE);
	}

	private void register(final String email, final String passwd, String nickname) {
		// Unlike PPMemberMerge, the nickname is typed here, so all three fields are required.
		if (email.length() == 0 || passwd.length() == 0 || nickname.length() == 0) {
			PasswordDiagFactory.toast(this, "pp_login_blank");
			return;
		}
		startLoading();
		PPCore.getInstance().register(email, passwd, nickname, new ApiCallbackAdapter<RegisterResult>() {
			@Override
			public void onSuccess(RegisterResult result) {
				stopLoading();
				// Adult verification is checked after registering. RESCODE_SIGNUP_ADULT is chosen
				// over RESCODE_SIGNUP_OPTIONINFO when it is due.
				setResult(PPCore.getInstance().isRequireAdultAuth() ? LoginController.RESCODE_SIGNUP_ADULT
						: LoginController.RESCODE_SIGNUP_OPTIONINFO);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				// Merge requests on sign-up end the same way as on login. failed() also stops the
				// loading state.
				PPLogin.failed(PPSignup.this, e, email, passwd);
			}
		});
	}
}

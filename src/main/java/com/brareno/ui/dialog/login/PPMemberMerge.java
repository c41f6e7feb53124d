/*
 * Lets an anonymous member keep their data by registering with email and password. The nickname
 * passed in from the intent is used, so the user types only email and password. The other buttons
 * end the screen with codes that send the controller to login or to an SNS sign-in. On success,
 * the delegate hears of the account change before DialogUtil's callback finishes the flow.
 * Failures share PPLogin.failed, so a merge request ends with 777 as on the login screen.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Offers the anonymous member ("MEMBER_NAME") to keep the game data under a real account:
 * registering it with email and password (RESULT_OK), an existing account (8820 with the typed
 * "EMAIL", for Login), or an SNS sign-in (23/24/25). 777 and the merge data when the server asks
 * for a member merge; back ends with RESULT_CANCELED.
 */
public class PPMemberMerge extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window w = getWindow();
		// The existing nickname becomes the new account's nickname in register().
		final String nickname = getIntent().getStringExtra("MEMBER_NAME");
		PasswordDiagFactory.frame(w, ResourceUtil.get_string("pp_diag_member_merge_0"), "pp_diag_member_merge", "pp_diag_signup_btn_with_pmang");
		PasswordDiagFactory.tv(w, "pp_merge_member_text").setText(getString(ResourceUtil.get_string("pp_diag_member_merge_1"), nickname));
		PasswordDiagFactory.click(w, "pp_diag_signup_apprvBtn", v -> register(PasswordDiagFactory.text(w, "pp_diag_signup_email"),
				PasswordDiagFactory.text(w, "pp_diag_signup_pass"), nickname));
		PasswordDiagFactory.click(w, "pp_diag_signup_loginBtn", v -> {
			// The typed email goes along so the login screen can fill it in.
			setResult(MemberMergeController.RESCODE_MOVE_TO_LOGIN, new Intent().putExtra("EMAIL", PasswordDiagFactory.text(w, "pp_diag_signup_email")));
			finish();
		});
		PasswordDiagFactory.click(this, "pp_diag_facebook_signup_loginBtn", LoginController.RESCODE_SIGNUP_FB_LOGIN);
		PasswordDiagFactory.click(this, "pp_diag_twitter_signup_loginBtn", LoginController.RESCODE_SIGNUP_TWT_LOGIN);
		// The Pmang button is wired in every case but shown only when Util.isSpecialCase holds for
		// the configured appId.
		PasswordDiagFactory.click(this, "pp_diag_pmang_signup_loginBtn", LoginController.RESCODE_SIGNUP_PMANG_LOGIN)
				.setVisibility(Util.isSpecialCase(PPCore.getInstance().getConfig().appId) ? View.VISIBLE : View.GONE);
	}

	private void register(final String email, final String passwd, String nickname) {
		// Only email and password are checked. The nickname comes from the intent, not from the
		// form.
		if (email.length() == 0 || passwd.length() == 0) {
			PasswordDiagFactory.toast(this, "pp_login_blank");
			return;
		}
		startLoading();
		PPCore.getInstance().register(email, passwd, nickname, new DialogUtil.DialogLoginCallbackExtern(this) {
			@Override
			public void onSuccess(RegisterResult result) {
				// The delegate is told before super runs, so it hears of the change before the
				// screen ends.
				PPImpl.getInstance().getDelegate().onAccountTransform();
				super.onSuccess(result);
			}

			@Override
			public void onError(Throwable e) {
				PPLogin.failed(PPMemberMerge.this, e, email, passwd);
			}
		});
	}
}

/*
 * Email login screen. Buttons either log in, or end the screen with a result code for the
 * controller. An SNS button starts that SNS login screen for a result and passes on any result
 * other than a cancel. A failed login goes through failed(), which also serves sign-up and merge,
 * to end with the merge data or stay open with an error toast.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPTwtLogin;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Email login. Ends with DialogLoginCallback's results, 777 and the merge data, 16 (reset
 * password, with the typed "EMAIL") or RESULT_CANCELED (the sign-up button). An "EMAIL" extra
 * fills the address in. The SNS buttons run that sign-in here and pass on how it ended.
 */
public class PPLogin extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window w = getWindow();
		PasswordDiagFactory.frame(w, ResourceUtil.get_string("pp_login"), "pp_diag_login", "pp_diag_login_btn");
		PasswordDiagFactory.tv(w, "pp_diag_login_email").setText(getIntent().getStringExtra("EMAIL"));
		PasswordDiagFactory.click(w, "pp_diag_btn_login", v -> login(PasswordDiagFactory.text(w, "pp_diag_login_email"), PasswordDiagFactory.text(w, "pp_diag_login_pass")));
		PasswordDiagFactory.click(w, "pp_diag_btn_forget_passwd", v -> {
			// The typed address goes along so the reset screen can fill it in.
			setResult(LoginController.RESCODE_LOGIN_RESETPASSWD, new Intent().putExtra("EMAIL", PasswordDiagFactory.text(w, "pp_diag_login_email")));
			finish();
		});
		PasswordDiagFactory.click(this, "pp_diag_btn_cancel", RESULT_CANCELED);
		PasswordDiagFactory.click(w, "pp_diag_facebook_signup_loginBtn", v -> openSnsLogin(PPFbLogin.class));
		PasswordDiagFactory.click(w, "pp_diag_twitter_signup_loginBtn", v -> openSnsLogin(PPTwtLogin.class));
	}

	private void openSnsLogin(Class<?> screen) {
		// All of this screen's extras, including "EMAIL", are forwarded to the SNS screen. The
		// request code is not checked on return.
		startActivityForResult(new Intent(this, screen).putExtras(getIntent()), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled SNS login leaves this screen open. Any other code, RESULT_OK included, is
		// passed up with its data and this screen ends.
		if (resultCode != RESULT_CANCELED) {
			setResult(resultCode, data);
			finish();
		}
	}

	private void login(final String email, final String passwd) {
		// Both fields must be non-empty before the server is called. Otherwise a toast appears and
		// nothing else happens.
		if (email.length() == 0 || passwd.length() == 0) {
			PasswordDiagFactory.toast(this, "pp_login_blank");
			return;
		}
		startLoading();
		// Only onError is overridden. Success is handled by DialogUtil.DialogLoginCallback.
		PPCore.getInstance().login(email, passwd, new DialogUtil.DialogLoginCallback(this) {
			@Override
			public void onError(Throwable e) {
				failed(PPLogin.this, e, email, passwd);
			}
		});
	}

	/**
	 * After a failed email login or registration: ends act with 777 and the merge data when the
	 * server asks for a member merge, else tells why and stays.
	 */
	static void failed(PPDialog act, Throwable e, String email, String passwd) {
		// The loading state is stopped first, so it ends on both branches.
		act.stopLoading();
		String nick = PasswordDiagFactory.mergeNickname(e);
		// An empty nickname still counts as a merge request, since mergeNickname returns null only
		// for other errors.
		if (nick != null) {
			act.setResult(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE, DialogUtil.createMemberMergeIntent(email, passwd, nick));
			act.finish();
		} else {
			PasswordDiagFactory.toastError(act, e, "pp_login_fail");
		}
	}
}

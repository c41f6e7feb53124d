/*
 * Password screen for a member whose first-run auto-login needs a password. It reads the email and
 * nickname from LoginControllerDataStore, logs in with the typed password, and reports the result
 * to the calling controller. A failed login leaves it open with an error toast.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.view.Window;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Asks the member auto-login could not sign in without a password (LoginControllerDataStore)
 * for it and logs in. Ends with RESULT_OK, 22 (adult verification due) or 19 (another account).
 */
public class PPFirstrunCheckPasswd extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window w = getWindow();
		// The email is read once here, so the data store must be filled before this screen starts.
		final String email = LoginControllerDataStore.getEmail();
		PasswordDiagFactory.frame(w, ResourceUtil.get_string("pp_diag_check_passwd"), "pp_diag_check_passwd", "pp_diag_firstrun_check_passwd_btn");
		PasswordDiagFactory.tv(w, "pp_diag_check_passwd_nickname").setText(LoginControllerDataStore.getNickname());
		PasswordDiagFactory.tv(w, "pp_diag_check_passwd_top_text").setText(getString(ResourceUtil.get_string("pp_check_passwd_content_email"), email));
		// The other-account button ends the screen at once with RESCODE_FIRSTPASSWORD_LOGIN,
		// without logging in.
		PasswordDiagFactory.click(this, "pp_diag_btn_other_account", LoginController.RESCODE_FIRSTPASSWORD_LOGIN);
		PasswordDiagFactory.click(w, "pp_diag_btn_confirm", v -> {
			String passwd = PasswordDiagFactory.text(w, "pp_diag_check_passwd_password");
			// An empty password never reaches the server, and the screen stays open.
			if (passwd.length() == 0) {
				PasswordDiagFactory.toast(this, "pp_login_blank");
				return;
			}
			startLoading();
			PPCore.getInstance().login(email, passwd, new ApiCallbackAdapter<Member>() {
				@Override
				public void onSuccess(Member result) {
					stopLoading();
					// Adult verification is checked only after a successful login, picking
					// RESCODE_FIRSTPASSWORD_ADULT over RESULT_OK.
					setResult(PPCore.getInstance().isRequireAdultAuth() ? LoginController.RESCODE_FIRSTPASSWORD_ADULT : RESULT_OK);
					finish();
				}

				@Override
				public void onError(Throwable e) {
					stopLoading();
					PasswordDiagFactory.toastError(PPFirstrunCheckPasswd.this, e, "pp_login_fail");
				}
			});
		});
	}
}

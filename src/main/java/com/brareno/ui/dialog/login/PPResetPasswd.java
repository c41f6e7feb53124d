/*
 * Password reset screen. It sends a reset mail to the typed address and, once sent, ends with
 * RESULT_OK. Cancel ends it with RESULT_CANCELED. end() reads the field again on both paths, so
 * the caller always gets back what was typed. Send errors show a toast and keep the screen open.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Sends a password reset mail. Ends with RESULT_OK once sent or RESULT_CANCELED, both with the
 * address under "EMAIL" (the controllers go back to Login either way). An "EMAIL" extra fills the
 * address in.
 */
public class PPResetPasswd extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window w = getWindow();
		PasswordDiagFactory.frame(w, ResourceUtil.get_string("pp_reset_passwd"), "pp_diag_reset_passwd", "pp_diag_reset_passwd_btn");
		PasswordDiagFactory.tv(w, "pp_diag_reset_passwd_email").setText(getIntent().getStringExtra("EMAIL"));
		PasswordDiagFactory.click(w, "pp_diag_btn_cancel", v -> end(RESULT_CANCELED));
		PasswordDiagFactory.click(w, "pp_diag_reset_passwd_send_code", v -> {
			// An empty address is stopped here, before any request is sent.
			if (PasswordDiagFactory.text(w, "pp_diag_reset_passwd_email").length() == 0) {
				PasswordDiagFactory.toast(this, "pp_login_blank");
				return;
			}
			startLoading();
			PPCore.getInstance().resetPassword(PasswordDiagFactory.text(w, "pp_diag_reset_passwd_email"), new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					stopLoading();
					PasswordDiagFactory.toast(PPResetPasswd.this, "pp_reset_passwd_success");
					end(RESULT_OK);
				}

				@Override
				public void onError(Throwable e) {
					stopLoading();
					// API errors that have no message of their own say the address is not
					// registered. Non-API errors show the network message.
					PasswordDiagFactory.toastError(PPResetPasswd.this, e, "pp_err_message_fail_non_reg_email");
				}
			});
		});
	}

	private void end(int resultCode) {
		// The field is read when end() runs, so even a cancel returns the address as currently
		// typed.
		setResult(resultCode, new Intent().putExtra("EMAIL", PasswordDiagFactory.text(getWindow(), "pp_diag_reset_passwd_email")));
		finish();
	}
}

/*
 * Confirmation screen for merging this device's member into an existing account. The account is
 * given either by "EMAIL" or by "SNS" with its tokens in the intent. Confirm sends every extra to
 * mergeMember. On success, the delegate hears of the account change and DialogUtil's callback
 * finishes. Cancel returns the email so the caller can fill it back in.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Confirms merging this device's member into the account of the merge data (DialogUtil's
 * createMemberMergeIntent or createMemberMergeSNSIntent) and merges. Ends with
 * DialogLoginCallback's results, or RESULT_CANCELED with the account's "EMAIL".
 */
public class PPMemberMergeConfirm extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window w = getWindow();
		final Intent i = getIntent();
		final String email = i.getStringExtra("EMAIL");
		final String sns = i.getStringExtra("SNS");
		PasswordDiagFactory.frame(w, ResourceUtil.get_string("pp_member_merge_confirm_title"), "pp_diag_member_merge_confirm",
				"pp_diag_member_merge_confirm_btn");
		PasswordDiagFactory.tv(w, "pp_member_merge_msg1").setText(getString(ResourceUtil.get_string("pp_member_merge_confirm"), i.getStringExtra("MEMBER_NAME")));
		// The account line shows the email when there is one, otherwise the SNS name.
		PasswordDiagFactory.tv(w, "pp_member_merge_confirm_email").setText(email != null ? email : sns);
		PasswordDiagFactory.click(w, "pp_diag_btn_cancel", v -> {
			// On an SNS merge, email is null, and that null is what goes back under "EMAIL".
			setResult(RESULT_CANCELED, new Intent().putExtra("EMAIL", email));
			finish();
		});
		PasswordDiagFactory.click(w, "pp_diag_btn_confirm", v -> {
			startLoading();
			// Extras that are absent are passed as null, so one call covers both email and SNS
			// merges.
			PPCore.getInstance().mergeMember(email, i.getStringExtra("ETC"), sns, i.getStringExtra("SNS_LOGIN_TOKEN"),
					i.getStringExtra("SNS_LOGIN_TOKEN_SECRET"), new DialogUtil.DialogLoginCallback(this) {
						@Override
						public void onSuccess(Member result) {
							PPImpl.getInstance().getDelegate().onAccountTransform();
							super.onSuccess(result);
						}

						@Override
						public void onError(Throwable e) {
							// Unlike login and sign-up, a failure here shows an error without any
							// merge check, and the screen stays open.
							stopLoading();
							PasswordDiagFactory.toastError(PPMemberMergeConfirm.this, e, "pp_login_fail");
						}
					});
		});
	}
}

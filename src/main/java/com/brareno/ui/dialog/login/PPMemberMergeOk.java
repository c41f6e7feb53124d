/*
 * Closing screen after sign-up or merge. It greets the logged-in member by nickname and ends with
 * RESULT_OK, or with the find-friends code after it opens the dashboard's friends tab.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.view.Window;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

/**
 * Welcomes the member once sign-up or merge is done. Ends with RESULT_OK (also on back), or
 * with 18 after opening the dashboard's friends tab.
 */
public class PPMemberMergeOk extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window w = getWindow();
		PasswordDiagFactory.frame(w, ResourceUtil.get_string("pp_signup_ok_title"), "pp_diag_member_merge_ok", "pp_diag_signup_ok_btn");
		PasswordDiagFactory.tv(w, "pp_member_merge_msg1")
				.setText(getString(ResourceUtil.get_string("pp_signup_welcome"), PPCore.getInstance().getLoginMember().getNickname()));
		PasswordDiagFactory.click(this, "pp_diag_signup_ok_complete", RESULT_OK);
		PasswordDiagFactory.click(w, "pp_diag_signup_ok_find_frnd", v -> {
			// The dashboard is opened before this screen ends, and RESCODE_SIGNUPOK_FINDFRND tells
			// the controller it was opened.
			UIHelper.openDashboard(this, BrareNoMain.TabId.Friend);
			setResult(LoginController.RESCODE_SIGNUPOK_FINDFRND);
			finish();
		});
	}

	/** The controller waits for an answer and takes no keys. */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
}

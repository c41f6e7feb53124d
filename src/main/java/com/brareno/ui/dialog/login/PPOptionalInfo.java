/*
 * Optional profile step after sign-up. An empty feeling ends the screen with no request. A typed
 * one is sent to the server and stored on the logged-in member. A failure keeps the screen open
 * with an error toast.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.view.Window;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.dialog.PPDialog;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.internal.ResourceUtil;

/**
 * The new member's optional profile: the feeling (a word about oneself). Confirm saves a typed
 * one and ends with RESULT_OK; back skips it (the controller goes on the same way).
 */
public class PPOptionalInfo extends PPDialog {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window w = getWindow();
		PasswordDiagFactory.frame(w, ResourceUtil.get_string("pp_optionalinfo_title"), "pp_diag_optional_info", "pp_diag_optionalinfo_btn");
		PasswordDiagFactory.click(w, "pp_diag_optionalinfo_confirmBtn", v -> {
			final String feeling = PasswordDiagFactory.text(w, "pp_player_feeling");
			// Leaving the field empty counts as done: RESULT_OK is set and no server call is made.
			if (feeling.length() == 0) {
				setResult(RESULT_OK);
				finish();
				return;
			}
			startLoading();
			PPCore.getInstance().updateOptionalInfo(feeling, new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					stopLoading();
					// The local member is updated only after the server accepts the value, so a
					// failure leaves it unchanged.
					PPCore.getInstance().getLoginMember().setFeeling(feeling);
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onError(Throwable e) {
					stopLoading();
					PasswordDiagFactory.toastError(PPOptionalInfo.this, e, "pp_err_update_memberinfo");
				}
			});
		});
	}
}

/*
 * Password prompt dialog built on the pp_diag frame. The constructor fills the frame, shows the
 * member's email in the top text, and wires OK to the check listener and cancel to cancel(). OK
 * leaves closing the dialog to the listener. The optional link and optional button start hidden
 * and are shown only when a caller sets them.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;

/**
 * Asks the member for the password (pp_diag frame with pp_diag_check_passwd). Made by
 * PasswordDiagFactory.createPasswdInputDiag.
 */
public class PasswordInputDiag extends Dialog {

	PasswordInputDiag(Context ctx, String email, final PasswordDiagFactory.OnPasswordCheckListener checkListener) {
		super(ctx, ResourceUtil.get_style("pp_dialog"));
		setContentView(ResourceUtil.get_layout("pp_diag"));
		// The frame must be set as content first, so that frame() can find the head, content and
		// bottom containers in the window.
		PasswordDiagFactory.frame(getWindow(), ResourceUtil.get_string("pp_diag_check_passwd"), "pp_diag_check_passwd", "pp_diag_check_passwd_btn");
		PasswordDiagFactory.tv(getWindow(), "pp_diag_check_passwd_top_text")
				.setText(ctx.getString(ResourceUtil.get_string("pp_check_passwd_content_email"), email));
		// The password is read when OK is pressed, not when the dialog is built.
		getOkButton().setOnClickListener(v -> checkListener.onCheck(PasswordDiagFactory.text(getWindow(), "pp_diag_check_passwd_password")));
		// cancel() goes through the OnCancelListener that PasswordDiagFactory sets after
		// construction.
		PasswordDiagFactory.click(getWindow(), "pp_diag_check_passwd_btn_cancel", v -> cancel());
	}

	/** Shows the link under the password field. */
	public void setOptionalLink(int textResId, View.OnClickListener listener) {
		show("pp_diag_check_passwd_optional_link", listener).setText(textResId);
	}

	/** Shows the extra button under the password field. */
	public void setOptionalButton(String text, View.OnClickListener listener) {
		show("pp_diag_check_passwd_optional", listener).setText(text);
	}

	private TextView show(String id, View.OnClickListener listener) {
		// Reuses PasswordDiagFactory.click for the listener, then casts, so the id must name a
		// TextView or a subclass such as Button.
		TextView v = (TextView) PasswordDiagFactory.click(getWindow(), id, listener);
		v.setVisibility(View.VISIBLE);
		return v;
	}

	/** The frame has its own title bar. */
	@Override
	public void setTitle(int titleId) {
		// The title goes into the frame's own head text, not the window title that Dialog.setTitle
		// would set.
		PasswordDiagFactory.tv(getWindow(), "pp_diag_head_txt").setText(titleId);
	}

	public Button getOkButton() {
		return (Button) findViewById(ResourceUtil.get_id("pp_diag_check_passwd_btn_confirm"));
	}
}

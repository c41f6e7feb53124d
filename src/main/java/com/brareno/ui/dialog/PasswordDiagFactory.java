/*
 * Builds the password dialogs as plain Dialogs driven by the calling Activity's managed dialog
 * ids. It also holds the static helpers the login screens share to fill the pp_diag frame, look up
 * views by resource name, wire clicks, and turn failures into toasts. Each dialog moves to the
 * next one by dismissing itself and asking the Activity to show another id, so the Activity must
 * define every id passed in. toastError and mergeNickname together sort an API failure into a
 * merge request, a known error message, or a default message.
 */
package com.brareno.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Password dialogs of the saved-payment flow, and the helpers every membership dialog uses to fill
 * the pp_diag frame (title in pp_diag_head_txt, content in pp_diag_content, buttons in
 * pp_diag_bottom).
 */
public class PasswordDiagFactory {

	/**
	 * Receives the text typed in the password field when OK is pressed. The listener decides
	 * whether the dialog closes.
	 */
	public interface OnPasswordCheckListener {
		void onCheck(String password);
	}

	/**
	 * The OK button hands the typed password to checkListener and leaves the dialog open; cancel and
	 * back go to cancelListener. With showForget its "forgot password" link closes it and shows
	 * act's dialog findPasswdDialogId.
	 */
	public static PasswordInputDiag createPasswdInputDiag(final Activity act, final int findPasswdDialogId, String email,
			boolean showForget, OnPasswordCheckListener checkListener, DialogInterface.OnCancelListener cancelListener) {
		// The constructor already wires OK and cancel. Only the cancel listener and the optional
		// link are set up here.
		final PasswordInputDiag diag = new PasswordInputDiag(act, email, checkListener);
		diag.setOnCancelListener(cancelListener);
		// click returns the link view, so the same chain hides it when showForget is false.
		click(diag.getWindow(), "pp_diag_check_passwd_forget", v -> {
			diag.dismiss();
			act.showDialog(findPasswdDialogId);
		}).setVisibility(showForget ? View.VISIBLE : View.GONE);
		return diag;
	}

	/**
	 * Sends a password reset mail to the typed address (the member's own at first) while act shows
	 * its dialog loadingDialogId; then back to passwdInputDialogId, or sendFailDialogId on failure.
	 * Cancel returns to passwdInputDialogId.
	 */
	public static Dialog createSendPasswdMailDiag(final Activity act, final int passwdInputDialogId, final int loadingDialogId,
			final int sendFailDialogId) {
		final Dialog diag = new Dialog(act, ResourceUtil.get_style("pp_dialog"));
		diag.setContentView(ResourceUtil.get_layout("pp_diag"));
		final Window w = diag.getWindow();
		frame(w, ResourceUtil.get_string("pp_reset_passwd"), "pp_diag_reset_passwd", "pp_diag_reset_passwd_btn");
		// The field starts with the logged-in member's email. The user may edit it, and the text
		// read when send is pressed is what gets sent.
		tv(w, "pp_diag_reset_passwd_email").setText(PPCore.getInstance().getLoginMember().getEmail());
		// Cancel and back reopen the password input. dismiss() at the send step does not fire this
		// listener, so sending does not bring that dialog back at once.
		diag.setOnCancelListener(d -> act.showDialog(passwdInputDialogId));
		click(w, "pp_diag_btn_cancel", v -> diag.cancel());
		click(w, "pp_diag_reset_passwd_send_code", v -> {
			diag.dismiss();
			act.showDialog(loadingDialogId);
			// The views of w are still reachable after dismiss, so the edited address is read
			// here.
			PPCore.getInstance().resetPassword(text(w, "pp_diag_reset_passwd_email"), new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					// The loading dialog is dismissed before the next managed dialog is shown, on
					// both success and failure.
					act.dismissDialog(loadingDialogId);
					toast(act, "pp_reset_passwd_success");
					act.showDialog(passwdInputDialogId);
				}

				@Override
				public void onError(Throwable e) {
					act.dismissDialog(loadingDialogId);
					act.showDialog(sendFailDialogId);
				}
			});
		});
		return diag;
	}

	/**
	 * Fills the pp_diag frame already set on w: the title and the two layouts, by name.
	 */
	public static void frame(Window w, int titleResId, String contentLayout, String buttonLayout) {
		// The title is taken as a string resource id, as ResourceUtil.get_string returns one.
		tv(w, "pp_diag_head_txt").setText(titleResId);
		// buttonLayout is inflated only together with a content layout. With a null contentLayout,
		// both the content and bottom areas stay as the frame left them.
		if (contentLayout != null) {
			w.getLayoutInflater().inflate(ResourceUtil.get_layout(contentLayout), (ViewGroup) w.findViewById(ResourceUtil.get_id("pp_diag_content")));
			w.getLayoutInflater().inflate(ResourceUtil.get_layout(buttonLayout), (ViewGroup) w.findViewById(ResourceUtil.get_id("pp_diag_bottom")));
		}
	}

	/**
	 * Looks the id up by resource name on each call and casts it. An id with no view in w gives
	 * null.
	 */
	public static TextView tv(Window w, String id) {
		return (TextView) w.findViewById(ResourceUtil.get_id(id));
	}

	public static String text(Window w, String id) {
		return tv(w, id).getText().toString();
	}

	/**
	 * Returns the view so callers can chain visibility or text changes after wiring the click.
	 */
	public static View click(Window w, String id, View.OnClickListener listener) {
		View v = w.findViewById(ResourceUtil.get_id(id));
		v.setOnClickListener(listener);
		return v;
	}

	/**
	 * The view ends act with resultCode.
	 */
	public static View click(final Activity act, String id, final int resultCode) {
		// Acts on act's own window, so the view must be part of act's content.
		return click(act.getWindow(), id, v -> {
			act.setResult(resultCode);
			act.finish();
		});
	}

	public static void toast(Context ctx, String stringName) {
		Toast.makeText(ctx, ResourceUtil.get_string(stringName), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tells the user why a membership request failed; API errors without a message of their own
	 * show defaultStringName.
	 */
	public static void toastError(Context ctx, Throwable e, String defaultStringName) {
		// Anything that is not an ApiFailException, such as a network failure, shows the network
		// error string.
		String name = "pp_error_network_diag";
		if (e instanceof ApiFailException) {
			// Only the listed result codes have their own message. Every other API code uses
			// defaultStringName.
			switch (((ApiFailException) e).resultCode) {
				case API_ERR_AUTH_MEMBER:
					name = "pp_check_passwd_wrong_passwd";
					break;
				case API_ERR_REGISTER_DUP_EMAIL:
				case API_ERR_REQ_DUP_EMAIL:
					name = "pp_signup_email_wrong_already";
					break;
				case API_ERR_REQ_DUP_NICKNAME:
					name = "pp_signup_nick_wrong_already";
					break;
				case API_ERR_REQ_INVALID_NICKNAME:
					name = "pp_signup_nick_wrong_ngword";
					break;
				default:
					name = defaultStringName;
					break;
			}
		}
		toast(ctx, name);
	}

	/**
	 * The nickname of the account to merge into when e asks for a member merge (error params
	 * "nickname"), else null.
	 */
	public static String mergeNickname(Throwable e) {
		// Returns null only when e is not a merge request. Callers check for null, not for empty.
		if (!(e instanceof ApiFailException) || ((ApiFailException) e).resultCode != ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
			return null;
		}
		ApiFailException ae = (ApiFailException) e;
		// A merge request with no "nickname" param still returns "" rather than null, so the
		// caller still takes the merge branch.
		return ae.errorParams == null || ae.errorParams.get("nickname") == null ? "" : ae.errorParams.get("nickname");
	}
}

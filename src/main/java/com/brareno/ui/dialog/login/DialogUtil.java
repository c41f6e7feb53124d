/*
 * Builds intents that carry member-merge details, and supplies login callbacks that end a dialog
 * once the server returns a member. DialogLoginCallbackExtern takes a registration result, pulls
 * out its member and hands it to DialogLoginCallback. That callback stops the dialog's loading
 * state, picks a result code from the adult-auth settings and the member's registration path, then
 * finishes the dialog.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PPDialog;

public class DialogUtil {
	/**
	 * The password goes under the "ETC" key, next to "EMAIL" and "MEMBER_NAME"; whoever reads the
	 * intent must use these same keys.
	 */
	public static Intent createMemberMergeIntent(final String email, final String passwd, final String nickName) {
		Intent data = new Intent();
		data.putExtra("EMAIL", email);
		data.putExtra("ETC", passwd);
		data.putExtra("MEMBER_NAME", nickName);
		return data;
	}

	public static Intent createMemberMergeSNSIntent(final String nickName, final String snsCd, final String accessToken, final String accessTokenSecret) {
		Intent data = new Intent();
		data.putExtra("SNS", snsCd);
		data.putExtra("SNS_LOGIN_TOKEN", accessToken);
		data.putExtra("SNS_LOGIN_TOKEN_SECRET", accessTokenSecret);
		data.putExtra("MEMBER_NAME", nickName);

		return data;
	}

	/**
	 * Only onSuccess is overridden, so failures and other callbacks keep the default behaviour of
	 * ApiCallbackAdapter.
	 */
	static class DialogLoginCallbackExtern extends ApiCallbackAdapter<RegisterResult> {
		DialogLoginCallback loginCallback;

		public DialogLoginCallbackExtern(PPDialog act) {
			loginCallback = new DialogLoginCallback(act);
		}

		@Override
		public void onSuccess(RegisterResult result) {
			loginCallback.onSuccess(result.getMember());
		}
	}
	
	static class DialogLoginCallback extends ApiCallbackAdapter<Member> {
		PPDialog act;
		
		public DialogLoginCallback(PPDialog act) {
			this.act = act;
		}

		@Override
		public void onSuccess(Member result) {
			act.stopLoading();
			if(PPCore.getInstance().isRequireAdultAuth()){
				// Starts as the empty string so the equals check below never runs on null when the
				// member has no registration path.
				String regPath = "";
				if(!TextUtils.isEmpty(result.getRegPath())){
					regPath = result.getRegPath();
				}
				
				// A special-case app with path "PMANG" notifies the delegate and ends with
				// RESCODE_ERROR; any other member ends with RESCODE_LOGIN_ADULT when adult auth is
				// required.
				if(Util.isSpecialCase(PPCore.getInstance().getConfig().appId) && regPath.equals("PMANG")){
					PPImpl.getInstance().getDelegate().onFailedToCertifyAdultPmang();
					act.setResult(LoginController.RESCODE_ERROR);
				}else{
					act.setResult(LoginController.RESCODE_LOGIN_ADULT);
				}	
			}else{
				act.setResult(Activity.RESULT_OK);	
			}
			// Every branch reaches finish, so whatever started the dialog receives the code set
			// above.
			act.finish();
		}
	}
}

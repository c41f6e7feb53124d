package com.brareno.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.login.DialogUtil;
import com.brareno.ui.dialog.login.LoginController;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Signs in through the platform server's page for one sign-in service, shown in a WebView. The
 * page ends at brareno://sns?token=..&secret=.. (no token = cancelled), which PPCore's snsLogin
 * then uses. Opened by a membership controller (extra FLOW) it ends like DialogUtil's login
 * callback (RESULT_OK, 17 or 400) or with 777 and the merge data; opened by SnsLoginHelper it
 * ends with RESULT_OK and the SnsService under "SNS".
 */
public class PPFbLogin extends PPDialog {

	/** The service's code: the SnsService name, or PMANG. */
	protected String getSnsCode() {
		// The lower-cased code picks both the title string (pp_sns_fb) and the URL path
		// (/sns/fb/login).
		return "FB";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate leaves the frame empty because getContentId is 0, so the WebView is added
		// straight into pp_diag_content.
		super.onCreate(savedInstanceState);
		String code = getSnsCode();
		PasswordDiagFactory.frame(getWindow(),
				ResourceUtil.get_string(code.equals("PMANG") ? "pp_pmang" : "pp_sns_" + code.toLowerCase()), null, null);
		WebView web = new WebView(this);
		((ViewGroup) findViewById(ResourceUtil.get_id("pp_diag_content"))).addView(web);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Other URLs load in the WebView as usual; only the custom link is caught, and
				// returning true keeps the WebView from loading it.
				if (!url.startsWith("brareno://sns")) {
					return false;
				}
				Uri uri = Uri.parse(url);
				login(uri.getQueryParameter("token"), uri.getQueryParameter("secret"));
				return true;
			}
		});
		PPConfig config = PPCore.getInstance().getConfig();
		RequestProcessor.ApiHost host = RequestProcessor.ApiHost.getHostByApiServer(config.targetServer);
		boolean http = config.targetServer == PPConfig.ApiServer.QA;
		web.loadUrl((http ? "http://" : "https://") + host.host + host.urlPrefix + "/sns/" + code.toLowerCase() + "/login");
	}

	private void login(final String token, final String secret) {
		// No token means the page ended without a sign-in: the screen closes with the default
		// result and no data.
		if (token == null) {
			finish();
			return;
		}
		startLoading();
		PPCore.getInstance().snsLogin(getSnsCode(), token, secret, new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member result) {
				stopLoading();
				int resultCode = RESULT_OK;
				Intent data = new Intent();
				// Without a FLOW extra the caller gets only the service used. With one, the
				// adult-auth check may change the code; otherwise RESULT_OK stays.
				if (!getIntent().hasExtra(MembershipProcessController.LOGIN_BUNDLE_KEY_FLOW)) {
					data.putExtra("SNS", SnsService.valueOf(getSnsCode()));
				} else if (PPCore.getInstance().isRequireAdultAuth()) {
					// The same choice as DialogUtil.DialogLoginCallback, which this package cannot use.
					if (Util.isSpecialCase(PPCore.getInstance().getConfig().appId) && "PMANG".equals(result.getRegPath())) {
						PPImpl.getInstance().getDelegate().onFailedToCertifyAdultPmang();
						resultCode = LoginController.RESCODE_ERROR;
					} else {
						resultCode = LoginController.RESCODE_LOGIN_ADULT;
					}
				}
				setResult(resultCode, data);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				// A non-null nickname means the accounts must be merged: the token and secret go
				// back to the caller in the merge intent instead of a toast.
				String nick = PasswordDiagFactory.mergeNickname(e);
				if (nick != null) {
					setResult(MembershipProcessController.RESCODE_COMMON_MEMBER_MERGE,
							DialogUtil.createMemberMergeSNSIntent(nick, getSnsCode(), token, secret));
				} else {
					PasswordDiagFactory.toastError(PPFbLogin.this, e, "pp_login_fail");
				}
				finish();
			}
		});
	}
}

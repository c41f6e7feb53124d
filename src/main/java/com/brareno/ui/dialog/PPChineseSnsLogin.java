/*
 * Reuses the whole flow of PPFbLogin; only the code comes from the "SNS" extra, which must be
 * present.
 */
package com.brareno.ui.dialog;

/**
 * Sign-in through WEIBO or KAIXIN: PPFbLogin with the service named by the "SNS" extra.
 */
public class PPChineseSnsLogin extends PPFbLogin {

	@Override
	protected String getSnsCode() {
		return getIntent().getStringExtra("SNS");
	}
}

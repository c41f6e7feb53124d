/*
 * Reuses the whole PPFbLogin screen and changes only the service code it returns.
 */
package com.brareno.ui.dialog;

/**
 * Sign-in through Twitter: PPFbLogin with the service code TWT.
 */
public class PPTwtLogin extends PPFbLogin {

	@Override
	protected String getSnsCode() {
		return "TWT";
	}
}

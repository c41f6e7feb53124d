/*
 * Reuses the whole PPFbLogin screen and changes only the service code it returns.
 */
package com.brareno.ui.dialog;

/**
 * Sign-in through Pmang: PPFbLogin with the service code PMANG.
 */
public class PPPmangLogin extends PPFbLogin {

	@Override
	protected String getSnsCode() {
		return "PMANG";
	}
}

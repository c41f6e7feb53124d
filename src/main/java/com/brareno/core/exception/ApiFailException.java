/*
 * Carries a server error code and its optional parameters; PPCore.AutoLogin throws it for any
 * answer it cannot route to a login or to a specific prompt.
 */
package com.brareno.core.exception;

import com.brareno.core.ErrorCode;

import java.util.HashMap;

/**
 * The server answered with a result code other than API_OK. A null code stands for
 * API_ERR_UNKNOWN, so resultCode is never null.
 */
public class ApiFailException extends Exception {

	private static final long serialVersionUID = 1L;

	public final ErrorCode resultCode;

	/** Parameters the server sent with the error, or null. */
	public final HashMap<String, String> errorParams;

	public ApiFailException(ErrorCode resultCode) {
		this(resultCode, null);
	}

	public ApiFailException(ErrorCode resultCode, HashMap<String, String> errorParams) {
		// The message is the code's text plus, when params are present, a space and the map's
		// text; with both null it is API_ERR_UNKNOWN's text alone.
		super((resultCode == null ? ErrorCode.API_ERR_UNKNOWN : resultCode) + (errorParams == null ? "" : " " + errorParams));
		this.resultCode = resultCode == null ? ErrorCode.API_ERR_UNKNOWN : resultCode;
		this.errorParams = errorParams;
	}
}

/*
 * Checked exception for a request with no usable answer; PPCore.AutoLogin also wraps an unparsable
 * body in it.
 */
package com.brareno.core.exception;

/**
 * The request did not get a usable answer (I/O error or HTTP error status); it may be retried.
 */
public class RequestFailException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestFailException(String message, Throwable cause) {
		super(message, cause);
	}
}

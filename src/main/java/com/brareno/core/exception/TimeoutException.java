/*
 * Checked exception for a timed-out request, keeping the underlying cause.
 */
package com.brareno.core.exception;

/**
 * The request timed out; it may be retried.
 */
public class TimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimeoutException(String message, Throwable cause) {
		super(message, cause);
	}
}

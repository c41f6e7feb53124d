/*
 * Checked exception carrying only a message, for a task stopped before it finished.
 */
package com.brareno.core.exception;

/**
 * The user or a failed step canceled the task.
 */
public class TaskCanceledException extends Exception {

	private static final long serialVersionUID = 1L;

	public TaskCanceledException(String message) {
		super(message);
	}
}

/*
 * Ties each level that PPCore.isLoggable compares to Android's Log priority constant; the
 * comparison uses that number, not the enum order.
 */
package com.brareno.core;

import android.util.Log;

/**
 * The numbers are android.util.Log's priorities, so they rise with severity: a message is logged
 * when its level's number is at or above the configured one.
 */
public enum LogLevel {
	DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

	public final int logLevel;

	LogLevel(int logLevel) {
		this.logLevel = logLevel;
	}
}

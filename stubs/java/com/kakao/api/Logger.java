/* Stand-in for the Kakao SDK's Logger: debug lines go to the Android log at Kakao.LogLevel.Debug. */
package com.kakao.api;

import android.util.Log;

public class Logger {
	private static final Logger instance = new Logger();
	Kakao.LogLevel level;

	public static Logger getInstance() {
		return instance;
	}

	public void d(String tag, String msg) {
		if (level == Kakao.LogLevel.Debug) Log.d(tag, msg);
	}
}

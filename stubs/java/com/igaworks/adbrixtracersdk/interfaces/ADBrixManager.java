/* Stand-in for IGAWorks' ADBrix ad tracker: logs the sessions and events it is given. */
package com.igaworks.adbrixtracersdk.interfaces;

import android.content.Context;
import android.util.Log;

public class ADBrixManager {
	public static void startSession(Context context) {
		Log.i("ADBrix", "startSession " + context.getPackageName());
	}

	public static void endSession() {
		Log.i("ADBrix", "endSession");
	}

	public static void firstTimeExperience(String name) {
		Log.i("ADBrix", "firstTimeExperience " + name);
	}
}

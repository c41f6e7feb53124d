/* Stand-in for Unity's engine class com.unity3d.player.UnityPlayer: the game activity and the message channel to the game's objects. */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Every message sent, as "<object> <method> <message>", for the example and tests to read and clear. */
	public static final List<String> messages = new ArrayList<String>();

	/**
	 * Unity calls the game object's method; this stub only records it.
	 */
	public static void UnitySendMessage(String obj, String method, String msg) {
		String line = obj + " " + method + " " + msg;
		messages.add(line);
		System.out.println("UnitySendMessage " + line);
	}
}

/*
 * register and unregister each reset the stored backoff to 3000 ms, then pass an intent aimed at
 * the services framework to send. On its first use, send also registers the one retry receiver.
 * register checks nothing itself; call checkDevice and checkManifest beforehand so a missing
 * framework or manifest entry shows up as an exception. Package-private accessors let other
 * classes in this package read and change the stored id and backoff.
 */
package com.brareno.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

/**
 * Registers the device with GCM (intents to the Google services framework) and keeps the
 * registration id ("" when none) and the retry backoff in shared preferences.
 */
public final class GCMRegistrar {
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final int DEFAULT_BACKOFF_MS = 3000;
	/**
	 * Created once per process on the application context and never unregistered; guarded by
	 * send's lock.
	 */
	private static GCMBroadcastReceiver sRetryReceiver;

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException when the Google services framework is not installed. */
	public static void checkDevice(Context context) {
		try {
			// Only whether the package exists matters; the returned PackageInfo is discarded.
			context.getPackageManager().getPackageInfo(GSF_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new UnsupportedOperationException("Device does not have package " + GSF_PACKAGE);
		}
	}

	/**
	 * Throws IllegalStateException unless the manifest declares <pkg>.permission.C2D_MESSAGE and a
	 * receiver guarded by c2dm's SEND permission takes both REGISTRATION and RECEIVE.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		try {
			// A successful lookup proves the manifest declares the permission; the returned info
			// is unused.
			pm.getPermissionInfo(pkg + ".permission.C2D_MESSAGE", 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException("Application does not define permission " + pkg + ".permission.C2D_MESSAGE");
		}
		for (String action : new String[] { "com.google.android.c2dm.intent.REGISTRATION", "com.google.android.c2dm.intent.RECEIVE" }) {
			boolean found = false;
			// Only receivers in this package that take the package name as category are queried. A
			// receiver that matches but lacks the SEND permission does not count, so an unguarded
			// one still fails the check.
			for (ResolveInfo ri : pm.queryBroadcastReceivers(new Intent(action).setPackage(pkg).addCategory(pkg), 0)) {
				found |= "com.google.android.c2dm.permission.SEND".equals(ri.activityInfo.permission);
			}
			if (!found) {
				throw new IllegalStateException("No receiver allowed to receive " + action);
			}
		}
	}

	public static void register(Context context, String... senderIds) {
		resetBackoff(context);
		// Several sender ids go out as one comma-joined extra: register(ctx, "1", "2") sends
		// "1,2", and no ids send "".
		internalRegister(context, TextUtils.join(",", senderIds));
	}

	static void internalRegister(Context context, String senderId) {
		send(context, new Intent("com.google.android.c2dm.intent.REGISTER").putExtra("sender", senderId));
	}

	/** Also forgets the stored id, so the next start registers again. */
	public static void unregister(Context context) {
		resetBackoff(context);
		// The id is cleared before the intent goes out, so isRegistered reads false even if no
		// reply ever comes.
		setRegistrationId(context, "");
		internalUnregister(context);
	}

	static void internalUnregister(Context context) {
		send(context, new Intent("com.google.android.c2dm.intent.UNREGISTER"));
	}

	private static synchronized void send(Context context, Intent intent) {
		// Synchronized so that two first calls cannot both register a receiver.
		if (sRetryReceiver == null) {
			// The retry alarm's broadcast is implicit and unguarded, so only a receiver registered
			// here gets it (GCMBroadcastReceiver checks its token).
			sRetryReceiver = new GCMBroadcastReceiver();
			context.getApplicationContext().registerReceiver(sRetryReceiver, new IntentFilter("com.brareno.google.android.gcm.intent.RETRY"));
		}
		intent.setPackage(GSF_PACKAGE).putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		context.startService(intent);
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static boolean isRegistered(Context context) {
		// "" is both the stored value and the default for no registration, so a length above 0 is
		// the whole test.
		return getRegistrationId(context).length() > 0;
	}

	static void setRegistrationId(Context context, String regId) {
		// commit writes synchronously, so a read made right after sees the new id.
		prefs(context).edit().putString("regId", regId).commit();
	}

	static void resetBackoff(Context context) {
		setBackoff(context, DEFAULT_BACKOFF_MS);
	}

	static int getBackoff(Context context) {
		return prefs(context).getInt("backoff_ms", DEFAULT_BACKOFF_MS);
	}

	static void setBackoff(Context context, int backoff) {
		prefs(context).edit().putInt("backoff_ms", backoff).commit();
	}

	private static SharedPreferences prefs(Context context) {
		// All of this class's state is kept in this one private preferences file, under the keys
		// regId and backoff_ms.
		return context.getSharedPreferences("com.brareno.google.android.gcm", Context.MODE_PRIVATE);
	}
}

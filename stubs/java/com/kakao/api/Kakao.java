/* Stand-in for the Kakao game SDK's Kakao client: signs a local user in and answers from a small local user and
 * friends state; tokens reach the app through the token listener; every answer reaches its handler on the main thread. */
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Kakao {
	public enum LogLevel { Debug }

	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	private static final String[] KEYS = {"user_id", "nickname", "profile_image_url", "message_blocked", "hashed_talk_user_id"};
	/** The local user, values in KEYS order. */
	public static String[] user = {"1000", "Player", "", "false", "h1000"};
	/** The friend lists (KEYS order, without the hash); a null list is left out of the friends answer. */
	public static String[][] appFriends = {{"1001", "Ann", "", "false"}}, friends = {{"1002", "Bob", "", "false"}, {"1003", "Cid", "", "true"}};

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String clientId;
	private KakaoTokenListener tokenListener;
	private String accessToken, refreshToken;
	private int issued;

	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
		this.clientId = clientId;
	}

	public void setLogLevel(LogLevel level) {
		Logger.getInstance().level = level;
	}

	public void setTokenListener(KakaoTokenListener listener) {
		tokenListener = listener;
	}

	public void setTokens(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	/** Signs the local user in at once (no sign-in screen). */
	public void login(Activity activity, KakaoResponseHandler handler) {
		handler.onStart();
		signIn(handler);
	}

	/** A sign-in screen's result: RESULT_OK signs in, anything else fails. */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
		if (resultCode == Activity.RESULT_OK) signIn(handler);
		else answer(handler, null);
	}

	public void localUser(KakaoResponseHandler handler) {
		answer(handler, signedIn() ? new JSONObject(person(user)) : null);
	}

	public void friends(KakaoResponseHandler handler) {
		Map<String, Object> m = new HashMap<String, Object>();
		if (appFriends != null) m.put("app_friends_info", people(appFriends));
		if (friends != null) m.put("friends_info", people(friends));
		answer(handler, signedIn() ? new JSONObject(m) : null);
	}

	public void logout(KakaoResponseHandler handler) {
		signOut(handler);
	}

	public void unregister(KakaoResponseHandler handler) {
		signOut(handler);
	}

	/** Delivered only to a friend in either list who does not block messages. */
	public void sendMessage(Context context, KakaoResponseHandler handler, String receiverUserId, boolean secret, String message, ArrayList<Map<String, String>> metaInfo) {
		boolean ok = signedIn() && (reachable(appFriends, receiverUserId) || reachable(friends, receiverUserId));
		if (ok) Log.i("Kakao", "message to " + receiverUserId + ": " + message + " " + metaInfo);
		answer(handler, ok ? new JSONObject() : null);
	}

	/** Opens the app's story-post screen with the picture (extra "image", may be null). */
	public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<?> activityClass, Bitmap bitmap) {
		if (signedIn()) activity.startActivity(new Intent(activity, activityClass).putExtra("image", bitmap));
		answer(handler, signedIn() ? new JSONObject() : null);
	}

	private boolean signedIn() {
		return accessToken != null && !accessToken.isEmpty();
	}

	private void signIn(KakaoResponseHandler handler) {
		issued++;
		setTokens(clientId + "-access-" + issued, clientId + "-refresh-" + issued);
		tokenListener.onSetTokens(accessToken, refreshToken);
		answer(handler, new JSONObject());
	}

	private void signOut(KakaoResponseHandler handler) {
		boolean ok = signedIn();
		if (ok) {
			setTokens(null, null);
			tokenListener.onSetTokens(null, null);
		}
		answer(handler, ok ? new JSONObject() : null);
	}

	/** Completes with result, or fails (401) when result is null. */
	private void answer(final KakaoResponseHandler handler, final JSONObject result) {
		main.post(() -> {
			if (result != null) handler.onComplete(200, 0, result);
			else handler.onError(401, -1, new JSONObject());
		});
	}

	private static boolean reachable(String[][] list, String id) {
		if (list != null) for (String[] p : list) if (p[0].equals(id)) return !"true".equals(p[3]);
		return false;
	}

	private static Map<String, Object> person(String[] values) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < values.length; i++) m.put(KEYS[i], values[i]);
		return m;
	}

	private static List<Object> people(String[][] list) {
		List<Object> l = new ArrayList<Object>();
		for (String[] p : list) l.add(person(p));
		return l;
	}
}

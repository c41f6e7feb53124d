/*
 * Connects a Unity game to the Kakao SDK, native code and analytics. Static entry points called by
 * the game forward to one lazily created instance, which owns the Kakao client. Init must run
 * first: it schedules the two repeating notification alarms, then creates the client, restores
 * saved tokens, and either starts loading the user and friends or reports LoginFailed. Most SDK
 * calls are posted to the main looper after DELAY_TIME and report back through native methods or
 * through UnitySendMessage to the "kakaodelegate" object. A successful login runs LocalUser, then
 * SetUserInfo, then LoadFriends, which pushes each friend into native code before sending LoginOK.
 */
package com.kakao.inter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AppEventsLogger;
import com.igaworks.adbrixtracersdk.interfaces.ADBrixManager;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.kakao.api.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class KakaoInterface {

    /**
     * Created on the first getInstance call and reused by every static entry point below.
     */
    private static KakaoInterface singleton = null;
    private String CLIENT_ID = "YOUR_KAKAO_CLIENT_ID";
    private String CLIENT_SECRET = "YOUR_KAKAO_CLIENT_SECRET";

    /**
     * Built once during construction from CLIENT_ID, which is set first because it is declared
     * above; changing CLIENT_ID afterwards does not change this URI.
     */
    private String CLIENT_REDIRECT_URI = "kakao" + CLIENT_ID + "://exec";

    /**
     * Name of the private SharedPreferences file that holds access_token and refresh_token; Init_,
     * Logout_ and Unregi_ all open it by this name, so they read and clear the same stored tokens.
     */
    private String PREF_KEY = "test1.kakao.auth.pref.key";
    private Kakao kakao;
    /**
     * Built by the first send_Invite_ or send_Gift_ call and then shared by both for the life of
     * the instance.
     */
    private ArrayList<Map<String, String>> metaInfo;
    /**
     * Holds the latest runnable posted by Unregi_, Logout_, send_Invite_ or send_Gift_; each
     * response callback removes whatever runnable this field holds when the callback runs, so a
     * newer call replaces the one an older callback refers to.
     */
    private Runnable runnable;
    /**
     * Milliseconds that every deferred main-thread task in this class waits before running.
     */
    private static final int DELAY_TIME = 500;

    static
    {
        // Runs when the class is initialized, which happens before any native method declared
        // below can be called; without the library loaded, each native call would throw
        // UnsatisfiedLinkError.
        System.loadLibrary("PlatformSystem");
    }

    /**
     * Returns null until Init_ has created the client; LoginActivity reads the client through this
     * method.
     */
    public Kakao GetKakao()
    {
        return kakao;
    }

    public static KakaoInterface getInstance() {
        if(singleton == null) {
            singleton = new KakaoInterface();
        }
        return singleton;
    }

	/**
	 * These are implemented in the PlatformSystem native library and called from the response
	 * handlers below; the index arguments are positions in the JSON friend arrays.
	 */
	public static native void SetUserInfo(String user_id, String nickname, String profile_image_url, String message_blocked, String hashed_talk_user_id);
	public static native void AddFriend(int index, String user_id, String nickname, String profile_image_url, String message_blocked);
	public static native void AddAppFriend(int index, String user_id, String nickname, String profile_image_url, String message_blocked);
    public static native void GameOnCreate();
    public static native void UnregiSuccessed();
    public static native void UnregiFailed();
    public static native void LogoutSuccessed();
    public static native void LogoutFailed();

    public static void Create(final Activity activity) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable(){
            public void run(){
                ADBrixManager.startSession(activity.getApplicationContext());
            }
        }, DELAY_TIME);

        // Runs right away, while the ADBrix session start above waits DELAY_TIME, so native code
        // is told about creation before the session begins.
        GameOnCreate();
    }

    /**
     * Schedules one repeating RTC_WAKEUP alarm that broadcasts the given intent; isDay true gives
     * a weekly repeat starting at minute 5, and false gives a daily repeat starting at minute 0.
     */
    public void AddNotification(Context context, Intent intent, boolean isDay)
    {
        Calendar calendar = Calendar.getInstance();
        // The start is anchored to a fixed past date, so every call derives the same date and
        // minute no matter when Init runs.
        calendar.set(Calendar.YEAR, 2003);
        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 30); // 1 = the first
        // Calendar is lenient by default, so -1 is resolved against the AM_PM value copied from
        // the current time: in the morning it becomes 11 PM of the previous day, and in the
        // afternoon 11 AM of the same day.
        calendar.set(Calendar.HOUR, -1); // 0 = 12 AM
        calendar.set(Calendar.MINUTE, 0);

        if(isDay == true) {
            calendar.set(Calendar.MINUTE, 5); // deadline + 5분
        }

        // Both alarms use request code 0, but their intents target different receiver classes, so
        // Intent.filterEquals tells them apart and each gets its own PendingIntent; scheduling the
        // same receiver again reuses that PendingIntent and replaces its earlier alarm.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // isDay 이면 7일마다, 아니면 매일 반복
        if(isDay == true){
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pintent);
        }
        else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);
        }
    }

    /**
     * Must come before Login, Logout, Unregi and the send methods, because only Init_ assigns the
     * Kakao client they use. AlarmRecever gets the weekly alarm and AlarmRecever1 the daily one.
     */
    public static void Init() {
        Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), AlarmRecever.class);
        KakaoInterface.getInstance().AddNotification(UnityPlayer.currentActivity.getApplicationContext(), intent, true);

        Intent intent1 = new Intent(UnityPlayer.currentActivity.getApplicationContext(), AlarmRecever1.class);
        KakaoInterface.getInstance().AddNotification(UnityPlayer.currentActivity.getApplicationContext(), intent1, false);

        getInstance().Init_();
    }

    public static void Login() {
        // Opens LoginActivity, which runs the Kakao login on itself and continues with LocalUser;
        // Login_ below instead logs in on an activity the caller passes.
        Intent newIntent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), LoginActivity.class);
        UnityPlayer.currentActivity.startActivityForResult(newIntent, 0);
    }
    public static void Logout() {
        getInstance().Logout_();
    }
    public static void Unregi() {
        getInstance().Unregi_();
    }
    public static void send_Invite(String User_id) {
        getInstance().send_Invite_(User_id);
    }
    public static void send_Gift(String User_id, String msg) {
        getInstance().send_Gift_(User_id, msg);
    }
    public static void send_post(String strURI) {
        getInstance().Post_(strURI);
    }

    /**
     * Fetches the signed-in user's profile after DELAY_TIME; on success it passes the fields to
     * native code and then loads friends, so LoginOK is sent only after both requests succeed.
     */
    public void LocalUser() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable(){
            public void run(){
                kakao.localUser(new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()) {
                    @Override
                    public void onComplete(int i, int i2, JSONObject jsonObject) {
                        // optString returns an empty string for a missing key, so native code
                        // receives empty strings rather than null.
                        KakaoInterface.SetUserInfo(jsonObject.optString("user_id"), jsonObject.optString("nickname"), jsonObject.optString("profile_image_url"), jsonObject.optString("message_blocked"), jsonObject.optString("hashed_talk_user_id"));
                        LoadFriends();
                    }

                    @Override
                    public void onError(int i, int i2, JSONObject jsonObject) {
                        UnityPlayer.UnitySendMessage("kakaodelegate", "LoginFailed", "");
                    }
                });
            }
        }, DELAY_TIME);
    }

    /**
     * Unregisters this user; the saved tokens are removed only on success, so a failed attempt
     * leaves the stored login for the next Init_.
     */
    public void Unregi_() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            public void run() {
                kakao.unregister(new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()) {
                    @Override
                    public void onComplete(int i, int i2, JSONObject jsonObject) {
                        mHandler.removeCallbacks(runnable);
                        SharedPreferences pref = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
                        // commit writes synchronously, so the tokens are already gone from the
                        // file before UnregiSuccessed reaches native code.
                        pref.edit().remove("access_token").remove("refresh_token").commit();
                        UnregiSuccessed();
                    }

                    @Override
                    public void onError(int i, int i2, JSONObject jsonObject) {
                        mHandler.removeCallbacks(runnable);
                        UnregiFailed();
                    }
                });
            }
        };
        mHandler.postDelayed(runnable, DELAY_TIME);
    }

    /**
     * Follows the same flow as Unregi_, but calls logout and reports through LogoutSuccessed or
     * LogoutFailed.
     */
    public void Logout_() {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            public void run() {
                kakao.logout(new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()) {
                    @Override
                    public void onComplete(int i, int i2, JSONObject jsonObject) {
                        mHandler.removeCallbacks(runnable);
                        SharedPreferences pref = UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

                        pref.edit().remove("access_token").remove("refresh_token").commit();

                        LogoutSuccessed();
                    }

                    @Override
                    public void onError(int i, int i2, JSONObject jsonObject) {
                        mHandler.removeCallbacks(runnable);
                        LogoutFailed();
                    }
                });
            }
        };
        mHandler.postDelayed(runnable, DELAY_TIME);
    }

    /**
     * Sends the fixed invite text to one user and reports the result to Unity as
     * InviteFriendSuccessed or InviteFriendFailed.
     */
    public void send_Invite_(String User_id) {
        // metaInfo carries one android entry and one ios entry, each with an empty executeurl, and
        // is built only when still null.
        if(metaInfo == null) {
            metaInfo = new ArrayList<Map<String, String>>();
            Map<String, String> metaInfoAndroid = new HashMap<String, String>();
            metaInfoAndroid.put("os", "android");
            metaInfoAndroid.put("executeurl", "");
            metaInfo.add(metaInfoAndroid);

            Map<String, String> metaInfoIos = new HashMap<String, String>();
            metaInfoIos.put("os", "ios");
            metaInfoIos.put("executeurl", "");
            metaInfo.add(metaInfoIos);
        }

        final Handler mHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            public void run() {
                kakao.sendMessage(UnityPlayer.currentActivity.getApplicationContext(),
                        new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()) {
                            @Override
                            public void onComplete(int i, int i2, JSONObject jsonObject) {
                                UnityPlayer.UnitySendMessage("kakaodelegate", "InviteFriendSuccessed", "");
                                mHandler.removeCallbacks(runnable);
                            }

                            @Override
                            public void onError(int i, int i2, JSONObject jsonObject) {
                                UnityPlayer.UnitySendMessage("kakaodelegate", "InviteFriendFailed", "");
                                mHandler.removeCallbacks(runnable);
                            }
                        }, User_id, false, "화려한 M/V와 함께 즐기는 카카오 최고의 리듬게임! DJMAX TECHNIKA Q 우리 함께 해요♪", metaInfo);
            }
        };
        mHandler.postDelayed(runnable, DELAY_TIME);
    }

    /**
     * Sends the caller's text to one user with the same metaInfo; unlike invites, neither outcome
     * is reported to Unity or native code.
     */
    public void send_Gift_(String User_id, String msg) {
        if(metaInfo == null) {
            metaInfo = new ArrayList<Map<String, String>>();
            Map<String, String> metaInfoAndroid = new HashMap<String, String>();
            metaInfoAndroid.put("os", "android");
            metaInfoAndroid.put("executeurl", "");
            metaInfo.add(metaInfoAndroid);

            Map<String, String> metaInfoIos = new HashMap<String, String>();
            metaInfoIos.put("os", "ios");
            metaInfoIos.put("executeurl", "");
            metaInfo.add(metaInfoIos);
        }

        final Handler mHandler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            public void run() {

                kakao.sendMessage(UnityPlayer.currentActivity.getApplicationContext(),
                        new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()) {
                            @Override
                            public void onComplete(int i, int i2, JSONObject jsonObject) {
                                mHandler.removeCallbacks(runnable);
                            }

                            @Override
                            public void onError(int i, int i2, JSONObject jsonObject) {
                                mHandler.removeCallbacks(runnable);
                            }
                        }, User_id, false, msg, metaInfo);
            }
        };
        mHandler.postDelayed(runnable, DELAY_TIME);
    }

    /**
     * Logs in on the given activity after DELAY_TIME; success continues with LocalUser, and
     * failure sends LoginFailed.
     */
    public void Login_(final Activity activity, final Context context) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable(){
            public void run(){
                kakao.login(activity, new KakaoResponseHandler(context) {
                    @Override
                    public void onComplete(int i, int i2, JSONObject jsonObject) {
                        LocalUser();
                    }

                    @Override
                    public void onError(int i, int i2, JSONObject jsonObject) {
                        UnityPlayer.UnitySendMessage("kakaodelegate", "LoginFailed", "");
                    }
                });
            }
        }, DELAY_TIME);
    }

    /**
     * After DELAY_TIME, decodes the image file at strURI on the main thread and opens
     * ThirdPartyPostStoryActivity with it; a file that cannot be decoded gives a null bitmap, and
     * both result callbacks are empty, so the outcome is not reported.
     */
    public void Post_(String strURI) {
        final Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable(){
            public void run(){
                Bitmap bitmap = BitmapFactory.decodeFile(strURI);
                kakao.startPostStoryActivity(new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()){
                    @Override
                    public void onError(int errorCode, int kakaoErrorCode, JSONObject result) {
                    }
                    @Override
                    public void onComplete(final int httpStatus, final int kakaoStatus, final JSONObject responseJson) {
                    }
                }, UnityPlayer.currentActivity, ThirdPartyPostStoryActivity.class, bitmap);
            }
        }, DELAY_TIME);
    }

    /**
     * Called from LocalUser's success callback after SetUserInfo; it pushes app friends before
     * other friends into native code, then records the first-time ADBrix event and sends LoginOK.
     */
    private void LoadFriends() {
        kakao.friends(new KakaoResponseHandler(UnityPlayer.currentActivity.getApplicationContext()) {
            @Override
            public void onComplete(int i1, int i2, JSONObject jsonObject) {
                // A response with neither key counts as a failed login, while a response that has
                // a key but empty lists still succeeds.
                if(!jsonObject.has("app_friends_info") && !jsonObject.has("friends_info")) {
                    UnityPlayer.UnitySendMessage("kakaodelegate", "LoginFailed", "");
                }
                else
                {
                    // has is checked first, so an absent key yields an empty array and the
                    // matching loop below runs zero times.
                    JSONArray friend_array_app = jsonObject.has("app_friends_info") ? jsonObject.optJSONArray("app_friends_info") : new JSONArray();
                    JSONArray friend_array = jsonObject.has("friends_info") ? jsonObject.optJSONArray("friends_info") : new JSONArray();

                    // When both arrays are empty, the loops are skipped but the outcome is the
                    // same as after them: the event is recorded and LoginOK is sent.
                    if(friend_array_app.length() == 0 && friend_array.length() == 0) {
                        ADBrixManager.firstTimeExperience("DMQKakaoSuccess");
                        UnityPlayer.UnitySendMessage("kakaodelegate", "LoginOK", "");
                        return;
                    }

                    for (int i = 0, n = friend_array_app.length(); i < n; i++) {
                        JSONObject userInfo = friend_array_app.optJSONObject(i);
                        // Non-object entries are skipped without shifting i, so the indexes sent
                        // to native code can have gaps; for [obj, null, obj], native code receives
                        // 0 and 2.
                        if (userInfo == null) {
                            continue;
                        }
                        AddAppFriend(i, userInfo.optString("user_id"), userInfo.optString("nickname"), userInfo.optString("profile_image_url"), userInfo.optString("message_blocked"));
                        Logger.getInstance().d("-----------------appFriend] ", "user_id: " + userInfo.optString("user_id") + ", nickname: " + userInfo.optString("nickname"));
                    }

                    for (int i = 0, n = friend_array.length(); i < n; i++) {
                        JSONObject userInfo = friend_array.optJSONObject(i);
                        if (userInfo == null) {
                            continue;
                        }
                        AddFriend(i, userInfo.optString("user_id"), userInfo.optString("nickname"), userInfo.optString("profile_image_url"), userInfo.optString("message_blocked"));
                        Logger.getInstance().d("-----------------friend] ", "user_id: " + userInfo.optString("user_id") + ", nickname: " + userInfo.optString("nickname"));
                    }
                    ADBrixManager.firstTimeExperience("DMQKakaoSuccess");
                    UnityPlayer.UnitySendMessage("kakaodelegate", "LoginOK", "");
                }
            }

            @Override
            public void onError(int i, int i2, JSONObject jsonObject) {
                UnityPlayer.UnitySendMessage("kakaodelegate", "LoginFailed", "");
            }
        });
    }

    /**
     * Creates the Kakao client when none exists, wires token persistence and restores saved
     * tokens, then starts LocalUser or reports LoginFailed when no access token was saved.
     */
    public void Init_() {
        if (kakao == null) {
            try {
                kakao = new Kakao(UnityPlayer.currentActivity.getApplicationContext(), CLIENT_ID, CLIENT_SECRET, CLIENT_REDIRECT_URI);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        kakao.setLogLevel(Kakao.LogLevel.Debug);

        final SharedPreferences pref= UnityPlayer.currentActivity.getApplicationContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        // The SDK reports token changes through this listener; both tokens are stored only when
        // both are non-empty, and otherwise both are removed, so the file never holds just one of
        // them.
        Kakao.KakaoTokenListener listener = new Kakao.KakaoTokenListener() {

            @Override
            public void onSetTokens(String accessToken, String refreshToken) {
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                    pref.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).commit();
                } else {
                    pref.edit().remove("access_token").remove("refresh_token").commit();
                }
            }
        };

        kakao.setTokenListener(listener);

        String accessToken = pref.getString("access_token", null);
        String refreshToken = pref.getString("refresh_token", null);

        // Saved tokens are restored into the client before the check below, so LocalUser runs with
        // the stored credentials.
        kakao.setTokens(accessToken, refreshToken);

        // A missing or empty access token sends LoginFailed without making any request to the SDK.
        if(null == accessToken || accessToken.isEmpty() || accessToken.length() <= 0) {
            UnityPlayer.UnitySendMessage("kakaodelegate", "LoginFailed", "");
        }
        else
        {
            LocalUser();
        }
    }

    /**
     * Restarts the ADBrix session and activates Facebook app event logging each time the game
     * resumes; OnPause ends the same ADBrix session.
     */
    public static void OnResume(Activity activity) {
        ADBrixManager.startSession(activity.getApplicationContext());
        AppEventsLogger.activateApp(UnityPlayer.currentActivity.getApplicationContext(), "YOUR_FACEBOOK_APP_ID");
    }

    public static void OnPause(Activity activity) {
        ADBrixManager.endSession();
    }
}

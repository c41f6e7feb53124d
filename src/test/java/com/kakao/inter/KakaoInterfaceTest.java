/*
 * Runs KakaoInterface's static entry points inside a Robolectric activity and checks the two ways
 * they report back: messages collected in UnityPlayer.messages and lines printed to System.out,
 * which setUp redirects into a buffer. Each test builds a fresh activity and makes it
 * UnityPlayer.currentActivity, so preferences, alarms and notifications are read from that
 * activity. login() drives a whole sign-in: Init, Login, then the LoginActivity the game asked to
 * start, then the queued UI-thread work. Later calls go through run(), which clears the buffer
 * first so only that call's output is searched.
 */
package com.kakao.inter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.kakao.api.Kakao;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

/** Every test that loads PlatformSystem stays in this class (one class loader). */
@RunWith(RobolectricTestRunner.class)
public class KakaoInterfaceTest {
    /**
     * Kept so tearDown can restore it; otherwise later test classes would print into this class's
     * buffer.
     */
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Activity game;

    @Before
    public void setUp() {
        System.setOut(new PrintStream(out, true));
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.setOut(stdout);
    }

    private void login() {
        KakaoInterface.Init();
        KakaoInterface.Login();
        // Login only requests LoginActivity for a result, so building it from that same intent is
        // what runs the sign-in screen; the looper then delivers the queued callbacks, delayed
        // ones included.
        Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
    }

    /**
     * Resetting first stops earlier output, such as login's, from satisfying the contains check;
     * on failure the assertion message shows everything that was printed.
     */
    private void run(Runnable call, String expected) {
        out.reset();
        call.run();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(out.toString(), out.toString().contains(expected));
    }

    private SharedPreferences tokens() {
        // Mode 0 is MODE_PRIVATE; the tests read this file to see which tokens sign-in, logout and
        // unregistration leave behind.
        return game.getSharedPreferences("test1.kakao.auth.pref.key", 0);
    }

    @Test
    public void initWithoutTokenFailsThenLoginHandsUserAndFriendsToTheGame() {
        login();
        // Init finds no stored token and reports LoginFailed first, and the completed sign-in adds
        // LoginOK after it.
        assertEquals(List.of("kakaodelegate LoginFailed ", "kakaodelegate LoginOK "), UnityPlayer.messages);
        // Because the lines are joined with newlines, the user line and the friend lines must be
        // printed in exactly this order with nothing in between.
        assertTrue(out.toString().contains("SetUserInfo 1000 Player  false h1000\nAddAppFriend 0 1001 Ann  false\nAddFriend 0 1002 Bob  false\nAddFriend 1 1003 Cid  true\n"));
        assertTrue(tokens().contains("refresh_token"));
    }

    @Test
    public void loginWithOneFriendListMissingStillSucceeds() {
        // Kakao.friends is static and shared by every test, so it is restored in finally even if
        // login throws.
        String[][] friends = Kakao.friends;
        Kakao.friends = null;
        try {
            login();
        } finally {
            Kakao.friends = friends;
        }
        assertEquals("kakaodelegate LoginOK ", UnityPlayer.messages.get(1));
    }

    @Test
    public void logoutClearsTokensAndTwiceFails() {
        login();
        run(KakaoInterface::Logout, "LogoutSuccessed");
        assertFalse(tokens().contains("access_token"));
        // The first logout removed the tokens, so a second one has nothing to sign out and must
        // report failure.
        run(KakaoInterface::Logout, "LogoutFailed");
    }

    @Test
    public void unregiClearsTokens() {
        login();
        run(KakaoInterface::Unregi, "UnregiSuccessed");
        assertTrue(tokens().getAll().isEmpty());
    }

    @Test
    public void inviteReachesAFriend() {
        login();
        run(() -> KakaoInterface.send_Invite("1002"), "InviteFriendSuccessed");
    }

    @Test
    public void loginWithoutTheScreenSendsOnlyLoginOK() {
        KakaoInterface.Init();
        // Drops the messages from Init so that only Login_'s messages are compared.
        UnityPlayer.messages.clear();
        // Calling Login_ directly with the activity in both arguments skips LoginActivity; five
        // seconds of main-looper time must then yield LoginOK alone.
        KakaoInterface.getInstance().Login_(game, game);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(List.of("kakaodelegate LoginOK "), UnityPlayer.messages);
    }

    /** The alarms go off while the game is closed: each posts its notification, which opens the game's launch activity. */
    @Test
    public void initSchedulesBothAlarmsAndEachPostsANotificationOpeningTheGame() throws Exception {
        // Registers the activity under MAIN/LAUNCHER so the package manager can resolve a launch
        // intent for the game, and the notifications' content intents can be checked against that
        // component.
        ComponentName launcher = new ComponentName(game, Activity.class);
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, main);
        KakaoInterface.Init();
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        // With no current activity, handling the alarms cannot reach the game through UnityPlayer.
        UnityPlayer.currentActivity = null;
        for (ScheduledAlarm a : alarms) a.operation.send();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1000 and 1001 are the ids under which the two alarms' notifications are expected to be
        // posted.
        for (int id : new int[] {1000, 1001}) {
            Notification n = shadowOf(nm).getNotification(id);
            assertEquals(Activity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}

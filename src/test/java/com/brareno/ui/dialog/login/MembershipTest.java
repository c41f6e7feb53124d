/*
 * Walks the login, sign-up, password reset, first-run password, merge, SNS and adult-verification
 * flows through their screens, with a new FacadeFixture for each test. A controller activity holds
 * each flow and starts one screen at a time for result. open builds the next started intent as the
 * expected class; the test types and clicks; done waits until the screen finishes and replays its
 * result into the controller, which then starts the next screen. Outcomes reach the game as facade
 * messages read with f.await, and refusals show as toasts, which toast reads and clears.
 */
package com.brareno.ui.dialog.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brareno.FacadeFixture;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.core.model.SnsService;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.activity.PPAchievementMain;
import com.brareno.ui.activity.PPMainMe;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SMSBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** openLogin, autoLogin's follow-ups and the merge from the Me tab, through the membership screens against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
	private FacadeFixture f;

	@Before
	public void setUp() throws Exception {
		f = new FacadeFixture();
	}

	@After
	public void tearDown() {
		f.close();
	}

	/** Launches the next activity the SDK started, which must be a cls. */
	private static <T extends Activity> T open(Class<T> cls) {
		Intent i = FacadeFixture.startedActivity();
		// Fails on a start of any other class, then creates, starts and resumes the screen with
		// exactly that intent.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Waits until screen finishes and hands its result to the controller that started it. */
	private static void done(Activity controller, Activity screen) {
		// Waits on the looper instead of asserting at once, because some screens finish only after
		// a server answer.
		FacadeFixture.idleUntil(screen::isFinishing);
		shadowOf(controller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static void type(Activity a, String id, String text) {
		((TextView) a.findViewById(ResourceUtil.get_id(id))).setText(text);
	}

	private static void click(Activity a, String id) {
		// performClick returns false when the view has no click listener, so this also checks that
		// the button is wired up.
		assertTrue(a.findViewById(ResourceUtil.get_id(id)).performClick());
	}

	/** Waits for a toast and returns its text. */
	private static String toast() {
		FacadeFixture.idleUntil(() -> ShadowToast.getLatestToast() != null);
		String s = ShadowToast.getTextOfLatestToast().toString();
		// Clearing the toast record makes the next call wait for a new toast instead of returning
		// this one again.
		ShadowToast.reset();
		return s;
	}

	/** openLogin as the game calls it: the controller, which opens PPSignup. */
	private LoginController openLogin() {
		// The controller is the first screen the facade starts, and it starts PPSignup itself.
		f.facade.openLogin();
		return open(LoginController.class);
	}

	/** From PPSignup to PPLogin. */
	private static PPLogin loginScreen(LoginController c) {
		PPSignup s = open(PPSignup.class);
		// The login button finishes the sign-up screen, and its result makes the controller start
		// PPLogin.
		click(s, "pp_diag_signup_loginBtn");
		done(c, s);
		return open(PPLogin.class);
	}

	/** PPLogin with email and password typed in and sent. */
	private static PPLogin login(LoginController c, String email, String passwd) {
		PPLogin l = loginScreen(c);
		type(l, "pp_diag_login_email", email);
		type(l, "pp_diag_login_pass", passwd);
		// Returns before the server answers; callers then either wait with done or read a toast.
		click(l, "pp_diag_btn_login");
		return l;
	}

	@Test
	public void openLoginWithAStandInMemberEndsInDidLogIn() {
		LoginController c = openLogin();
		done(c, login(c, "alice@example.com", "alice-pw"));
		// The game gets the member's nickname, adult flag and extra info as one JSON object.
		assertEquals("{\"nickname\":\"Alice\",\"adult\":\"Y\",\"extraInfo\":null}", f.await("didLogIn"));
	}

	@Test
	public void wrongPasswordIsToldAndGivingUpEndsInFailedToLogIn() {
		LoginController c = openLogin();
		PPLogin l = login(c, "alice@example.com", "nope");
		assertEquals("The password is wrong.", toast()); // API_ERR_AUTH_MEMBER; the screen stays for another try
		assertFalse(l.isFinishing());
		click(l, "pp_diag_btn_cancel");
		done(c, l);
		PPSignup s = open(PPSignup.class); // cancelling the login goes back to sign-up, and leaving that ends the login
		s.onBackPressed();
		done(c, s);
		// Giving up sends failedToLogIn with a generic code and leaves no session.
		assertEquals("{\"error\":{\"Error Domain\":\"don't care\",\"Code\":\"request fail\"}}", f.await("failedToLogIn"));
		assertFalse(PPCore.getInstance().isLoggedIn());
	}

	@Test
	public void signUpRegistersTakesTheOptionalInfoAndLogsTheNewMemberIn() {
		LoginController c = openLogin();
		PPSignup s = open(PPSignup.class);
		type(s, "pp_diag_signup_email", "alice@example.com");
		type(s, "pp_diag_signup_pass", "dave-pw");
		type(s, "pp_diag_signup_nick", "Dave");
		// The first email is already taken, so approving shows a toast and keeps the screen open.
		click(s, "pp_diag_signup_apprvBtn");
		assertEquals("This email is already in use.", toast());
		type(s, "pp_diag_signup_email", "dave@example.com");
		click(s, "pp_diag_signup_apprvBtn");
		// Registering finishes sign-up, and the controller asks for the optional info next.
		done(c, s);
		PPOptionalInfo o = open(PPOptionalInfo.class);
		type(o, "pp_player_feeling", "Ready");
		click(o, "pp_diag_optionalinfo_confirmBtn");
		done(c, o);
		// After the optional info comes a welcome screen that shows the new nickname.
		PPMemberMergeOk ok = open(PPMemberMergeOk.class);
		assertTrue(FacadeFixture.texts(ok).contains("Welcome, Dave!"));
		click(ok, "pp_diag_signup_ok_complete");
		done(c, ok);
		assertEquals("{\"nickname\":\"Dave\",\"adult\":\"N\",\"extraInfo\":null}", f.await("didLogIn"));
		Member m = PPCore.getInstance().getLoginMember();
		// Both the email and the optional feeling were stored on the logged-in member.
		assertEquals("dave@example.com Ready", m.getEmail() + " " + m.getFeeling());
	}

	@Test
	public void tokenExpiredOnSignUpOpensLoginAndTheLoginStaysOpen() {
		LoginController c = openLogin();
		PPSignup s = open(PPSignup.class);
		// The token-expired result, with no data, is fed to the controller by hand, as if sign-up
		// had returned it.
		shadowOf(c).receiveResult(s.getIntent(), LoginController.RESCODE_TOKEN_EXPIRED, null);
		open(PPLogin.class);
		// The controller answers by starting PPLogin and stays open itself.
		assertFalse(c.isFinishing());
	}

	@Test
	public void passwordResetSendsForAKnownEmailOnlyThenBackToLogin() {
		LoginController c = openLogin();
		PPLogin l = loginScreen(c);
		// The forgot-password button finishes the login screen, and the controller opens the reset
		// screen.
		click(l, "pp_diag_btn_forget_passwd");
		done(c, l);
		PPResetPasswd r = open(PPResetPasswd.class);
		type(r, "pp_diag_reset_passwd_email", "nobody@example.com");
		click(r, "pp_diag_reset_passwd_send_code");
		// An unknown email is refused with a toast, and the screen stays open.
		assertEquals("This email is not registered.", toast());
		type(r, "pp_diag_reset_passwd_email", "bob@example.com");
		click(r, "pp_diag_reset_passwd_send_code");
		// A known email gets the reset mail; the screen then finishes, and the controller returns
		// to PPLogin.
		assertEquals("Password reset mail sent.", toast());
		done(c, r);
		open(PPLogin.class);
	}

	@Test
	public void autoLoginFromAnotherDeviceAsksTheFirstRunPasswordAndLogsIn() {
		boolean[] in = { false };
		// Logs in and waits, so that a saved session exists before the device's id file is
		// removed.
		PPCore.getInstance().login("alice@example.com", "alice-pw", new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member m) {
				in[0] = true;
			}
		});
		FacadeFixture.idleUntil(() -> in[0]);
		RuntimeEnvironment.getApplication().deleteFile("brareno.uuid"); // the saved session now comes from a new device
		f.facade.autoLogin();
		// autoLogin fails with ResultCode 112, carried in the message JSON.
		assertTrue(f.await("failedToAutoLogIn").contains("\"ResultCode\":\"112\""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the facade's look at the outcome
		// After that wait the facade has started the login controller, which goes straight to the
		// first-run password check.
		LoginController c = open(LoginController.class);
		PPFirstrunCheckPasswd p = open(PPFirstrunCheckPasswd.class);
		// The check screen shows the saved member's nickname.
		assertTrue(FacadeFixture.texts(p).contains("Alice"));
		type(p, "pp_diag_check_passwd_password", "alice-pw");
		click(p, "pp_diag_btn_confirm");
		done(c, p);
		assertTrue(f.await("didLogIn").startsWith("{\"nickname\":\"Alice\""));
	}

	@Test
	public void guestMergedFromTheMeTabKeepsItsDataInTheAccountAndItsDeviceAsksForIt() {
		f.facade.autoLogin();
		f.await("didAutoLogIn");
		// The guest saves a value under the key "save" before the merge, to be found again in the
		// account afterwards.
		f.facade.saveValueToStorage(1, "gold=7", "save");
		f.await("didSaveValueToStorage");
		// The merge button on the Me tab starts the merge controller.
		click(Robolectric.buildActivity(PPMainMe.class).setup().get(), "pp_btn_anony_merge");
		MemberMergeController c = open(MemberMergeController.class);
		PPMemberMerge m = open(PPMemberMerge.class);
		type(m, "pp_diag_signup_email", "alice@example.com");
		// The login button hands the typed email over to PPLogin, where only the password is then
		// typed.
		click(m, "pp_diag_signup_loginBtn");
		done(c, m);
		PPLogin l = open(PPLogin.class);
		type(l, "pp_diag_login_pass", "alice-pw");
		click(l, "pp_diag_btn_login");
		done(c, l); // the guest has data of its own: the server asks for the merge
		PPMemberMergeConfirm mc = open(PPMemberMergeConfirm.class);
		// The confirm screen names the target account, and confirming ends in didAccountTransform.
		assertTrue(FacadeFixture.texts(mc).contains("the account of Alice?"));
		click(mc, "pp_diag_btn_confirm");
		done(c, mc);
		f.await("didAccountTransform");
		Intent home = FacadeFixture.startedActivity(); // ETC 1123924: back to the dashboard's Me tab
		assertEquals(BrareNoMain.class.getName(), home.getComponent().getClassName());
		// The started dashboard opens on the Me tab.
		assertEquals(BrareNoMain.TabId.Me, home.getSerializableExtra("DASHBOARD_TAPID"));
		f.facade.getValueFromStorage(1, 0, "save");
		// After the merge, the value the guest saved is read back from the account.
		assertTrue(f.await("didGetValueFromStorage").contains("\"data\":\"gold=7\""));
		assertEquals("Alice", PPCore.getInstance().getLoginMember().getNickname());
		// Logging out through PPCore still sends didLogOut to the game.
		PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>());
		f.await("didLogOut");
		f.facade.autoLogin(); // without a session the device's member is the merged guest: log in to its account
		// That autoLogin fails with ResultCode 116, and after the facade's wait the login
		// controller opens sign-up.
		assertTrue(f.await("failedToAutoLogIn").contains("\"ResultCode\":\"116\""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		open(LoginController.class);
		open(PPSignup.class);
	}

	@Test
	public void snsSignInThroughTheStandInsPageConnectsTheServiceAndLogsIn() throws Exception {
		LoginController c = openLogin();
		PPSignup s = open(PPSignup.class);
		// The SNS button on sign-up leads to PPFbLogin, a screen that holds a WebView.
		click(s, "pp_diag_facebook_signup_loginBtn");
		done(c, s);
		PPFbLogin fb = open(PPFbLogin.class);
		// The WebView is the first child of the content container.
		WebView web = (WebView) ((ViewGroup) fb.findViewById(ResourceUtil.get_id("pp_diag_content"))).getChildAt(0);
		// The page the WebView last loaded is fetched over a real connection to the fixture's
		// server, because a Robolectric WebView does not render pages.
		String page = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes());
		Matcher link = Pattern.compile("href=\"(brareno://sns[^\"]+)\"").matcher(page);
		assertTrue(link.find());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		// Handling the link connects the service and tells the game before the screen finishes.
		assertEquals("{\"Interlocked\":1}", f.await("didChangeFacebookInterlock"));
		done(c, fb);
		f.await("didLogIn");
		assertTrue(PPCore.getInstance().isSnsConnected(SnsService.FB));
	}

	@Test
	@Config(shadows = FacadeFixture.PostedUrls.class)
	public void adultVerificationsCloseUrlMarksTheMemberAdultAndResumesTheAchievements() throws Exception {
		f.close();
		f = new FacadeFixture(true, null, "NONE");
		f.facade.openAchievement();
		// In this fixture, openAchievement runs into an auto-login failure with ResultCode 111,
		// and the login controller starts.
		assertTrue(f.await("failedToAutoLogIn").contains("\"ResultCode\":\"111\""));
		LoginController c = open(LoginController.class);
		// Held as a controller so the screen can be taken down later, and used through its
		// PPAdultApprove type.
		ActivityController<PPAdultApproveAnonymous> screen = Robolectric.buildActivity(PPAdultApproveAnonymous.class, FacadeFixture.startedActivity()).setup();
		PPAdultApprove a = screen.get();
		// The verification page loads from the fixture's server.
		assertEquals("http://localhost:" + f.server.port() + "/kmc/adult_auth", shadowOf(a.mWebView).getLastLoadedUrl());
		a.mWebView.loadUrl("http://localhost:" + f.server.port() + "/kmc/adult_check"); // the SMS code page
		// The client claims the close URL that carries an OK result.
		assertTrue(shadowOf(a.mWebView).getWebViewClient().shouldOverrideUrlLoading(a.mWebView, "brareno://close=true&result=OK"));
		done(c, a);
		// The controller goes back to the achievement screen, and the guest logs in marked adult.
		assertEquals(PPAchievementMain.class.getName(), FacadeFixture.startedActivity().getComponent().getClassName());
		assertEquals("{\"nickname\":\"Guest1001\",\"adult\":\"Y\",\"extraInfo\":null}", f.await("didLogIn"));
		screen.pause().stop().destroy(); // the closed screen stops watching for the SMS code
		SMSBroadcastReceiver.receivedSMS = "123456";
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A code set after the screen is destroyed stays untouched through two seconds of idling.
		assertEquals("123456", SMSBroadcastReceiver.receivedSMS);
		// Cleared so that this static value does not carry into other tests.
		SMSBroadcastReceiver.receivedSMS = "";
	}
}

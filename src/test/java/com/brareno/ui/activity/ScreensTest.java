/*
 * Drives the SDK's screens from the calls a game makes on the facade, under Robolectric, and
 * checks what each screen shows and which messages reach the game. Each test gets a new
 * FacadeFixture in setUp, which tearDown closes. A facade call makes the SDK start an activity;
 * open reads that started intent, checks its class, builds and sets the activity up, then waits
 * until the expected text appears. Screens started for result are driven by hand: back checks that
 * the child is finishing and replays its result code and intent into the parent, so calls must
 * follow the order in which the screens open. Dashboard tabs are built on their own by tab, with
 * the main activity as their context.
 */
package com.brareno.ui.activity;

import static com.brareno.FacadeFixture.idleUntil;
import static com.brareno.FacadeFixture.startedActivity;
import static com.brareno.FacadeFixture.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brareno.FacadeFixture;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.SnsPostingController;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.CoverViewManager;
import com.brareno.ui.widget.PPCommonAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.image.PPImage;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Dashboard tabs, leaderboard, achievement, area, banner, cover view, nickname and posting screens, each from its facade call; the rows and labels they bind. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The two cover-view tests replace this with a fixture built from other arguments, and
	 * tearDown closes whichever one is current.
	 */
	private FacadeFixture f;

	@Before
	public void setUp() throws Exception {
		f = new FacadeFixture();
	}

	@After
	public void tearDown() {
		f.close();
	}

	/**
	 * Logs in through the facade as a game would, and blocks until the didAutoLogIn message
	 * arrives so that later calls run with a session.
	 */
	private void autoLogin() {
		f.facade.autoLogin();
		f.await("didAutoLogIn");
	}

	/** Alice has friends (Bob, Carol) and Facebook connected. */
	private void loginAlice() {
		// A one-element array lets the anonymous callback set a flag that the lambda below reads,
		// because captured locals must be effectively final.
		boolean[] done = { false };
		// Only onSuccess is overridden, so a failed login never sets the flag and idleUntil goes
		// on waiting.
		PPCore.getInstance().login("alice@example.com", "alice-pw", new ApiCallbackAdapter<Member>() {
			@Override
			public void onSuccess(Member m) {
				done[0] = true;
			}
		});
		idleUntil(() -> done[0]);
	}

	/** The next started screen of cls, once it shows text. */
	private static Activity open(Class<? extends Activity> cls, String text) {
		// The condition is already true, so this waits on nothing beyond whatever idling idleUntil
		// does before its first check, which lets the posted start happen before the intent is
		// read.
		idleUntil(() -> true);
		Intent i = startedActivity();
		// Fails the test when the SDK started some screen other than the expected one.
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// setup creates, starts and resumes the screen with the exact intent the SDK sent, before
		// the wait for its text.
		return shows(Robolectric.buildActivity(cls, i).setup().get(), text);
	}

	private static Activity shows(Activity a, String text) {
		// Screen data arrives from server calls after resume, so this waits on the screen's whole
		// text; an empty text is contained in any string and matches at once.
		idleUntil(() -> texts(a).contains(text));
		return a;
	}

	/** A dashboard tab screen, built directly (Robolectric does not start a TabActivity's tabs). */
	private static Activity tab(Activity main, Class<? extends Activity> cls, String text) {
		return shows(Robolectric.buildActivity(cls, new Intent(main, cls)).setup().get(), text);
	}

	private static void click(Activity a, String id) {
		// Ids are looked up by name at run time; an unknown name gives no view, and the click then
		// throws.
		a.findViewById(ResourceUtil.get_id(id)).performClick();
	}

	private static void pick(Activity a, String list, int pos) {
		ListView lv = a.findViewById(ResourceUtil.get_id(list));
		// The row view comes from the adapter itself so that the item click gets a real view; pos
		// serves as both the position and the id.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** Hands the result of b back to a, which started b for result. */
	private static void back(Activity b, Activity a) {
		// A result is final only once the child finishes, so a screen still open fails the test
		// here.
		assertTrue(b.isFinishing());
		// The child's own starting intent serves as the request, and its recorded result code and
		// data are replayed into the parent.
		shadowOf(a).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}

	/** In the district screen a opened: the district at pos, then the county at countyPos; the pick goes back to a. */
	private static void chooseCounty(Activity a, int pos, int countyPos, String county) {
		// The district screen is waited on by one of its rows, so the district list must have
		// loaded before the pick.
		Activity d = open(PPSelectDistrict.class, "Busan");
		pick(d, "pp_select_dist_list", pos);
		// Picking a district opens the county screen for it, and county is the row text expected
		// there.
		Activity c = open(PPSelectCounty.class, county);
		pick(c, "countylist", countyPos);
		// Results go back from the innermost screen outward: the county screen's pick reaches the
		// district screen, which then finishes and hands the pick on to a.
		back(c, d);
		back(d, a);
	}

	private static Activity dashboard(int tab) {
		idleUntil(() -> true);
		Intent i = startedActivity();
		// The tab to show travels as a TabId in the DASHBOARD_TAPID extra, and tab indexes
		// TabId.values(), so openHome(1) must land on the second constant.
		assertEquals(BrareNoMain.TabId.values()[tab], i.getSerializableExtra("DASHBOARD_TAPID"));
		// Only the tab host is built here; each tab's own screen is built separately with tab.
		return Robolectric.buildActivity(BrareNoMain.class, i).setup().get();
	}

	@Test
	public void meTabShowsTheMemberAndLogsOut() {
		loginAlice();
		f.facade.openHome(1);
		Activity main = dashboard(1);
		Activity me = tab(main, PPMainMe.class, "Alice");
		assertTrue(texts(me).contains("alice@example.com"));
		// The game gets a close message and a logout message, each with an empty argument.
		click(me, "pp_setting_btn_logout");
		assertEquals("", f.await("didCloseBrareNoView"));
		assertEquals("", f.await("didLogOut"));
		// The tab host and its tab are both finishing, so logout takes down the whole dashboard.
		assertTrue(main.isFinishing() && me.isFinishing());
		assertFalse(PPCore.getInstance().isLoggedIn());
	}

	@Test
	public void nicknameChangeReachesTheGame() {
		loginAlice();
		f.facade.openChangeNickname();
		Activity a = open(PPMemberSettingInput.class, "Alice");
		EditText input = a.findViewById(ResourceUtil.get_id("pp_setting_input"));
		input.setText("Bob"); // taken
		click(a, "pp_setting_btn_confirm");
		// A refused name keeps the screen open and shows the update error string from the
		// resources.
		shows(a, a.getString(ResourceUtil.get_string("pp_err_update_member_setting")));
		input.setText("Alicia");
		click(a, "pp_setting_btn_confirm");
		// Only the accepted name reaches the game, as a JSON object holding the new nickname, and
		// the screen then closes.
		assertEquals("{\"nickname\":\"Alicia\"}", f.await("didUpdateNickname"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void areaChosenOnTheMeTabFiltersTheBoard() {
		autoLogin();
		// Built without a dashboard or a started intent, and held as a controller so it can be
		// paused and resumed later.
		ActivityController<PPMainMe> me = Robolectric.buildActivity(PPMainMe.class).setup();
		click(me.get(), "selectedlocation");
		// Picks district row 0, then county row 1, which this screen lists as Mapo-gu.
		chooseCounty(me.get(), 0, 1, "Mapo-gu");
		// The new area label is checked only after this pause and resume cycle.
		me.pause().resume();
		shows(me.get(), "Seoul Mapo-gu");
		f.facade.openLeaderboardDetail(10);
		Activity board = open(PPLeaderBoard.class, "Alice");
		click(board, "selectedlocation");
		Activity d = open(PPSelectDistrict.class, "Seoul Mapo-gu"); // the current-position row
		// Row 0 of the current-position list applies the area chosen on the Me tab instead of
		// picking a new county.
		pick(d, "pp_select_dist_curr", 0);
		back(d, board);
		// Filtered to that county, the board ranks its only member first, and the logged-in member
		// drops out of the rows.
		shows(board, "1 | Bob | 900");
		assertFalse(texts(board).contains("Alice"));
	}

	@Test
	public void areasListAndACountyPickedOnTheBoardFiltersIt() {
		autoLogin();
		f.facade.listAreas(2);
		// listAreas(2) answers with that district's counties; the pattern checks only the area id
		// and that an entry naming Haeundae-gu comes before the first closing bracket.
		assertTrue(f.await("didRetrieveChildAreaInfos").matches("\\{\"area\":2,\"areaInfos\":\\[\\{[^]]*\"county_name\":\"Haeundae-gu\".*"));
		f.facade.openLeaderboardDetail(10);
		Activity board = open(PPLeaderBoard.class, "Alice");
		click(board, "selectedlocation");
		// Picks district row 1 and its first county.
		chooseCounty(board, 1, 0, "Haeundae-gu");
		// The label joins district and county, and the board keeps only the ranking of that
		// county.
		shows(board, "Busan Haeundae-gu");
		shows(board, "1 | Carol | 1200");
		assertFalse(texts(board).contains("Bob"));
	}

	@Test
	public void friendTabListsFriendsUnderTheMessageBadge() {
		loginAlice();
		f.facade.openHome(2);
		Activity main = dashboard(2);
		// Robolectric keeps tab indicators out of the view tree: the Friend tab's badge, from its spec
		TextView badge = shadowOf(shadowOf(((TabActivity) main).getTabHost()).getSpecByTag("Friend")).getIndicatorAsView()
				.findViewById(ResourceUtil.get_id("tv"));
		// The badge becomes visible once the friend data arrives, so the test waits for that
		// before it reads the count.
		idleUntil(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString()); // Bob's two new messages
		// The friend tab is waited on by one friend's name, then checked for the other.
		Activity fr = tab(main, PPMainFriend.class, "Bob");
		assertTrue(texts(fr).contains("Carol"));
	}

	@Test
	public void ppTabShowsNoticesAndUnfoldsOne() {
		autoLogin();
		f.facade.openHome(3);
		// Waits on a notice title; each notice body stays folded until its row is picked.
		Activity pp = tab(dashboard(3), PPMainPP.class, "Maintenance");
		assertTrue(texts(pp).contains("Welcome"));
		assertFalse(texts(pp).contains("Maintenance on Sunday"));
		// Picking row 1 unfolds that notice's body.
		pick(pp, "pp_noticecontainer", 1);
		shows(pp, "Maintenance on Sunday");
	}

	@Test
	public void dashboardShowsTheSdkVersionOnlyWhileAsked() {
		autoLogin();
		// displaySDKVersion sets a flag that each new dashboard reads, so every openHome after a
		// change shows the current setting.
		f.facade.displaySDKVersion(true);
		f.facade.openHome(0);
		assertTrue(texts(dashboard(0)).contains("SDK version 1.0.0"));
		f.facade.displaySDKVersion(false);
		f.facade.openHome(0);
		assertFalse(texts(dashboard(0)).contains("SDK version"));
	}

	@Test
	public void gameTabShowsTheBoardAndOpensTheList() {
		autoLogin();
		f.facade.openHome(0);
		Activity game = tab(dashboard(0), PPMainGame.class, "High score");
		// Before any achievement is done, the game tab sums them as zero of two.
		assertTrue(texts(game).contains("0 of 2 achieved"));
		// The leaderboard icon opens the list of boards.
		click(game, "pp_icon_lb_summary");
		open(PPLeaderBoardList.class, "Time attack");
	}

	@Test
	public void leaderboardShowsAPostedScoreAndTellsItsClose() {
		autoLogin();
		// Posts 2000 to board 10 before the screens open, so the board lists it at rank 1.
		f.facade.updateMyScore(2000, 10, "Seoul Mapo-gu");
		f.await("didUpdateMyScore");
		f.facade.openLeaderboard();
		Activity list = open(PPLeaderBoardList.class, "High score");
		pick(list, "boardlist", 0);
		Activity board = open(PPLeaderBoard.class, "2000");
		// Rows read as rank, nickname and score in turn, with the posted score first under the
		// guest's nickname.
		assertTrue(texts(board).contains("1 | Guest1001 | 2000 | 2 | Alice | 1500"));
		board.finish(); // a sub-screen: the game is not told
		// After idling, the messages recorded by UnityPlayer must hold no close message.
		idleUntil(() -> true);
		assertFalse(UnityPlayer.messages.toString().contains("didCloseBrareNoView"));
		list.finish();
		// Finishing the board list, the first screen the facade opened, tells the game with an
		// empty close message.
		assertEquals("", f.await("didCloseBrareNoView"));
	}

	@Test
	public void achievementsShowTheirStates() {
		autoLogin();
		// Achievement 100 is completed first, so the list shows one done out of two.
		f.facade.updateMyAchievement(100);
		f.await("didUpdateMyAchievement");
		f.facade.openAchievement();
		Activity a = open(PPAchievementMain.class, "Secret room");
		assertTrue(texts(a).contains("1 of 2 achieved | 10 of 60 points | First steps"));
		ListView lv = a.findViewById(ResourceUtil.get_id("pp_achvs"));
		// The expected check icon for each row in order: a check for the first row, a lock for the
		// second.
		String[] icons = { "pp_ic_ok_check", "pp_locked_achivement_icon" };
		for (int i = 0; i < 2; i++) {
			ImageView check = lv.getAdapter().getView(i, null, lv).findViewById(ResourceUtil.get_id("pp_achv_check"));
			// Each row's check image is compared by the drawable resource it was created from, as
			// Robolectric records it.
			assertEquals(ResourceUtil.get_drawable(icons[i]), shadowOf(check.getDrawable()).getCreatedFromResId());
		}
		a.finish();
		assertEquals("", f.await("didCloseBrareNoView"));
	}

	@Test
	public void bannerOfAKeywordClosesToTheGame() {
		autoLogin();
		// openPromotionBanner returns whether a banner exists for the keyword, and only a keyword
		// that has one opens a screen.
		assertFalse(f.facade.openPromotionBanner("winter"));
		assertTrue(f.facade.openPromotionBanner("spring"));
		// With an empty text the wait ends at once, since the banner image is not checked.
		Activity a = open(PPPromotionBanner.class, "");
		// The banner index travels in the APPBANNER_IDX extra, with -1 meaning absent; this
		// keyword's banner is index 0.
		assertEquals(0, a.getIntent().getIntExtra("APPBANNER_IDX", -1));
		click(a, "btn_close");
		assertEquals("", f.await("didClosePromotionBanner"));
	}

	@Test
	public void textBannerShowsTheTitleAndClosesToTheGame() {
		autoLogin();
		assertTrue(f.facade.openPromotionTextBanner("sale"));
		// The text banner is a popup window rather than an activity, so the test waits for the
		// application's latest popup.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		assertEquals("Spring sale", ((TextView) w.getContentView().findViewById(ResourceUtil.get_id("title"))).getText().toString());
		w.getContentView().findViewById(ResourceUtil.get_id("btn_close")).performClick();
		assertEquals("", f.await("didClosePromotionBanner"));
	}

	@Test
	public void coverViewPopsUpOpensItsLinkAndHides() throws Exception {
		// The fixture is rebuilt with other constructor arguments; the next test differs from this
		// one only in the last of them.
		f.close();
		f = new FacadeFixture(false, null, "GOOGLEPLAY");
		CoverViewManager m = ((PPImpl) PPImpl.getInstance()).coverViewManager;
		// Cover-view data loads on its own after init, and the test waits for it before asking for
		// the banner.
		idleUntil(() -> m.coverViewData != null);
		f.facade.setPopupBannerVisible(true);
		// The manager creates its popup window only after setPopupBannerVisible(true).
		idleUntil(() -> m.coverViewWindow != null);
		PopupWindow w = m.coverViewWindow;
		assertTrue(w.isShowing());
		w.getContentView().findViewById(ResourceUtil.get_id("pp_coverview_content")).performClick();
		// Clicking the content starts a view intent whose data carries the cover view id, both app
		// ids and, last, ud_id.
		assertTrue(startedActivity().getDataString().startsWith("market://details/com.example.other?coverview_id=1&from_app_id=1001&to_app_id=2002&ud_id="));
		f.facade.setPopupBannerVisible(false);
		// Hiding the banner dismisses this same window instance.
		idleUntil(() -> !w.isShowing());
	}

	@Test
	public void coverViewStaysHiddenInAnAppItExcludes() throws Exception {
		f.close();
		// With this last argument the data still loads, but asking for the banner never creates a
		// window.
		f = new FacadeFixture(false, null, "TSTORE");
		CoverViewManager m = ((PPImpl) PPImpl.getInstance()).coverViewManager;
		idleUntil(() -> m.coverViewData != null);
		f.facade.setPopupBannerVisible(true);
		idleUntil(() -> true);
		assertNull(m.coverViewWindow);
	}

	@Test
	public void postingSendsTheMessageOrTellsTheCancel() {
		loginAlice();
		// With a link in the posting JSON, backing out of the screen tells the game of a failure
		// with code 4001.
		f.facade.openMessagePosting(0, "{\"message\":\"hi\",\"link\":\"http://localhost/game\"}");
		open(SnsPostingController.class, "hi").onBackPressed();
		assertEquals("{\"error\":{\"Error Domain\":\"don't care\",\"Code\":\"4001\"}}", f.await("failedToPostMessage"));
		// Without a link, confirming the post sends it, and the game gets an empty success
		// message.
		f.facade.openMessagePosting(0, "{\"message\":\"hi\"}");
		click(open(SnsPostingController.class, "hi"), "pp_diag_btn_confirm");
		assertEquals("", f.await("didPostMessage"));
	}

	@Test
	public void postingFailureReachesTheGame() {
		loginAlice();
		f.facade.openMessagePosting(0, "{\"message\":\"hi\"}");
		Activity a = open(SnsPostingController.class, "hi");
		// Stopping the server before the confirm makes the post fail, which reaches the game as
		// code 4002.
		f.server.stop();
		click(a, "pp_diag_btn_confirm");
		assertEquals("{\"error\":{\"Error Domain\":\"don't care\",\"Code\":\"4002\"}}", f.await("failedToPostMessage"));
	}

	/** A common list row that showed an item without icon or texts, reused for one that has them, shows them all. */
	@Test
	public void reusedCommonRowShowsItsNewItemsIconAndTexts() {
		PPCommonAdapter<PPCommonBaseItem> a = new PPCommonAdapter<PPCommonBaseItem>(f.game);
		a.add(row(null, null, null));
		a.add(row(new PPImage("http://localhost:" + f.server.port() + "/none.png"), "Ann", "today"));
		// Row 1 is rendered into the view returned for row 0, so the adapter must undo the hiding
		// it did for the empty row.
		View v = a.getView(1, a.getView(0, null, null), null);
		assertEquals(View.VISIBLE, v.findViewById(ResourceUtil.get_id("pp_image")).getVisibility());
		// texts joins the top and bottom strings with " | ".
		assertEquals("Ann | today", texts(v));
	}

	/**
	 * An item with a fixed icon and fixed strings, where nulls make an empty row.
	 */
	private static PPCommonBaseItem row(PPImage icon, String top, String bottom) {
		return new PPCommonBaseItem() {
			public PPImage getIcon() {
				return icon;
			}

			public String getTopString() {
				return top;
			}

			public String getBottomString(Context ctx) {
				return bottom;
			}
		};
	}

	/** A label with styled text formats from its own text each time. */
	@Test
	public void styledLabelFormatsAgain() {
		TextView label = new TextView(f.game);
		// If the second call formatted the first call's output, it would find no %s left, and the
		// label would still read "Ann wins".
		label.setText(Html.fromHtml("<b>%s</b> wins"));
		Utility.applyFormatArg(label, "Ann");
		Utility.applyFormatArg(label, "Bob");
		assertEquals("Bob wins", label.getText().toString());
	}
}

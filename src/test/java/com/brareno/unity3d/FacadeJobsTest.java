/*
 * Calls the facade's data methods as a game does and reads each answer from the message the game
 * receives, parsed as JSON with Gson. msg waits for a named message and parses it, error takes the
 * ResultName from its error object, and all joins one field across a JSON array so that a single
 * assert checks a whole list in order. Most tests log in with autoLogin first, which makes the
 * device's guest the member. succeeded covers Java calls that answer through ApiCallback instead
 * of a message. Two tests check the expired-config and cracker-app guards: a toast comes first,
 * and the process is killed after a delay.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.brareno.FacadeFixture;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.model.Member;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.UIHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The facade's data jobs against the API stand-in, and initialize's expiry and crack-app checks. */
@RunWith(RobolectricTestRunner.class)
public class FacadeJobsTest {
	private FacadeFixture f;

	@Before
	public void setUp() throws Exception {
		f = new FacadeFixture();
	}

	@After
	public void tearDown() {
		f.close();
	}

	private JsonObject msg(String method) {
		return JsonParser.parseString(f.await(method)).getAsJsonObject();
	}

	private static String error(JsonObject m) {
		// The error's ResultName is the symbolic code, such as API_ERR_AUTH_ACCESS_TOKEN.
		return m.getAsJsonObject("error").get("ResultName").getAsString();
	}

	/** The values of key in the array's objects, joined with ",". */
	private static String all(JsonArray a, String key) {
		// An empty array gives an empty string; an object that lacks the key makes getAsString
		// throw on null.
		List<String> l = new ArrayList<String>();
		for (JsonElement e : a)
			l.add(e.getAsJsonObject().get(key).getAsString());
		return String.join(",", l);
	}

	private String login() {
		f.facade.autoLogin();
		// Returns the nickname of the member autoLogin logged in, which on a new device is a
		// guest.
		return msg("didAutoLogIn").get("nickname").getAsString();
	}

	private void buyOnTstore(String productId, String tid) {
		// The pay_id the server later lists is tid itself, so buyOnTstore("502", "T-1") shows up
		// as pay_id T-1.
		f.facade.registerProductOfTstore("tstore-app", productId, "pay-" + tid, tid);
		f.await("didRegisterProductOfTstore");
	}

	/** Calls a PP method (Java callers) with a callback and waits for its onSuccess result. */
	private static <T> T succeeded(Consumer<ApiCallback<T>> call) {
		// The callback stores its result where the waiting loop can see it; a null success result
		// would never end the wait.
		AtomicReference<T> r = new AtomicReference<T>();
		call.accept(new ApiCallbackAdapter<T>() {
			@Override
			public void onSuccess(T result) {
				r.set(result);
			}
		});
		FacadeFixture.idleUntil(() -> r.get() != null);
		return r.get();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void expiredConfigKillsTheApp() {
		PPConfig.OptionalConfig opt = new PPConfig.OptionalConfig();
		// One second in the past, so the config has already expired when init runs.
		opt.expireTime = System.currentTimeMillis() - 1000;
		PPImpl.init(new PPConfig(1001, "stub-app-key", "stub-app-secret", PPConfig.ApiServer.QA, PPConfig.Country.KOR, false, opt), null,
				f.game.getApplicationContext(), new Handler(Looper.getMainLooper()));
		// The toast shows at once, but the kill waits: the process is not killed yet, and it is
		// killed after three seconds of idling.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This application is expired!"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		idleFor(3000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void listedInstalledCrackAppKillsTheApp() throws Exception {
		ShadowPackageManager pm = shadowOf(f.game.getPackageManager());
		ComponentName cracker = new ComponentName("com.example.cracker", "com.example.cracker.Main");
		// An activity of a package the check looks for, given a MAIN and LAUNCHER filter so that
		// it appears as a launchable app.
		pm.addActivityIfNotPresent(cracker);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(cracker, launcher);
		// The check runs on its own after a short wait, and its toast names the app it found.
		idleFor(300);
		FacadeFixture.idleUntil(() -> ShadowToast.shownToastCount() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Game Cracker"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// The kill follows later, within five seconds of idling.
		idleFor(5000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void callsNeedingALoginReportTheAccessTokenError() {
		// Without a login, the profile call fails with the access-token error.
		f.facade.myProfile();
		assertEquals("API_ERR_AUTH_ACCESS_TOKEN", error(msg("failedToRetrieveMyProfile")));
	}

	@Test
	public void profileAndAreaLists() {
		String me = login();
		f.facade.myProfile();
		JsonObject p = msg("didRetrieveMyProfile").getAsJsonObject("profileInfo");
		assertEquals(me, p.get("nickname").getAsString());
		// A guest from autoLogin is flagged anonymous with 1.
		assertEquals(1, p.get("anonymous").getAsInt());
		f.facade.listAreas(0);
		// Area 0 lists the districts by district_srl, and area 1 lists its counties by name.
		assertEquals("1,2,9999", all(msg("didRetrieveChildAreaInfos").getAsJsonArray("areaInfos"), "district_srl"));
		f.facade.listAreas(1);
		assertEquals("Gangnam-gu,Mapo-gu", all(msg("didRetrieveChildAreaInfos").getAsJsonArray("areaInfos"), "county_name"));
	}

	@Test
	public void postedScoreRanksInItsAreaAndTheBestIsKept() {
		String me = login();
		f.facade.updateMyScore(1300, 10, "Busan Suyeong-gu");
		// A first score has no earlier best, so oldScores.score is JSON null.
		assertTrue(msg("didUpdateMyScore").getAsJsonObject("oldScores").get("score").isJsonNull());
		f.facade.fullListFromLeaderboard(10, 0, 0, "Busan", 0, 10);
		JsonArray r = msg("didRetrieveFullRankingInfos").getAsJsonObject("rankingPayload").getAsJsonArray("rankers");
		// Filtered to Busan, the posted 1300 ranks first, ahead of the member already listed
		// there.
		assertEquals(me + ",Carol", all(r, "nickname"));
		assertEquals("1,2", all(r, "rank"));
		f.facade.updateMyScore(1000, 10, "Busan Suyeong-gu");
		// A lower score still reports the kept 1300 as the old score, with rank 2.
		JsonObject old = msg("didUpdateMyScore").getAsJsonObject("oldScores");
		assertEquals(1300, old.get("score").getAsInt());
		assertEquals(2, old.get("rank").getAsInt());
	}

	@Test
	public void setAreaIsTheAreaOfScoresPostedByJavaCallers() {
		String me = login();
		// setArea supplies the area for scores posted through PP.submitScore, whose parameter
		// holds only the board and the score.
		f.facade.setArea("Busan Suyeong-gu");
		succeeded((ApiCallback<ScorePostResult> cb) -> PPImpl.getInstance().submitScore(new ScorePostParam(10, 1300), cb));
		f.facade.fullListFromLeaderboard(10, 0, 0, "Busan", 0, 10);
		assertEquals(me + ",Carol", all(msg("didRetrieveFullRankingInfos").getAsJsonObject("rankingPayload").getAsJsonArray("rankers"), "nickname"));
	}

	@Test
	public void boardsFriendAndAdjoinListsMarkTheLoggedInMember() {
		String me = login();
		f.facade.listLeaderboards();
		// The leaderboard spec arrives as a bare JSON array, so it is parsed here without msg.
		assertEquals("Stages,High score,Time attack", all(JsonParser.parseString(f.await("didRetrieveLeaderboardSpec")).getAsJsonArray(), "menu_name"));
		f.facade.updateMyScore(1300, 10, "Seoul");
		f.await("didUpdateMyScore");
		f.facade.friendListFromLeaderboard(10, 0, 0, "", 0, 10);
		// No friend has a score on the board, so the friend list holds only the member.
		assertEquals(me, all(msg("didRetrieveFriendRankingInfos").getAsJsonObject("rankingPayload").getAsJsonArray("rankers"), "nickname"));
		f.facade.adjoinfullListFromLeaderboard(10, 0, 0, "", 3);
		JsonArray r = msg("didRetrieveAdjoinFullRankingInfos").getAsJsonArray("rankingPayload");
		// Adjoin lists return the rows around the member; selfflag Y marks the member's own row,
		// here the middle one of three.
		assertEquals("Alice," + me + ",Carol", all(r, "nickname"));
		assertEquals("N,Y,N", all(r, "selfflag"));
		f.facade.adjoinfriendListFromLeaderboard(10, 0, 0, "", 3);
		assertEquals("Y", all(msg("didRetrieveAdjoinFriendRankingInfos").getAsJsonArray("rankingPayload"), "selfflag"));
	}

	@Test
	public void achievementsAreDoneOnceAndUnlocked() {
		login();
		f.facade.listAchievements();
		JsonArray a = msg("didRetrieveAchievementInfos").getAsJsonArray("achievementInfos");
		// Both achievements start undone, and the second one starts locked.
		assertEquals("0,0", all(a, "achieved"));
		assertEquals("0,1", all(a, "locked"));
		f.facade.updateMyAchievement(100);
		assertEquals(1, msg("didUpdateMyAchievement").getAsJsonObject("result").get("achieved").getAsInt());
		f.facade.updateMyAchievement(100);
		// Completing the same achievement a second time fails with the duplicate error.
		assertEquals("API_ERR_REQ_DUP_ACHIEVEMENT", error(msg("failedToUpdateMyAchievement")));
		f.facade.unlockMyAchievement(101);
		// Unlocking achievement 101 sets locked to 0.
		assertEquals(0, msg("didUnlockMyAchievement").getAsJsonObject("result").get("locked").getAsInt());
	}

	@Test
	public void achievementToastBannerWaitsWhilePostponed() {
		login();
		f.facade.showToastBanner(PP.TOASTBANNER_TYPE_ACHIEVEMENT);
		f.facade.updateToastBannerDisplayState(PP.TOASTBANNER_DISPLAY_STATE_POSTPONE, PP.TOASTBANNER_TYPE_ACHIEVEMENT);
		f.facade.updateMyAchievement(100);
		f.await("didUpdateMyAchievement");
		// While postponed, the completion toast is held back.
		assertEquals(0, ShadowToast.shownToastCount());
		f.facade.updateToastBannerDisplayState(PP.TOASTBANNER_DISPLAY_STATE_SHOW, PP.TOASTBANNER_TYPE_ACHIEVEMENT);
		// Switching the state to show displays the held toast at once.
		assertEquals("Achievement completed: First steps", ShadowToast.getTextOfLatestToast());
		f.facade.showToastBanner(3);
	}

	@Test
	public void storageGivesBackWhatWasSaved() {
		login();
		f.facade.saveValueToStorage(1, "level 3", "progress");
		assertTrue(msg("didSaveValueToStorage").get("result").getAsBoolean());
		f.facade.getValueFromStorage(1, 0, "progress");
		assertEquals("level 3", msg("didGetValueFromStorage").get("data").getAsString());
		f.facade.getValueFromStorage(1, 2, "progress"); // Bob's
		// Another member's value under the same key is JSON null, since that member saved none.
		assertTrue(msg("didGetValueFromStorage").get("data").isJsonNull());
		f.facade.listKeysFromStorage(1);
		// The key list holds only the one key saved.
		assertEquals("[\"progress\"]", msg("didListKeysFromStorage").get("keylist").toString());
	}

	@Test
	public void productsAndOwnedNonconsumable() {
		login();
		f.facade.listProducts();
		assertEquals("Potion,Sword", all(msg("didListProducts").getAsJsonArray("products"), "product_name"));
		f.facade.getProduct(502);
		assertEquals("Sword", msg("didGetProduct").getAsJsonObject("product").get("product_name").getAsString());
		f.facade.listProductsByCategory("weapon");
		assertEquals("502", all(msg("didListProductsByCategory").getAsJsonArray("products"), "product_id"));
		f.facade.firstPurchaseOfNonconsumable(502);
		// Before any purchase the first-purchase check is true, and after the Tstore registration
		// of 502 it turns false.
		assertTrue(msg("didFirstPurchaseOfNonconsumable").get("result").getAsBoolean());
		buyOnTstore("502", "T-1");
		f.facade.firstPurchaseOfNonconsumable(502);
		assertFalse(msg("didFirstPurchaseOfNonconsumable").get("result").getAsBoolean());
		f.facade.listInventoryItems();
		// Owned items are grouped by type under purchases, and the nonconsumable's pay_id is the
		// tid that was passed in.
		assertEquals("T-1", all(msg("didListInventoryItems").getAsJsonObject("purchases").getAsJsonArray("NONCONSUMABLE"), "pay_id"));
	}

	@Test
	public void consumableIsUsedUpThenConsumeFails() {
		login();
		buyOnTstore("501", "T-1");
		f.facade.listInventoryItemsByType("CONSUMABLE");
		// The single consumable purchase gives one buy_id, which parseInt needs.
		String buyId = all(msg("didListInventoryItemsByType").getAsJsonArray("purchases"), "buy_id");
		f.facade.consumeProduct(501, Integer.parseInt(buyId));
		assertEquals(buyId, msg("didConsumeConsumableProduct").getAsJsonObject("result").get("buy_id").getAsString());
		f.facade.consumeProduct(501, Integer.parseInt(buyId));
		// A second consume fails because nothing of the purchase remains.
		assertEquals("API_ERR_ZERO_REMAINED", error(msg("failedToConsumeProduct")));
	}

	@Test
	public void transactionIsIncompleteUntilCompleted() {
		login();
		buyOnTstore("501", "T-1");
		f.facade.listTransactions();
		assertEquals("TSTORE", all(msg("didListTransactions").getAsJsonArray("transactions"), "pg_code"));
		f.facade.listIncompleteTransactions();
		assertEquals("T-1", all(msg("didListIncompleteTransactions").getAsJsonArray("transactions"), "pay_id"));
		f.facade.completeTransaction("T-1", "auth");
		// Completing with an auth string marks the transaction COMPLETE and drops it from the
		// incomplete list.
		assertTrue(msg("didCompleteTransaction").get("result").getAsBoolean());
		f.facade.getTransaction("T-1");
		assertEquals("COMPLETE", msg("didGetTransaction").getAsJsonObject("transaction").get("pay_status").getAsString());
		f.facade.listIncompleteTransactions();
		assertEquals(0, msg("didListIncompleteTransactions").getAsJsonArray("transactions").size());
	}

	@Test
	public void gameCurrencyIsChargedAndDeducted() {
		login();
		f.facade.listGameCurrencyProducts();
		assertEquals("601", all(msg("didListGameCurrencyProducts").getAsJsonArray("products"), "product_id"));
		f.facade.getGameCurrencyProduct(601);
		assertEquals(100, msg("didGetGameCurrencyProduct").getAsJsonObject("product").get("cash").getAsInt());
		f.facade.listGameCurrencyProductsByCategory("gems");
		assertEquals("601", all(msg("didListGameCurrencyProductsByCategory").getAsJsonArray("products"), "product_id"));
		f.facade.registerGameCurrencyProductOfTstore("tstore-app", "601", "pay-2", "T-2", 0);
		f.await("didRegisterGameCurrencyProductOfTstore");
		f.facade.listAccounts();
		// Charging product 601, worth 100 cash, brings the account to 600, so 500 stood there
		// before.
		assertEquals("600", all(msg("didListAccounts").getAsJsonArray("accounts"), "cash"));
		f.facade.deductAccount(1, 50, 10, 0, "potion");
		JsonObject a = msg("didDeductAccount").getAsJsonObject("result");
		// Deducting 50 cash and 10 points leaves 550 and 40, so the points stood at 50.
		assertEquals("550,40", a.get("cash") + "," + a.get("point"));
		f.facade.deductAccount(1, 1000, 0, 0, "castle");
		// 1000 is more than the 550 left, so this deduction fails with a cash-shortage error.
		assertEquals("API_ERR_REQ_CASH_SHORTAGE", error(msg("failedToDeductAccount")));
		f.facade.listGameCurrencyProductTransactions(1, 0, 10);
		JsonArray h = msg("didListGameCurrencyProductTransactions").getAsJsonObject("chargePayload").getAsJsonArray("charges");
		// The history lists the newest entry first: the deduction as -50, then the charge of 100.
		assertEquals("potion,charge", all(h, "reason"));
		assertEquals("-50,100", all(h, "cash"));
	}

	@Test
	public void friendsAndMemberSearch() {
		PPCore.getInstance().login("alice@example.com", "alice-pw", new ApiCallbackAdapter<Member>());
		// Logs in through PPCore as the member who has friends, then waits for the session.
		FacadeFixture.idleUntil(() -> PPCore.getInstance().isLoggedIn());
		f.facade.listMyAppFriends(0, 1);
		JsonObject p = msg("didListMyAppFriends").getAsJsonObject("friendPayload");
		// Asking for one friend returns one, with a total of 2 and more set to true.
		assertEquals("Bob 2 true", all(p.getAsJsonArray("friends"), "nickname") + " " + p.get("total") + " " + p.get("more"));
		// Search type 1 finds all three members by this keyword, while type 2 finds none.
		f.facade.searchMembers("example.com", 1, 0, 10, 1001, false);
		assertEquals(3, msg("didSearchMembers").getAsJsonObject("members").get("total").getAsInt());
		f.facade.searchMembers("example.com", 2, 0, 10, 1001, false); // nicknames only
		assertEquals(0, msg("didSearchMembers").getAsJsonObject("members").get("total").getAsInt());
		f.facade.listMembers(new int[] { 2, 3 }, 2);
		// Members fetched by id come back in the order of the ids.
		assertEquals("Bob,Carol", all(msg("didListMembers").getAsJsonArray("members"), "nickname"));
	}

	@Test
	public void resetDeviceMakesTheNextAutoLoginANewGuest() {
		String me = login();
		f.facade.resetDevice();
		// resetDevice answers "true", and the next autoLogin makes a new guest with another
		// nickname.
		assertEquals("true", f.await("didResetDevice"));
		assertNotEquals(me, login());
	}

	@Test
	public void externalSessionIdKeepsTheMemberAfterADeviceReset() {
		// With an external session id set before the login, the same member comes back after the
		// device reset.
		f.facade.setExternalSessionId("KAKAO", "kakao-7");
		String me = login();
		f.facade.resetDevice();
		f.await("didResetDevice");
		assertEquals(me, login());
	}

	@Test
	public void questsProgressToDone() {
		login();
		f.facade.listQuestgroups();
		assertEquals("Beginner", all(msg("didListQuestGroups").getAsJsonArray("questgroups"), "title"));
		f.facade.listQuests(1, "ONCE", "");
		assertEquals("71", all(msg("didListQuests").getAsJsonArray("quests"), "quest_id"));
		f.facade.completeQuest(71, "CLIENT", 2, "auth");
		// Completing 2 of quest 71 leaves it not done.
		assertEquals("N", msg("didCompleteQuest").getAsJsonObject("result").get("done_yn").getAsString());
		f.facade.completeQuests(new int[] { 71, 72 }, 2, "CLIENT", 1, "auth");
		JsonArray q = msg("didCompleteQuests").getAsJsonArray("quests");
		// Each quest in the batch gains 1: quest 71 goes from 2 to 3 and quest 72 from 0 to 1, and
		// both are then done.
		assertEquals("3,1", all(q, "amount"));
		assertEquals("Y,Y", all(q, "done_yn"));
		f.facade.getQuest(71);
		assertEquals("Y", msg("didGetQuest").getAsJsonObject("quest").get("done_yn").getAsString());
		f.facade.completeQuest(71, "CLIENT", 1, "auth");
		// A quest that is done cannot be completed again.
		assertEquals("API_ERR_REQ_DUP_QUEST", error(msg("failedToCompleteQuest")));
	}

	@Test
	public void noticesAndMissions() {
		f.facade.listNotices(0, 1);
		JsonObject n = msg("didListNotices").getAsJsonObject("notices");
		// One notice per page gives a single notice, with a total of 2 and more set to true.
		assertEquals("Welcome 2 true", all(n.getAsJsonArray("noticeInfos"), "title") + " " + n.get("total") + " " + n.get("more"));
		f.facade.getNotice(-1); // the newest
		assertEquals("Maintenance", msg("didGetNotice").getAsJsonObject("notice").get("title").getAsString());
		// listMissions answers only through its callback, so succeeded waits for the page.
		PagingList<Mission> missions = succeeded(cb -> PPImpl.getInstance().listMissions(cb, new PagingParam(0, 10)));
		assertEquals("Invite a friend", missions.getList().get(0).getTitle());
	}

	/** Through PP: the answer is how many of the phone book's numbers belong to members (Bob's, written with dashes). */
	@Test
	public void registerPhoneContactsCountsTheMembersNumbers() {
		login();
		RoboCursor book = new RoboCursor();
		book.setColumnNames(Arrays.asList(Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER));
		book.setResults(new Object[][] { { 1L, "Bob", "010-3333-4444" }, { 2L, "Dan", "010-9999-0000" } });
		// A two-row phone book cursor is served for the Phone content URI.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Phone.CONTENT_URI, book);
		// registerPhoneContacts must return true when it starts the job; the count of member
		// numbers arrives later through the callback.
		assertEquals(1L, (long) succeeded((ApiCallback<Long> cb) -> assertTrue(PPImpl.getInstance().registerPhoneContacts(cb))));
	}

	@Test
	public void smallCalls() {
		f.facade.setSessionExtraString("night mode");
		f.facade.autoLogin();
		// The extra string set before autoLogin comes back under session_extra in extraInfo.
		assertEquals("{\"session_extra\":\"night mode\"}", msg("didAutoLogIn").get("extraInfo").toString());
		String tid = f.facade.getGeneratedTransactionID();
		// Generated ids are all digits, and two calls in a row give different ids.
		assertTrue(tid.matches("\\d+") && !tid.equals(f.facade.getGeneratedTransactionID()));
		assertEquals(Build.VERSION.RELEASE + " " + Build.MODEL, f.facade.getOsVersion() + " " + f.facade.getModelName());
		f.facade.displaySDKVersion(true);
		f.facade.displaySDKVersion(false);
		// The last call wins, so UIHelper.showSDKVersion ends false.
		assertFalse(UIHelper.showSDKVersion);
	}

	@Test
	public void requestApiSendsTheParamsAndHandsBackTheAnswer() {
		login();
		// requestAPI sends the path, the method and the JSON params, and the answer echoes the
		// path with result code 000 along with the server's data.
		f.facade.requestAPI("/v1/members/search", "GET", true, "{\"keyword\":\"bob\"}");
		JsonObject r = msg("didRequestAPI").getAsJsonObject("request");
		assertEquals("/v1/members/search 000", r.get("path").getAsString() + " " + r.get("result_code").getAsString());
		assertEquals("Bob", all(r.getAsJsonObject("data").getAsJsonArray("list"), "nickname"));
	}
}

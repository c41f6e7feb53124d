/*
 * Drives PPCore directly against a local ApiServer on a free port, with no UI. Callbacks are
 * delivered on the main looper, so waitFor keeps idling that looper until a Cb reports done.
 * Listener and callback interfaces are dynamic proxies that log each called method's name into
 * events, which tests then compare. Most tests first log in anonymously with login(), then check
 * that a value written through one call comes back through another. A few tests cover the error
 * types for a stopped server, a silent server and a server-side refusal. The request timeout is
 * static, so tearDown restores it.
 */
package com.brareno.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.PPConfig;
import com.brareno.core.PPStatusListener;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.model.District;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.Storage;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.stub.server.ApiServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PPCoreTest {

	/**
	 * Records whichever of onSuccess or onError arrives, then raises done. done is volatile so the
	 * polling loop sees the write whichever thread makes it.
	 */
	static class Cb<T> extends ApiCallbackAdapter<T> {
		volatile boolean done;
		T result;
		Throwable error;
		public void onSuccess(T r) { result = r; done = true; }
		public void onError(Throwable e) { error = e; done = true; }
	}

	/**
	 * Method names called on every proxy in this test, in call order. The status listener and the
	 * login callback share this list.
	 */
	private final List<String> events = new ArrayList<String>();
	private ApiServer server;
	private PPCore core;

	@Before
	public void setUp() throws Exception {
		server = ApiServer.start(0);
		// Set before PPCore.init so that QA requests reach this server.
		System.setProperty("brareno.api.qa", "localhost:" + server.port());
		PPCore.init(RuntimeEnvironment.getApplication(), new PPConfig(1001, "stub-app-key", "stub-app-secret", PPConfig.ApiServer.QA,
				PPConfig.Country.KOR, false, null), new Handler(Looper.getMainLooper()), proxy(PPStatusListener.class));
		core = PPCore.getInstance();
	}

	@After
	public void tearDown() {
		server.stop();
		// setRequestTimeout is static. silentServerGivesTimeout lowers it to 100 ms, and without
		// this reset later tests would keep that value.
		PPCore.setRequestTimeout(20000);
	}

	private <T> T proxy(Class<T> type) {
		// Every call on the proxy appends its method name to events and returns null.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (p, m, a) -> {
			events.add(m.getName());
			return null;
		}));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s. The final assert turns a timeout into a test
		// failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private static <T> Cb<T> call(Consumer<Cb<T>> request) throws InterruptedException {
		Cb<T> cb = new Cb<T>();
		request.accept(cb);
		waitFor(() -> cb.done);
		return cb;
	}

	private void login() throws InterruptedException {
		core.autoLogin(proxy(AutologinCallback.class), "1.0");
		// Removing onLoginSuccess leaves events empty, so later assertions see only what came
		// after login.
		waitFor(() -> !events.isEmpty());
		assertEquals("onLoginSuccess", events.remove(0));
	}

	@Test
	public void autoLoginGivesMemberAndToken() throws Exception {
		login();
		assertEquals(YN.Y, core.getLoginMember().getAnonymousYn());
		assertNotNull(core.getAccessToken());
	}

	@Test
	public void postedScoreIsRankedInGlobalRanking() throws Exception {
		login();
		Cb<ScorePostResult> post = call(cb -> core.postScore(new ScorePostParam(10, 1300), cb));
		assertNull(post.error);
		LeaderboardParam p = new LeaderboardParam();
		p.setBoardSrl(10);
		p.setAppId(1001); // as PPImpl does
		Cb<Scores> ranks = call(cb -> core.listLeaderboardRankInGlobal(cb, p, new PagingParam(1, 1)));
		// The first row returned must be the logged-in member's own score, at rank 2.
		Ranker second = ranks.result.getList().get(0);
		assertEquals(core.getLoginMember().getMemberId(), second.getMemberId());
		assertEquals(2, second.getRank());
	}

	@Test
	public void savedValueComesBackFromStorage() throws Exception {
		login();
		Cb<Boolean> save = call(cb -> core.saveValueToStorage("level", "7", Storage.StorageType.MEMBER, cb));
		assertTrue(save.result);
		Cb<Storage> got = call(cb -> core.getValueFromStorage(Storage.StorageType.MEMBER, 0, "level", cb));
		assertEquals("7", got.result.data);
	}

	@Test
	public void completedQuestStaysDone() throws Exception {
		login();
		Cb<Quest> done = call(cb -> core.completeQuest(71, QuestCompleteType.CLIENT, 3, null, cb));
		assertNull(done.error);
		Cb<Quest> quest = call(cb -> core.getQuest(71, cb));
		assertEquals(YN.Y, quest.result.getDoneYn());
	}

	@Test
	public void deductedBalanceComesBack() throws Exception {
		login();
		Cb<VaAccount> deduct = call(cb -> core.deductAccount(cb, 1, 100, 0, 0, "shop"));
		assertNull(deduct.error);
		Cb<List<VaAccount>> accounts = call(cb -> core.listAccounts(cb));
		// Taking 100 leaves 400 in the first listed account.
		assertEquals("400", accounts.result.get(0).getCash());
	}

	@Test
	public void deductingMoreThanTheBalanceFailsWithItsCode() throws Exception {
		login();
		Cb<VaAccount> deduct = call(cb -> core.deductAccount(cb, 1, 1000, 0, 0, "shop"));
		// The server's refusal arrives as an ApiFailException whose resultCode names the shortage.
		// Any other error type fails here with a ClassCastException.
		assertEquals(ErrorCode.API_ERR_REQ_CASH_SHORTAGE, ((ApiFailException) deduct.error).resultCode);
	}

	@Test
	public void stoppedServerGivesRequestFail() throws Exception {
		// Nothing is listening, so the connection itself fails. The result is
		// RequestFailException, not TimeoutException.
		server.stop();
		Cb<List<District>> d = call(cb -> core.listDistrict(cb));
		assertTrue(d.error instanceof RequestFailException);
	}

	@Test
	public void silentServerGivesTimeout() throws Exception {
		// The server accepts the request but closes it only after 500 ms, without answering. With
		// the 100 ms timeout set below, the client gives up first.
		HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		slow.createContext("/", x -> {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			x.close();
		});
		slow.start();
		// PPCore was initialized with the other server's port. This test relies on the QA address
		// being read again when the request is made.
		System.setProperty("brareno.api.qa", "localhost:" + slow.getAddress().getPort());
		PPCore.setRequestTimeout(100);
		Cb<List<District>> d = call(cb -> core.listDistrict(cb));
		slow.stop(0);
		assertTrue(d.error instanceof TimeoutException);
	}

	@Test
	public void unregisterDeviceClearsPrefsAndUuid() throws Exception {
		login();
		// Logging in has created the uuid file in the app's files directory.
		assertTrue(core.ctx.getFileStreamPath("brareno.uuid").exists());
		Cb<Boolean> un = call(cb -> core.unregisterDevice(cb));
		assertTrue(un.result);
		assertTrue(core.getSharedPref().getAll().isEmpty());
		assertFalse(core.ctx.getFileStreamPath("brareno.uuid").exists());
	}

	@Test
	public void logoutClearsLoginAndTellsListener() throws Exception {
		login();
		Cb<Boolean> out = call(cb -> core.logout(cb));
		assertTrue(out.result);
		assertFalse(core.isLoggedIn());
		assertTrue(core.isIntentionalLogout());
		// Exactly one event: login() already removed onLoginSuccess.
		assertEquals(List.of("onLogout"), events);
	}

	@Test
	public void loggedOutCallSendsNothingAndCallsNothing() throws Exception {
		// With no login the call returns false at once. The sleep and idle show that nothing is
		// posted to the callback afterwards.
		assertFalse(core.listAccounts(proxy(ApiCallback.class)));
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
	}
}

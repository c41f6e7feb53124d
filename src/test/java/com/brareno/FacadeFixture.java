/*
 * A shared harness for the facade-level tests. The constructor order matters: the ApiServer must
 * be running and the QA property pointed at it before initializeBrareNo, and Unity's static
 * message list and BillingService's static queues must be reset first. Otherwise messages and
 * requests left over from earlier tests would leak into this one. The helpers then drive the main
 * looper, read UnityPlayer.messages in order, and inspect the activities the SDK starts. Tests
 * must call close to stop the server.
 */
package com.brareno;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingServiceStandIn;
import com.brareno.core.PPConfig;
import com.brareno.stub.server.ApiServer;
import com.brareno.ui.billing.googleplay.BillingService;
import com.brareno.unity3d.PPFacade;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs the SDK as the game does: the game activity, the API stand-in on a free loopback port with QA
 * pointed at it, and a PPFacade initialized on QA with the stand-in's app credentials. Play billing runs as Android
 * would run it: BillingService's bind reaches the Play billing stand-in (Robolectric binds no implicit intent, so the
 * service's context names the package), and handStartedServices hands started BillingService intents to one BillingService.
 */
public class FacadeFixture {
	public final ApiServer server;
	public final Activity game;
	public final PPFacade facade = new PPFacade();
	private final Application app = RuntimeEnvironment.getApplication();
	private final BillingService billing = new BillingService();
	/**
	 * The start id handed to BillingService.handleCommand, counting 1, 2, 3 … the way the system
	 * numbers onStartCommand calls.
	 */
	private int startId;

	public FacadeFixture() throws IOException {
		// Defaults: no adult verification, no push and no popup-banner store.
		this(false, null, "NONE");
	}

	/**
	 * adultAuthRequired: the game asks its members for adult verification; gcmSenderId: the GCM sender id (null: no
	 * push); popupBannerType: the cover view's store (PPConfig.PopupBannerType name).
	 */
	public FacadeFixture(boolean adultAuthRequired, String gcmSenderId, String popupBannerType) throws IOException {
		// Port 0 lets the operating system pick a free port, which port() then reports.
		server = ApiServer.start(0);
		System.setProperty("brareno.api.qa", "localhost:" + server.port());
		game = Robolectric.buildActivity(Activity.class).setup().get();
		// UnityPlayer's fields are static and shared by every test in the run. Clearing the
		// messages keeps next() from returning an earlier test's messages.
		UnityPlayer.currentActivity = game;
		UnityPlayer.messages.clear();
		routePlayBilling();
		assertTrue(facade.initializeBrareNo(game, "BrareNo", 1001, "stub-app-key", "stub-app-secret", false, PPConfig.ApiServer.QA.ordinal(), "KOR", adultAuthRequired,
				"LANDSCAPE", "WARN", "GOOGLEPLAY", popupBannerType, gcmSenderId));
	}

	private void routePlayBilling() {
		// BillingService keeps its connection and request queues in static fields. Nulling
		// mService forces a fresh bind, and emptying both queues drops requests left by earlier
		// fixtures.
		MarketBillingServiceStandIn.reset();
		ReflectionHelpers.setStaticField(BillingService.class, "mService", null);
		((List<?>) ReflectionHelpers.getStaticField(BillingService.class, "mPendingRequests")).clear();
		((Map<?, ?>) ReflectionHelpers.getStaticField(BillingService.class, "mSentRequests")).clear();
		Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage(app.getPackageName());
		// Registers the billing service's binder as the answer to exactly this bind intent, the
		// package included.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MarketBillingServiceStandIn.class),
				Robolectric.buildService(MarketBillingServiceStandIn.class).create().get().onBind(bind));
		billing.setContext(new ContextWrapper(app) {
			@Override
			public boolean bindService(Intent service, ServiceConnection conn, int flags) {
				// Adds the package to every bind, so that the intent matches the one registered
				// above.
				return super.bindService(service.setPackage(getPackageName()), conn, flags);
			}
		});
	}

	/** Hands every service intent started for the SDK's BillingService to it; others (GCM's REGISTER) are left alone. */
	public void handStartedServices() {
		// Pulls started services until the queue is empty. startId advances only for
		// BillingService intents.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (i.getComponent() != null && BillingService.class.getName().equals(i.getComponent().getClassName()))
				billing.handleCommand(i, ++startId);
	}

	/** Runs the main looper until done holds (at least once); fails after 5 s. */
	public static void idleUntil(BooleanSupplier done) {
		// The deadline is checked after each idle pass, and done only after the sleep. A condition
		// that is already true still costs one pass and 10 ms.
		long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (!done.getAsBoolean());
	}

	/** Waits for the next Unity message to the game object and returns "method message"; earlier ones are dropped. */
	public String next() {
		idleUntil(() -> !UnityPlayer.messages.isEmpty());
		// Messages are stored as "object method message". Dropping the "BrareNo " prefix turns
		// "BrareNo didLogin {…}" into "didLogin {…}".
		return UnityPlayer.messages.remove(0).substring("BrareNo ".length());
	}

	/** Waits for a Unity message for method and returns its message. */
	public String await(String method) {
		// Never gives up on its own. Every next() has its own 5 s limit, so the call fails only
		// when 5 s pass with no message at all.
		for (String m = next(); ; m = next())
			if (m.startsWith(method + " "))
				return m.substring(method.length() + 1);
	}

	/** The next activity the SDK started, or null. */
	public static Intent startedActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The texts an activity shows, its list rows included, joined with " | ". */
	public static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	public static String texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return String.join(" | ", out);
	}

	private static void collect(View v, List<String> out) {
		// Both INVISIBLE and GONE views are skipped together with all of their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Texts are collected depth-first in child order, and empty texts are left out.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** WebView.postUrl keeping the page's address as getLastLoadedUrl: Robolectric's ShadowWebView keeps only loadUrl's. */
	@Implements(WebView.class)
	public static class PostedUrls extends ShadowWebView {
		@Implementation
		protected void postUrl(String url, byte[] postData) {
			// The post body is discarded; only the URL is recorded.
			loadUrl(url);
		}
	}

	public void close() {
		server.stop();
	}
}

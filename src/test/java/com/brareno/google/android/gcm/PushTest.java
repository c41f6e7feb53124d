/*
 * Covers the push path through the facade. setUp builds a fixture with a GCM sender id, installs
 * the package that GCM intents are addressed to, and sets a delegate that records register and
 * unregister callbacks. broadcast delivers intents the way GCM does. The tests check registration
 * against the server, unregistering, the notification an incoming message produces and its gateway
 * activity, and the wake-lock and keyguard handling of the push dialog.
 */
package com.brareno.google.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.PowerManager;

import com.brareno.FacadeFixture;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPGCMGatewayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager.ShadowKeyguardLock;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;

/** Push: GCM registration through the push server, incoming messages, unregistering. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();
	private FacadeFixture f;
	private PP pp;

	@Before
	public void setUp() throws Exception {
		// A non-null sender id turns push on; "NONE" keeps the popup banner off.
		f = new FacadeFixture(false, "sender-1", "NONE");
		PackageInfo gsf = new PackageInfo();
		gsf.packageName = "com.google.android.gsf";
		// The REGISTER intent is addressed to this package, as the test below asserts.
		shadowOf(app.getPackageManager()).installPackage(gsf);
		pp = PPImpl.getInstance();
		pp.setDelegate(new PPDelegateImpl() {
			@Override
			public void onRegisterDeviceTokenToPushServer() {
				events.add("registered");
			}

			@Override
			public void onUnregisterDeviceTokenToPushServer() {
				events.add("unregistered");
			}
		});
	}

	@After
	public void tearDown() {
		f.close();
	}

	/** Sent as GCM sends it: the receiver takes only senders holding c2dm's SEND permission. */
	private void broadcast(Intent i) {
		shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
		// GCM addresses its broadcasts to an app by putting the app's package name in the
		// category.
		app.sendBroadcast(i.addCategory(app.getPackageName()));
	}

	@Test
	public void startRegistersWithGcmAndTheServerAcceptedIdIsKept() {
		pp.startGCMService(app);
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("sender-1", register.getStringExtra("sender"));
		broadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
		// The registration receiver stores the id, so the test waits until GCMRegistrar returns
		// it.
		FacadeFixture.idleUntil(() -> "reg-1".equals(GCMRegistrar.getRegistrationId(app)));
		pp.startGCMService(app); // registered: the kept id is sent again, and the game is told
		FacadeFixture.idleUntil(() -> events.contains("registered"));
	}

	@Test
	public void unregisterForgetsTheIdAndReportsUnregister() {
		GCMRegistrar.setRegistrationId(app, "reg-1");
		pp.unregisterDeviceTokenToPushServer(null);
		FacadeFixture.idleUntil(() -> !events.isEmpty());
		assertEquals(List.of("unregistered"), events);
		// Unregistering leaves an empty string rather than the old id.
		assertEquals("", GCMRegistrar.getRegistrationId(app));
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(app).getNextStartedService().getAction());
	}

	@Test
	public void messagePostsNotificationAndTheGatewayOpensItsUrl() {
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message",
				"{\"type\":\"ad\",\"title\":\"Sale\",\"content\":\"Half price today\",\"url\":\"http://localhost/sale\"}"));
		// An always-true condition means the looper is idled just once, which delivers the
		// broadcast.
		FacadeFixture.idleUntil(() -> true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// With type "ad" the notification is tagged as the package name plus ":ad", with id 0.
		Notification n = shadowOf(nm).getNotification(app.getPackageName() + ":ad", 0);
		assertEquals("Sale", shadowOf(n).getContentTitle().toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertTrue(tap.getBooleanExtra("gcm_noti", false));
		// Creating the gateway from the tap intent is enough to start the VIEW of the message's
		// url.
		Robolectric.buildActivity(PPGCMGatewayActivity.class, tap).setup();
		Intent view = FacadeFixture.startedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/sale", view.getDataString());
	}

	@Test
	public void pushDialogOnASleepingScreenLetsItSleepAndLockAgainWhenLeftWithoutAButton() {
		// The screen counts as asleep before the message arrives, so the SDK opens the gateway as
		// a dialog.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		broadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "{\"type\":\"game\",\"title\":\"Event\",\"content\":\"Play now\"}"));
		FacadeFixture.idleUntil(() -> true);
		ActivityController<PPGCMGatewayActivity> gate = Robolectric.buildActivity(PPGCMGatewayActivity.class, FacadeFixture.startedActivity()).setup();
		// This lock's shadow shows below whether the keyguard is disabled.
		ShadowKeyguardLock keyguard = Shadow.extract(((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test"));
		assertTrue(FacadeFixture.texts(gate.get()).contains("Play now"));
		// While the dialog shows, the screen is kept awake and unlocked.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld() && !keyguard.isEnabled());
		gate.pause().stop().destroy(); // home key, then the system ends it
		// Closing without pressing a button releases the wake lock and turns the keyguard back on.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(keyguard.isEnabled());
	}
}

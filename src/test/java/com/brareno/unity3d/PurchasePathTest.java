/*
 * Drives each purchase flow end to end under Robolectric: a test calls a facade method, opens by
 * hand each activity that call starts, plays the user's part by clicking views or calling the
 * WebView's JavaScript bridge, and then reads the JSON message the facade sent to Unity. setUp
 * builds a fresh FacadeFixture and waits for auto-login, so every test starts logged in. The
 * helpers await, started, open and click do the idling and view lookups that every step needs.
 * Some tests point the "brareno.api.qa" system property at an unreachable port to make the server
 * fail, and tearDown points it back at the fixture's server before closing.
 */
package com.brareno.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingServiceStandIn;
import com.brareno.FacadeFixture;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;
import com.brareno.ui.activity.PPPaymentActivity;
import com.brareno.ui.activity.PPPaymentGoogleplayInputActivity;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.PPPurchaseGoogleChooserActivity;
import com.brareno.ui.activity.PPPurchaseGoogleExtraMopActivity;
import com.brareno.ui.activity.PPPurchaseGoogleExtraWebActivity;
import com.brareno.ui.activity.PPPurchasePopActivity;
import com.brareno.ui.dialog.PasswordInputDiag;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.unity3d.activity.PPFacadePaymentActivity;
import com.brareno.unity3d.activity.PPPurchaseBridgeActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The purchase jobs from their facade calls to their result codes and Unity messages, against the API stand-in, the
 * Play billing stand-in (routed by FacadeFixture) and the carrier-billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacadeFixture.PostedUrls.class)
public class PurchasePathTest {
	/**
	 * Passed as the game's properties to setPurchaseProperties and to the purchase calls;
	 * unreachableServerRetriesThroughThePopup checks that it is forwarded, escaped, in the
	 * GAMEAUTH extra.
	 */
	private static final String AUTH = "{\"level\":3}";
	private final Application app = RuntimeEnvironment.getApplication();
	private FacadeFixture f;

	@Before
	public void setUp() throws Exception {
		f = new FacadeFixture();
		// The field is static, so without this reset it would still hold whatever an earlier test
		// left in it.
		PPPurchasePopActivity.sPopActivity = null;
		f.facade.autoLogin();
		f.await("didAutoLogIn");
	}

	@After
	public void tearDown() {
		// restoredItemUnverifiableIsIncomplete leaves the API host at port 1, so it is pointed
		// back at the fixture's server here before close.
		System.setProperty("brareno.api.qa", "localhost:" + f.server.port());
		f.close();
	}

	/** Waits for the Unity message, handing started BillingService intents to the service meanwhile. */
	private String await(String method) {
		// Started services must be handed over on every pass, because a billing request is only
		// answered once its intent reaches the service, so idling alone might never produce the
		// message. The trailing space after the method name keeps "didPurchase" from matching a
		// "didPurchaseProductsSingleId" message.
		FacadeFixture.idleUntil(() -> {
			f.handStartedServices();
			return UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("BrareNo " + method + " "));
		});
		// f.await returns the message's payload, which json parses as an object and which some
		// tests compare as a string, for example the empty payload of
		// didRestoreCompletedPurchases.
		return f.await(method);
	}

	private JsonObject json(String method) {
		return JsonParser.parseString(await(method)).getAsJsonObject();
	}

	private static String error(JsonObject msg) {
		// Reads error.ResultName; for example purchaseBeyondTheBalanceFails expects
		// "API_ERR_REQ_CASH_SHORTAGE".
		return msg.getAsJsonObject("error").get("ResultName").getAsString();
	}

	private static Intent started(Class<?> cls) {
		// The one-element array lets the lambda hand out the intent it found; the loop goes on
		// idling until the latest started activity is of cls, so activities of other classes
		// started before it are passed over.
		Intent[] i = new Intent[1];
		FacadeFixture.idleUntil(() -> (i[0] = FacadeFixture.startedActivity()) != null && i[0].getComponent() != null
				&& i[0].getComponent().getClassName().equals(cls.getName()));
		return i[0];
	}

	private static <T extends Activity> T open(Class<T> cls, Intent i) {
		// setup() takes the activity through create, start and resume, so its views exist before a
		// test looks them up.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static void click(Activity a, String id) {
		// Views are found by resource name through ResourceUtil, so the test does not depend on
		// generated ids.
		a.findViewById(ResourceUtil.get_id(id)).performClick();
	}

	/** Activity.showDialog as the platform runs it: Robolectric's leaves out the new dialog's onCreate and a shown one's onPrepareDialog. */
	@Implements(Activity.class)
	public static class PlatformDialogs extends ShadowActivity {
		/**
		 * The dialog is kept per id in the shadow's dialogForId map: the first call creates it
		 * through onCreateDialog and runs create(), and later calls reuse the same dialog and only
		 * run onPrepareDialog before show(). Only carrierBillingAnsweringUnpaidCancels installs
		 * this shadow.
		 */
		@Override
		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// Reads ShadowActivity's private fields by name, so it depends on those field names.
			Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
			Activity a = ReflectionHelpers.getField(this, "realActivity");
			Dialog d = dialogs.get(id);
			if (d == null) {
				dialogs.put(id, d = ReflectionHelpers.callInstanceMethod(a, "onCreateDialog", ClassParameter.from(int.class, id)));
				d.create();
			}
			ReflectionHelpers.callInstanceMethod(a, "onPrepareDialog", ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, d));
			d.show();
			return true;
		}
	}

	private void initPurchase(boolean involveServer) {
		// The facade takes parallel key and value arrays. With involve_server true, each Play
		// purchase first asks the game through queryPurchaseProperties; with false,
		// restoreReportsTheRestoredItem gets didPurchase without that round.
		f.facade.initializePurchase(new String[] { "involve_server", "mopAppId" }, new String[] { "" + involveServer, "mop-1" });
	}

	private static void login(String email, String passwd) {
		PPCore.getInstance().login(email, passwd, new ApiCallbackAdapter<Member>());
		// Login completes asynchronously, so the test idles until the core's login member carries
		// the given email.
		FacadeFixture.idleUntil(() -> email.equals(PPCore.getInstance().getLoginMember().getEmail()));
	}

	/** purchase(inAppId) as the game makes it, answering queryPurchaseProperties: the chooser with its product shown. */
	/** Chooses the saved card on the chooser and confirms it with alice's password. */
	private static void payWithSavedCard(Activity c) {
		click(c, "pp_btn_google_chooser_credit");
		// The password dialog appears asynchronously after the click, so the test waits until it
		// is the latest dialog before filling it in.
		FacadeFixture.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PasswordInputDiag);
		PasswordInputDiag d = (PasswordInputDiag) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(ResourceUtil.get_id("pp_diag_check_passwd_password"))).setText("alice-pw");
		d.getOkButton().performClick();
	}

	private Activity chooser(String inAppId) {
		// purchase starts PPPurchaseActivity. Opening it sends queryPurchaseProperties to Unity,
		// and answering that with the transaction id and AUTH moves on to the chooser. The chooser
		// is then ready once its text contains the won sign, meaning the product's price has been
		// filled in.
		f.facade.purchase(inAppId);
		open(PPPurchaseActivity.class, started(PPPurchaseActivity.class));
		f.facade.setPurchaseProperties(json("queryPurchaseProperties").get("transaction_id").getAsString(), AUTH);
		Activity c = open(PPPurchaseGoogleChooserActivity.class, started(PPPurchaseGoogleChooserActivity.class));
		FacadeFixture.idleUntil(() -> FacadeFixture.texts(c).contains("원"));
		return c;
	}

	/** The chooser's Google Play button: Play's buy page for inAppId. */
	private void buyOnPlay(String inAppId) {
		Activity c = chooser(inAppId);
		click(c, "pp_btn_google_chooser_play");
		// The Play button starts the input activity for result; the test opens it from that
		// captured intent.
		open(PPPaymentGoogleplayInputActivity.class, shadowOf(c).getNextStartedActivityForResult().intent);
	}

	/**
	 * The web payment page opened for result by bridge, addressed over HTTP at the stand-in (QA), gets the stand-in's
	 * answer to that address; the page's result goes back.
	 */
	private int payOnWeb(Activity bridge) throws Exception {
		// The page is opened from the bridge's pending for-result intent. Its HTML is then fetched
		// here over HTTP rather than run in the WebView, and the page's first setData call is
		// replayed on the "brareno" JavaScript interface.
		ShadowActivity.IntentForResult pay = shadowOf(bridge).getNextStartedActivityForResult();
		PPPaymentActivity page = open(PPPaymentActivity.class, pay.intent);
		WebView web = page.findViewById(ResourceUtil.get_id("pp_webview_payment"));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://localhost:" + f.server.port() + "/paygate/"));
		String html = new String(new URL(url).openStream().readAllBytes());
		// Captures the boolean and the quoted string of a call; for example setData(true,'x')
		// gives "true" and "x".
		Matcher m = Pattern.compile("setData\\((\\w+),'([^']*)'\\)").matcher(html);
		assertTrue(m.find());
		Object js = shadowOf(web).getJavascriptInterface("brareno");
		Method setData = js.getClass().getMethod("setData", boolean.class, String.class);
		// setAccessible lets the reflective call go through even when the interface's class is not
		// public.
		setData.setAccessible(true);
		setData.invoke(js, Boolean.parseBoolean(m.group(1)), m.group(2));
		assertTrue(page.isFinishing());
		// Feeding the page's result code back to the bridge runs its onActivityResult, which sends
		// the Unity message that the caller awaits.
		shadowOf(bridge).receiveResult(pay.intent, shadowOf(page).getResultCode(), null);
		return shadowOf(page).getResultCode();
	}

	private void assertWebUnpaid(String method, String tid, int result) {
		JsonObject e = json(method);
		assertEquals(Activity.RESULT_CANCELED, result);
		assertEquals(tid, e.get("tid").getAsString());
		// Result code and ResultName are joined so one assertion shows both, expecting resultCode
		// 0 with "canceled".
		assertEquals("0 canceled", e.get("resultCode").getAsInt() + " " + e.getAsJsonObject("error").get("ResultName").getAsString());
	}

	// ---- payment screens

	@Test
	public void openPurchaseProductEndsCanceledWhenThePageAnswersUnpaid() throws Exception {
		// The facade returns the transaction id at once; the failure message must carry the same
		// id.
		String tid = f.facade.openPurchaseProduct(501, AUTH);
		assertWebUnpaid("failedToOpenPurchaseProduct", tid, payOnWeb(open(PPFacadePaymentActivity.class, started(PPFacadePaymentActivity.class))));
	}

	@Test
	public void openPurchaseGameCurrencyProductEndsCanceledWhenThePageAnswersUnpaid() throws Exception {
		String tid = f.facade.openPurchaseGameCurrencyProduct(601);
		assertWebUnpaid("failedToOpenPurchaseGameCurrencyProduct", tid,
				payOnWeb(open(PPFacadePaymentActivity.class, started(PPFacadePaymentActivity.class))));
	}

	@Test
	public void openPurchaseEndsCanceledWhenThePageAnswersUnpaid() throws Exception {
		String tid = f.facade.openPurchase("gems100", 601, "VCASH", null, 2);
		assertWebUnpaid("failedToOpenPurchase", tid, payOnWeb(open(PPPurchaseBridgeActivity.class, started(PPPurchaseBridgeActivity.class))));
	}

	@Test
	public void savedCardPaysAndTheItemIsInTheInventory() {
		// The server gets a saved card before login, so the chooser's card button can pay with it.
		f.server.storeCard(1);
		login("alice@example.com", "alice-pw");
		Activity c = chooser("potion");
		payWithSavedCard(c);
		JsonObject p = json("didPurchase").getAsJsonObject("purchase");
		// "0" marks a new purchase; restoreReportsTheRestoredItem shows a restored one reported as
		// "1".
		assertEquals("potion 0", p.get("store_inapp_id").getAsString() + " " + p.get("is_already_purchased_product").getAsString());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		f.facade.listInventoryItemsByType("CONSUMABLE");
		assertTrue(await("didListInventoryItemsByType").contains("\"product_id\":501"));
	}

	@Test
	public void savedCardShowsWhyItDidNotPayForAnOwnedItem() {
		f.server.storeCard(1);
		login("alice@example.com", "alice-pw");
		// Buying product 502 from the account first makes "sword" an owned item, so the card
		// payment that follows is refused.
		f.facade.purchaseProductsSingleId(502, 1, 1, AUTH);
		await("didPurchaseProductsSingleId");
		Activity c = chooser("sword");
		payWithSavedCard(c);
		FacadeFixture.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(888) != null);
		Dialog err = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(ResourceUtil.get_string("pp_payment_error_already_have_product")),
				((TextView) err.findViewById(888)).getText().toString());
		// button1 is the dialog's positive button; closing the error finishes the chooser with
		// RESULT_CANCELED.
		shadowOf(err).clickOn(android.R.id.button1);
		FacadeFixture.idleUntil(c::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
	}

	@Test
	public void singleIdPurchasePaysFromTheAccount() {
		f.facade.purchaseProductsSingleId(501, 1, 1, AUTH);
		assertTrue(await("didPurchaseProductsSingleId").contains("\"product_id\":501"));
		f.facade.listAccounts();
		// Buying product 501 once leaves 400 cash on the account.
		assertTrue(await("didListAccounts").contains("\"cash\":400"));
	}

	@Test
	public void purchaseBeyondTheBalanceFails() {
		// A quantity of 2 of product 502 is more than the balance covers, so the server refuses
		// it.
		f.facade.purchaseProductsSingleId(502, 1, 2, AUTH);
		assertEquals("API_ERR_REQ_CASH_SHORTAGE", error(json("failedToPurchaseProductsSingleId")));
	}

	@Test
	public void multiIdPurchasePaysForEveryProduct() {
		f.facade.purchaseProductsMultiId(new int[] { 501, 502 }, 2, 1, AUTH);
		String r = await("didPurchaseProductsMultiId");
		assertTrue(r, r.contains("\"product_id\":501") && r.contains("\"product_id\":502"));
		f.facade.listAccounts();
		// Paying for both products leaves 100 cash.
		assertTrue(await("didListAccounts").contains("\"cash\":100"));
	}

	@Test
	public void gameCurrencyPurchaseCreditsTheAccount() {
		f.facade.purchaseGameCurrencyProduct(601, 0);
		assertEquals(601, json("didPurchaseGameCurrencyProduct").getAsJsonObject("product").get("product_id").getAsInt());
		f.facade.listAccounts();
		String r = await("didListAccounts");
		// The currency product adds to both balances, giving 600 cash and 10 mileage.
		assertTrue(r, r.contains("\"cash\":600") && r.contains("\"mileage\":10"));
	}

	/** The card page's bridge, called on the page's own thread as a WebView calls it, does its work on the UI thread. */
	@Test
	public void cardPageBridgeCalledOffTheUiThreadLoadsAndReturnsItsResult() throws Exception {
		Activity c = chooser("potion");
		click(c, "pp_btn_google_chooser_credit");
		Activity web = open(PPPurchaseGoogleExtraWebActivity.class, shadowOf(c).getNextStartedActivityForResult().intent);
		Object js = shadowOf((WebView) web.findViewById(ResourceUtil.get_id("pp_webview_payment"))).getJavascriptInterface("brareno");
		Method loadingStart = js.getClass().getMethod("loadingStart"), setData = js.getClass().getMethod("setData", boolean.class, String.class);
		loadingStart.setAccessible(true);
		setData.setAccessible(true);
		// Exceptions thrown on the page thread would not fail the test, so they are caught into
		// this array and asserted after join.
		Throwable[] failed = new Throwable[1];
		Thread page = new Thread(() -> {
			try {
				loadingStart.invoke(js);
				setData.invoke(js, true, "code=API_OK");
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		page.start();
		page.join();
		assertNull(failed[0]);
		// The bridge's work is posted to the UI thread, so the test must idle the main looper
		// until the page finishes.
		FacadeFixture.idleUntil(web::isFinishing);
		assertEquals("success", shadowOf(web).getResultIntent().getStringExtra("google_extra_result"));
	}

	@Test
	@Config(shadows = PlatformDialogs.class)
	public void carrierBillingAnsweringUnpaidCancels() {
		initPurchase(true);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(TelephonyManager.class);
		// The line number and SIM operator are set on the telephony shadow so the carrier-billing
		// screen has phone details to work with.
		shadowOf(tm).setLine1Number("01012345678");
		shadowOf(tm).setSimOperator("45005");
		Activity c = chooser("potion");
		click(c, "pp_btn_google_chooser_mop");
		ShadowActivity.IntentForResult pay = shadowOf(c).getNextStartedActivityForResult();
		Activity mop = open(PPPurchaseGoogleExtraMopActivity.class, pay.intent);
		FacadeFixture.idleUntil(() -> mop.findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn3")) != null);
		((EditText) mop.findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn3"))).setText("1234567");
		click(mop, "pp_diag_mop_input_btn_ok");
		// The error dialog's message must contain "9999", the carrier's unpaid answer; only then
		// is the dialog closed.
		FacadeFixture.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(888) != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(888)).getText().toString().contains("9999"));
		shadowOf(ShadowDialog.getLatestDialog()).clickOn(android.R.id.button1);
		FacadeFixture.idleUntil(mop::isFinishing);
		assertEquals("cancel", shadowOf(mop).getResultIntent().getStringExtra("google_extra_result"));
		// The carrier screen's result is handed back to the chooser by hand, and the chooser
		// reports the cancel to Unity as failedToPurchase.
		shadowOf(c).receiveResult(pay.intent, shadowOf(mop).getResultCode(), shadowOf(mop).getResultIntent());
		JsonObject e = json("failedToPurchase");
		assertEquals("potion API_ERR_PAY_USER_CANCEL", e.get("store_inapp_id").getAsString() + " " + error(e));
	}

	// ---- Google Play

	@Test
	public void playAnsweringUnpaidFailsThePurchase() {
		initPurchase(true);
		// Without setPaid(true), the billing service answers unpaid.
		buyOnPlay("potion");
		JsonObject e = json("failedToPurchase");
		assertEquals("potion API_ERR_PAY_USER_CANCEL", e.get("store_inapp_id").getAsString() + " " + error(e));
	}

	/** With Play paid: the server verifies with the game's properties, then finishPurchase confirms and finalizes. */
	@Test
	public void playPaidIsVerifiedDeliveredAndFinalized() {
		initPurchase(true);
		MarketBillingServiceStandIn.setPaid(true);
		buyOnPlay("sword");
		// The paid Play order brings a second queryPurchaseProperties, whose transaction id is the
		// one delivered, listed as incomplete and finished.
		String nid = json("queryPurchaseProperties").get("transaction_id").getAsString();
		f.facade.setPurchaseProperties(nid, AUTH);
		JsonObject p = json("didPurchase").getAsJsonObject("purchase");
		assertEquals("sword " + nid + " 0", p.get("store_inapp_id").getAsString() + " " + p.get("transaction_id").getAsString() + " "
				+ p.get("is_already_purchased_product").getAsString());
		f.facade.listIncompleteTransactions();
		assertTrue(await("didListIncompleteTransactions").contains("\"pg_transaction_id\":\"" + nid + "\""));
		f.facade.finishPurchase(nid);
		// finishPurchase finalizes asynchronously, so the list is requested again until it comes
		// back empty.
		FacadeFixture.idleUntil(() -> {
			f.facade.listIncompleteTransactions();
			return await("didListIncompleteTransactions").contains("\"transactions\":[]");
		});
	}

	@Test
	public void restoreWithNothingToRestoreCompletes() {
		initPurchase(true);
		f.facade.restoreCompletedPurchases();
		assertEquals("", await("didRestoreCompletedPurchases"));
	}

	@Test
	public void restoreReportsTheRestoredItem() {
		initPurchase(false);
		MarketBillingServiceStandIn.setPaid(true);
		buyOnPlay("sword");
		assertEquals("0", json("didPurchase").getAsJsonObject("purchase").get("is_already_purchased_product").getAsString());
		f.facade.restoreCompletedPurchases();
		JsonObject p = json("didPurchase").getAsJsonObject("purchase");
		assertEquals("sword 1", p.get("store_inapp_id").getAsString() + " " + p.get("is_already_purchased_product").getAsString());
		await("didRestoreCompletedPurchases");
	}

	/** A restored item (no notification id) whose server check cannot reach the server is left incomplete (E2). */
	@Test
	public void restoredItemUnverifiableIsIncomplete() {
		initPurchase(false);
		MarketBillingServiceStandIn.setPaid(true);
		buyOnPlay("sword");
		await("didPurchase");
		// Initializing again with involve_server true makes the restore ask
		// queryPurchaseProperties; the restored item has no notification id, so its transaction_id
		// is JSON null.
		initPurchase(true);
		f.facade.restoreCompletedPurchases();
		assertTrue(json("queryPurchaseProperties").get("transaction_id").isJsonNull());
		// Points the API at port 1 so the server check cannot connect; tearDown restores the host.
		System.setProperty("brareno.api.qa", "localhost:1");
		f.facade.setPurchaseProperties(null, "");
		assertEquals("{\"store_inapp_id\":\"sword\"}", await("incompletePurchase"));
	}

	/** The server out of reach right after a purchase: PPPurchasePopActivity delivers again, with the game's properties (E1), turned or not. */
	@Test
	public void unreachableServerRetriesThroughThePopup() {
		initPurchase(true);
		MarketBillingServiceStandIn.setPaid(true);
		buyOnPlay("potion");
		String nid = json("queryPurchaseProperties").get("transaction_id").getAsString();
		// The real host is kept so it can be put back before the popup delivers again.
		String api = System.getProperty("brareno.api.qa");
		System.setProperty("brareno.api.qa", "localhost:1");
		f.facade.setPurchaseProperties(nid, AUTH);
		Intent popIntent = started(PPPurchasePopActivity.class);
		// The host is restored before the popup is built, so the popup's second delivery reaches
		// the server.
		System.setProperty("brareno.api.qa", api);
		ActivityController<PPPurchasePopActivity> pop = Robolectric.buildActivity(PPPurchasePopActivity.class, popIntent).setup();
		RuntimeEnvironment.setQualifiers("+land"); // turned while it delivers: the same popup keeps its wait dialog
		pop.configurationChange();
		assertTrue(((AlertDialog) ReflectionHelpers.getField(pop.get(), "verifyDialog")).isShowing());
		// GAMEAUTH is a JSON object mapping the transaction id to AUTH as a string, for example
		// {"<nid>":"{\"level\":3}"}.
		assertEquals("{\"" + nid + "\":\"" + AUTH.replace("\"", "\\\"") + "\"}", shadowOf(app).peekNextStartedService().getStringExtra("GAMEAUTH"));
		assertEquals(nid, json("didPurchase").getAsJsonObject("purchase").get("transaction_id").getAsString());
		assertTrue(pop.get().isFinishing());
	}
}

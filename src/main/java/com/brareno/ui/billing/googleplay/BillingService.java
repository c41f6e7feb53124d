/*
 * Runs Google Play in-app billing (Market billing API versions 1 and 2) as a started Android
 * service that also binds to the Market billing service. Intents from the app and Market
 * broadcasts enter through handleCommand and become BillingRequest objects. A request runs at once
 * if the Market binding is live; otherwise it waits in a static queue until onServiceConnected
 * drains it, and requests with a request ID are kept until their RESPONSE_CODE broadcast arrives.
 * Purchase-state broadcasts are verified, split into restored, purchased and refunded entries, and
 * reported to the PPImpl delegate, either directly or after the PPCore server registers them.
 * Static state links calls that follow each other: restoreTransactionsForPurchase sets the
 * product, the transaction ID and the restore flag, and the later purchaseStateChanged reads them
 * to turn a restore into a purchase.
 */
package com.brareno.ui.billing.googleplay;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IMarketBillingService;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPPurchasePopActivity;
import com.brareno.ui.internal.Consts;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a started service and as the ServiceConnection for the Market binding; because onBind
 * returns null, only startService intents reach it.
 */
public class BillingService extends Service implements ServiceConnection {
	private final static String TAG = "pplus_BillingService";
	/**
	 * Milliseconds after each start command before the idle check runs: 60 * 1000 = 60 s.
	 */
	private static final int IDEL_DELAY = 60 * 1000;
	/**
	 * Replaced with a new Handler on every onStartCommand call.
	 */
	private static Handler sHandler;

	/**
	 * Until a successful "subs" support check sets these, makeRequestBundle sends API version 1
	 * for non-subscription requests.
	 */
	private static boolean sApiVersionSet = false;
	private static int sApiVersion;

	private static final int TEST_MODE = 0;
	private static final int TEST_LOG = 1;
	private static final int TEST_INCOMPLETE = 2;

	private static final int TEST_NOT = 0;
	private int test = TEST_MODE;
	/**
	 * Set by confirmNotifications: true for a purchase confirm, false for refund, cancel or
	 * failure confirms.
	 */
	private boolean mIsLastConfirmPurchased;
	/**
	 * Written by ConfirmNotifications.runIfConnected, so only the most recent confirm's request ID
	 * is matched in the RESPONSE_CODE branch.
	 */
	private long mLastConfirmRequestId;
	private String mLastConfirmNotifyId;
	/**
	 * Starts true and is changed only by BACKGROUND_DELIVERY intents; handleErrorDeliveryForGoogle
	 * retries only while it is false.
	 */
	private boolean mCancelDelivery = true;
	/**
	 * Notification ID whose failed registration already opened the purchase pop activity, so the
	 * same notification does not open it twice in a row.
	 */
	private String mDialogNotificationId;
	/**
	 * Static and set together with mTidForPPServer by restoreTransactionsForPurchase, and cleared
	 * by restoreTransactions; it names the product the current purchase flow is buying.
	 */
	private static String mStoreInAppId;
	private static String mTidForPPServer;
	/**
	 * Batch handed to provideEffect by queryGameAuth; background delivery failures report and
	 * confirm these entries.
	 */
	private ArrayList<Security.VerifiedPurchase> mVerifiedPurchases;

	/**
	 * Gives an instance created outside the system lifecycle a base Context, so bindService,
	 * getPackageName and startActivity work; ContextWrapper accepts a base context only once, so
	 * this cannot follow the system's own attach.
	 */
	public void setContext(Context context) {
		attachBaseContext(context);
	}

	/**
	 * The interface to Market's MarketBillingService.
	 */
	private static IMarketBillingService mService;

	/**
	 * A queue of requests that we want to make but haven't been able to yet.
	 */
	private static LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Requests whose run returned a non-negative ID, keyed by that ID; checkResponseCode removes
	 * each entry when Market's RESPONSE_CODE broadcast for it arrives.
	 */
	private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * True for a plain SDK restore and false when a restore is a pre-check before buying
	 * mStoreInAppId; it picks between the restore and purchase callbacks throughout.
	 */
	private static boolean mPPSDKApiCalled = true;
	/**
	 * Refreshed from PPImpl by setInitializeInfo; this class reads its Boolean "involve_server"
	 * and ArrayList<String> "subscription_ids" entries.
	 */
	private Map<String, Object> initInfo;

	/**
	 * We don't support binding to this service, only starting the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Utility.Log.d(TAG, "create new Service..");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The command is handled before the idle handler exists, so a handler from an earlier
		// start may still fire its check while this command's requests are queued.
		handleCommand(intent, startId);

		// When the message fires, the service stops only if no request is waiting to run and none
		// is waiting for its response code.
		sHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if ((mPendingRequests == null || mPendingRequests.isEmpty())
						&& (mSentRequests == null || mSentRequests.isEmpty())) {
					BillingService.this.stopSelf();
				}
			}
		};

		sHandler.removeCallbacksAndMessages(null);
		// Queues one idle check 60 s from now; for example, a start at t = 0 s checks the queues
		// at t = 60 s.
		sHandler.sendEmptyMessageDelayed(0, IDEL_DELAY);

		// If the process is killed, the system does not recreate the service until another start
		// intent arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utility.Log.d(TAG, "billing service now destoryed... ");
		unbind();
	}

	public void handleCommand(Intent intent, int startId) {
		// App-defined actions carry the package name as a prefix, and Market broadcasts use the
		// com.android.vending.billing prefix; any other action is ignored.
		String action = intent.getAction();

		String packageName = getApplicationContext().getPackageName();

		Utility.Log.i(TAG, "handleCommand() action: " + action + ", is cancel background delivery ? : " + mCancelDelivery);
		if ((packageName + ".CONFIRM_NOTIFICATION").equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			// Marks the confirm as belonging to a purchase, so a later RESULT_OK response for it
			// can trigger payFinalize.
			confirmNotifications(startId, notifyId, true);

		} else if ((packageName + ".GET_PURCHASE_INFORMATION").equals(action)) {
			String notifyId = intent.getStringExtra("notification_id");
			// The single notification ID is wrapped in an array; Market returns the details in a
			// PURCHASE_STATE_CHANGED broadcast.
			getPurchaseInformation(startId, new String[] { notifyId });
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			// Locks the service instance so state-change handling and the background-delivery
			// branch do not interleave.
			synchronized (this) {
				String signedData = intent.getStringExtra("inapp_signed_data");
				String signature = intent.getStringExtra("inapp_signature");
				purchaseStateChanged(startId, signedData, signature);
			}
		} else if ((packageName + ".BACKGROUND_DELIVERY").equals(action)) {
			synchronized (this) {
				Bundle extra = intent.getExtras();
				if (extra != null) {
					// A missing "is_canceled" extra reads as false, so delivery proceeds and
					// retries are enabled; true only stops future retries.
					if (!extra.getBoolean("is_canceled")) {
						mCancelDelivery = false;
						doBackgroundDelivery(
								extra.getString("inapp_signed_data"),
								extra.getString("inapp_signature"),
								extra.getString("GAMEAUTH")
								);
					} else {
						mCancelDelivery = true;
					}
				}
			}
		} else if ((packageName + ".RESTORE_TRANSACTIONS").equals(action)) {
			// With both INAPP_ID and TID present the restore becomes a pre-purchase ownership
			// check; otherwise it falls through to a plain restore.
			Bundle extra = intent.getExtras();
			if (extra != null) {
				String inAppId = extra.getString("INAPP_ID");
				if (inAppId != null) {
					String tid = extra.getString("TID");
					if (tid != null) {
						restoreTransactionsForPurchase(inAppId, tid);
						return;
					}
				}
			}
			restoreTransactions();
		} else if ((packageName + ".CHECK_BILLING_SURPPORTED").equals(action)) {
			// Uses the static product ID, which is null after a plain restore, so then a
			// non-subscription support check is sent.
			checkBillingSupported(mStoreInAppId);
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			long requestId = intent.getLongExtra("request_id", -1);
			// A missing response_code defaults to RESULT_ERROR's ordinal.
			int responseCodeIndex = intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal());
			Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(responseCodeIndex);
			// Dispatches the code to the tracked request and forgets it whether or not a request
			// was found.
			checkResponseCode(requestId, responseCode);

			// Acts only when the last confirm was for a purchase and this response is for that
			// confirm's request ID.
			if (mIsLastConfirmPurchased && mLastConfirmRequestId == requestId) {
				if (responseCode == Consts.ResponseCode.RESULT_OK && setInitInfoAndCkInvlovePPServer()) {
					// Finalizes payment on the server for the confirmed notification only when the
					// server takes part, as set in initInfo; the callback result is ignored.
					PPCore.getInstance().payFinalize(new ApiCallbackAdapter<>(), mLastConfirmNotifyId);
				}
			}
		}
	}

	/**
	 * Binds to Android Market's MarketBillingService. After the service is
	 * bound, the pending requests are run.
	 */
	private boolean bindToMarketBillingService() {
		// Returns true once the bind call is accepted; the pending requests run later in
		// onServiceConnected.
		try {

			Utility.Log.i(TAG, "binding to Market billing service");

			// Binds by implicit action, and BIND_AUTO_CREATE starts the Market service if it is
			// not running.
			boolean bindResult = bindService(
					new Intent("com.android.vending.billing.MarketBillingService.BIND"),
					this, Context.BIND_AUTO_CREATE);

			if (bindResult) {
				return true;
			} else {
				Utility.Log.e(TAG, "Could not bind to service.");
			}
		} catch (SecurityException e) {
			// Binding can throw SecurityException when the app may not bind to the Market service;
			// it is treated as a failed bind.
			Utility.Log.e(TAG, "Security exception: " + e);
		}

		return false;
	}

	/**
	 * Sends a "subs" support check when the given product is listed in subscription_ids, otherwise
	 * a default check.
	 */
	public boolean checkBillingSupported(String inAppId) {
		return setInitInfoAndCkSubscription(inAppId) ? new CheckBillingSupported("subs").runRequest() :
			new CheckBillingSupported().runRequest();
	}

	/**
	 * The subscription decision uses the static mStoreInAppId, not productId; for example, if
	 * mStoreInAppId is in subscription_ids, the request is sent with type "subs" and API version
	 * 2.
	 */
	public boolean requestPurchase(String productId, String developerPayload) {
		return setInitInfoAndCkSubscription(mStoreInAppId) ? new RequestPurchase(productId, "subs", developerPayload)
		.runRequest() : new RequestPurchase(productId, developerPayload).runRequest();
	}

	/**
	 * Clears the restore flag and stores the product and transaction ID before the restore starts,
	 * so purchaseStateChanged handles the result as a check before buying.
	 */
	public boolean restoreTransactionsForPurchase(String storeInAppId, String tid) {
		Utility.Log.i(TAG, "restore Transactions for Purchase " + storeInAppId);
		mPPSDKApiCalled = false;
		mStoreInAppId = storeInAppId;
		mTidForPPServer = tid;
		return new RestoreTransaction().runRequest();
	}

	/**
	 * Sets the flag and clears the purchase context so restored items go to the delegate's restore
	 * callbacks.
	 */
	public boolean restoreTransactions() {
		Utility.Log.i(TAG, "restore Transactions ");
		mPPSDKApiCalled = true;
		mStoreInAppId = null;
		mTidForPPServer = null;
		return new RestoreTransaction().runRequest();
	}

	private boolean confirmNotifications(int startId, String notifyId, boolean isPurchased) {
		// Records the notification and purchase flag before running, because the RESPONSE_CODE
		// branch compares against them.
		ConfirmNotifications confirm = new ConfirmNotifications(startId, new String[] { notifyId });
		mLastConfirmNotifyId = notifyId;
		mIsLastConfirmPurchased = isPurchased;
		return confirm.runRequest();
	}

	private boolean getPurchaseInformation(int startId, String[] notifyIds) {
		// A GetPurchaseInformation request registers a nonce with Security before it sends.
		return new GetPurchaseInformation(startId, notifyIds).runRequest();
	}

	/**
	 *
	 * purchase_state_changed 메쏘드를 통해서 들어온 결제 결과를 처리하는 메쏘드 (모든 결제는 이 곳을 통과함)
	 *
	 * 1. 결제 결과를 verify 하고
	 * 2. 환불된 필터(REFUNDED, CANCEL)에 대해서 confirm을 진행하고
	 * 3. 마켓에서 verify한 결과를 기반으로.
	 * 3-1. PPSDK에서 restore를 한 경우, 결제결과를 PPP Server로 부터 체크하고 (initInfo의 involve_server flag)
	 *     이를 참조해 추가 모듈로 전달할 필터(PPP Server를 체크 한 경우, PPP Service를 체크하지 않았을 경우)에 담아서,
	 *     자동으로 모든 항목에 대해서 provide effect를 실행하고, 결과를 Delegate에 onRestore call을 한다.
	 *     PPP Server가 체크되지 않았을 경우, onRestore만을 실행한다.
	 * 3-2. PPSDK에서 restore를 하지 않은 경우 즉, Purchase 후 Market과 PPP Server가 동의한 시점에서
	 *     provide effect를 실행하고, 결과를 Delegate에 onPurchase call을 한다.
	 */

	private void purchaseStateChanged(int startId, String signedData, String signature) {
		Utility.Log.i(TAG, "purchaseStateChanged called. recall : " + mPPSDKApiCalled);
		// A null result means verification failed and the broadcast is dropped; an empty list is a
		// valid response that holds no purchases.
		ArrayList<Security.VerifiedPurchase> purchases = Security.verifyPurchase(signedData, signature);
		if (purchases == null) {
			Utility.Log.v(TAG, "drop because of verifying exception");
			return;
		}

		// Nothing owned: a plain restore completes with no items, while a pre-purchase check
		// proceeds to buy mStoreInAppId.
		if(purchases.size() < 1){
			if (mPPSDKApiCalled) {
				if (setInitializeInfo()) {
					PPImpl.getInstance().getDelegate().onRestoreCompletedPurchases();
				}
			} else if(mStoreInAppId != null){
				if(setInitializeInfo()){
					ckInvolvePPServerAndRequestPurchase(mStoreInAppId);
				}
			}
			return;
		} else {

			Utility.Log.d(TAG, "has verified Item");

			ArrayList<Security.VerifiedPurchase> restoreTransactionList = new ArrayList<Security.VerifiedPurchase>();
			ArrayList<Security.VerifiedPurchase> purchaseTransactionList = new ArrayList<Security.VerifiedPurchase>();
			for (Security.VerifiedPurchase purchase : purchases) {
				//restore
				if (purchase.notificationId == null) {
					// A null notificationId marks an entry that came from a restore response
					// rather than a new purchase notification.
					restoreTransactionList.add(purchase);
				}
				//just for confirm
				else if(purchase.purchaseState.equals(Consts.PurchaseState.REFUNDED) || purchase.purchaseState.equals(Consts.PurchaseState.CANCELED)) {
					// Refunded and canceled entries are confirmed with isPurchased false, so
					// payFinalize is not triggered and the delegate is not told of them.
					confirmNotifications(startId, purchase.notificationId, false);
				} else {
					//purchased
					purchaseTransactionList.add(purchase);
				}
			}

			//restored transaction이 있는 경우 PPSDK Call에 따라 분기.
			if(setInitializeInfo()){
				if(restoreTransactionList.size() > 0){
					Utility.Log.d(TAG, "has Restored Item");
					if (!mPPSDKApiCalled) {
						// A pre-purchase restore checks ownership instead of reporting restored
						// items.
						ckPermanentPurchase(mStoreInAppId, restoreTransactionList);
					} else {
						Utility.Log.d(TAG, "is involve ? " + initInfo.get("involve_server"));
						// Server-involved restores go through game-auth collection and server
						// registration; otherwise every entry goes straight to the delegate as
						// restored.
						if((Boolean) initInfo.get("involve_server")){
							Utility.Log.d(TAG, "is involved. now call queryGameAuth.");
							queryGameAuth(restoreTransactionList, signedData, signature);
						} else {
							invokeDelegateForPPSDKRestoreCall(restoreTransactionList);
						}
					}
				}
				
				//purchased item이 있는 경우 체크
				if(purchaseTransactionList.size() > 0){
					Utility.Log.d(TAG, "has purchased Item");
					// New purchases take the same server path; without the server each is reported
					// at once with the restored flag false.
					if((Boolean) initInfo.get("involve_server")){
						queryGameAuth(purchaseTransactionList, signedData, signature);
					} else {
						for(Security.VerifiedPurchase vp : purchaseTransactionList){
							PPImpl.getInstance().getDelegate().onPurchase(vp.productId, vp.notificationId, vp.purchaseTime, false);
						}
					}
				}				
			}			
		}
	}

	/**
	 * Collects one game-auth value per purchase through the delegate, then registers the whole
	 * batch with the server.
	 */
	private synchronized void queryGameAuth(final ArrayList<Security.VerifiedPurchase> purchaseTransactionList, final String signedData, final String signature){
		final JSONObject notiAuth = new JSONObject();
		
		// The delegate answers through this listener with an index; the batch goes to
		// provideEffect when the answer with the last index arrives. For example, with 3 purchases
		// the call for index 2 sends it.
		PPImpl.OnGameAuthSetListener gameAuthListener = new PPImpl.OnGameAuthSetListener(){
			
			@Override
			public void onGameAuthSetted(String transactionId, String gameAuth, int index) {
				try {
					Utility.Log.d(TAG, "index : " +  index);
					// Empty auth values are left out, so the JSON maps only transaction IDs that
					// have an auth value.
					if(!TextUtils.isEmpty(gameAuth)) notiAuth.put(transactionId, gameAuth);
					// once the game auth of the last purchase has arrived, register all purchases
					if (index == purchaseTransactionList.size() - 1) {
						Utility.Log.w(TAG, "notiAuth Array");
						mVerifiedPurchases = purchaseTransactionList;
						provideEffect(purchaseTransactionList, signedData, signature, notiAuth.toString());
					}
				} catch (JSONException e) {
					// only the first purchase is reported as failed
					Iterator<Security.VerifiedPurchase> it = purchaseTransactionList.iterator();
					if (it.hasNext()) {
						Security.VerifiedPurchase vp = it.next();
						PPImpl.getInstance().getDelegate().onPurchaseFail(vp.productId, vp.purchaseTime, e);
					}
				}
			}
		};
		((PPImpl)PPImpl.getInstance()).setAuthSetListener(gameAuthListener);

		// Each purchase is queried by product and notification ID; the answers come back through
		// the listener registered above, which replaces the previous batch's listener.
		for (Security.VerifiedPurchase vp : purchaseTransactionList) {
			PPImpl.getInstance().getDelegate().queryPurchaseProperties(vp.productId, vp.notificationId);
		}

	}

	/**
	 * Compares against the static mStoreInAppId rather than the parameter; only an entry in the
	 * PURCHASED state counts as already owned.
	 */
	private void ckPermanentPurchase(String storeInAppId, ArrayList<Security.VerifiedPurchase> restoreTransactionList) {
		Utility.Log.d(TAG, "check nonConsumable items existence in inventory, for purchase...");
		Security.VerifiedPurchase alreadyPurchasedVp = null;
		for(Security.VerifiedPurchase restorePurchase : restoreTransactionList){
			if (restorePurchase.purchaseState.equals(Consts.PurchaseState.PURCHASED) && restorePurchase.productId.equals(mStoreInAppId)) {
				alreadyPurchasedVp = restorePurchase;
				break;
			}
		}
		// If already owned, the item is reported as a restored purchase, the buy-page flow is
		// ended with nulls and a toast is shown; no new purchase is requested.
		if (alreadyPurchasedVp != null) {
			PPImpl.getInstance().getDelegate().onPurchase(alreadyPurchasedVp.productId, alreadyPurchasedVp.notificationId, alreadyPurchasedVp.purchaseTime, true);
			ResponseHandler.buyPageIntentResponse(null, null, null);
			Toast.makeText(getApplicationContext(), ResourceUtil.get_string("pp_payment_error_already_have_product"), Toast.LENGTH_SHORT).show();
			return;
		}

		ckInvolvePPServerAndRequestPurchase(storeInAppId);
	}

	/**
	 * Reloads initInfo on every call; returns false when PPImpl has no purchase init map or
	 * getInstance throws IllegalStateException.
	 */
	private boolean setInitializeInfo() {
		boolean hasInfo = true;
		try {
			initInfo = ((PPImpl) PPImpl.getInstance()).getPurchaseInitMap();
			if (initInfo == null) {
				Utility.Log.i(TAG, " called purchase state changed but initializePurchase wasn't been invoked. may be receive only refunded item.");
				hasInfo = false;
			}
		} catch (IllegalStateException e) {
			Utility.Log.w(TAG, " called purchase state changed but ppImpl doesn't have an instance. may be app wasn't running. may be receive only refunded item.");
			hasInfo = false;
		}
		return hasInfo;
	}

	/**
	 * True only when the init map exists and its "involve_server" flag is true.
	 */
	private boolean setInitInfoAndCkInvlovePPServer(){
		Utility.Log.d(TAG, "running and, check map : " + setInitializeInfo());
		if (setInitializeInfo()) {
			Utility.Log.d(TAG, "initialize map. is Involved? : " + initInfo.get("involve_server"));
			if(initInfo == null || !( (Boolean) initInfo.get("involve_server"))) return false;
		} else {
			return false;
		}
		
		return true;
	}

	/**
	 * True only when the init map exists, inAppId is not null and inAppId appears in
	 * "subscription_ids".
	 */
	private boolean setInitInfoAndCkSubscription(String inAppId) {
		if(setInitializeInfo() && inAppId != null){
			@SuppressWarnings("unchecked")
			ArrayList<String> subs = (ArrayList<String>) initInfo.get("subscription_ids");
			if(subs != null){
				for(String subsId : subs){
					if(inAppId.equals(subsId)) return true;
				}
			}
		}

		return false;
	}

	private void ckInvolvePPServerAndRequestPurchase(String storeInAppId) {
		if (setInitInfoAndCkInvlovePPServer()) {
			// When the server takes part, a developer payload is fetched first and the purchase is
			// requested from its callback.
			doRequestPurchaseWithPPServer(storeInAppId, mTidForPPServer);
		} else {
			//No PPP Server Call means developer payload is null
			requestPurchase(storeInAppId, null);
		}
	}

	/**
	 * Each item is reported with the restored flag true, then the completion callback fires once
	 * for the whole list.
	 */
	private void invokeDelegateForPPSDKRestoreCall(ArrayList<Security.VerifiedPurchase> restoredVps) {
		for (Security.VerifiedPurchase restoredItem : restoredVps) {
			PPImpl.getInstance().getDelegate().onPurchase(restoredItem.productId, restoredItem.notificationId, restoredItem.purchaseTime, true);
		}
		PPImpl.getInstance().getDelegate().onRestoreCompletedPurchases();
	}

	private void doRequestPurchaseWithPPServer(final String storeInAppId, String tid) {
		PPCore.getInstance().getGoogleIAPRequestInfo(storeInAppId, tid, new ApiCallbackAdapter<GoogleIAPRequest>() {
			@Override
			public void onError(Throwable e) {
				super.onError(e);
				// No purchase time exists on failure, so the current time is reported with the
				// failure.
				long purchasedTime = System.currentTimeMillis();
				PPImpl.getInstance().getDelegate().onPurchaseFail(storeInAppId, purchasedTime, e);
				Utility.Log.e(TAG, "payload fail!");
				ResponseHandler.buyPageIntentResponse(null, null, e);
			}

			@Override
			public void onSuccess(GoogleIAPRequest result) {
				super.onSuccess(result);
				// The server's developer payload goes into the Market purchase request and comes
				// back in the signed purchase data.
				requestPurchase(storeInAppId, result.getDeveloperPayload());
			}
		});
	}

	/**
	 * Sends the signed Market data and collected auth to the server and reports only the entries
	 * the server accepted.
	 */
	public void provideEffect(final ArrayList<Security.VerifiedPurchase> purchases, final String signedData, final String signature, final String notiAuth) {
		try {
			final ArrayList<Security.VerifiedPurchase> purchaseFromServer = new ArrayList<Security.VerifiedPurchase>();

			// An empty auth string is sent as null.
			String auth = notiAuth.length() > 0 ? notiAuth.toString() : null;
			PPCore.getInstance().registerProductOfGooglePlayMarket(signedData, signature, auth, new ApiCallbackAdapter<List<GoogleIAPResult>>() {
				@Override
				public void onError(Throwable e) {
					super.onError(e);
					// Timeout and request failures count as possibly recoverable; other errors
					// fail the batch.
					if (e instanceof TimeoutException || e instanceof RequestFailException) {
						boolean isPurchasedNow = false;
						for (Security.VerifiedPurchase vp : purchases) {
							long currTime = System.currentTimeMillis();
							// Picks the first entry that has a notification ID, was not the last
							// one shown and has a purchaseTime within 5 * 60 * 60 = 18000 of the
							// current millisecond clock.
							if (vp.notificationId != null && !vp.notificationId.equals(mDialogNotificationId) && Math.abs((vp.purchaseTime-currTime)) < 5 * 60 * 60) {
								isPurchasedNow = true;
								mDialogNotificationId = vp.notificationId;
								break;
							}
						}

						// With no such entry, every purchase in the batch is reported to the
						// delegate as incomplete and no dialog opens.
						if(isPurchasedNow == false) {
							for (Security.VerifiedPurchase vp : purchases) {
								PPImpl.getInstance().getDelegate().incompletePurchase(vp.productId);
							}
							return;
						};

						// The extra names match the ones the BACKGROUND_DELIVERY branch reads.
						Intent intent = new Intent(BillingService.this, PPPurchasePopActivity.class);
						intent.putExtra("inapp_signed_data", signedData);
						intent.putExtra("inapp_signature", signature);
						intent.putExtra("GAMEAUTH", notiAuth);
						// Context 로 startActivity 사용하는 경우 반드시 FLAG_ACTIVITY_NEW_TASK 가 있어야 함. 
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						BillingService.this.startActivity(intent);
					} else {
						// Each entry is failed, and entries with a notification ID are confirmed
						// with isPurchased false, so payFinalize is not triggered.
						for (Security.VerifiedPurchase vp : purchases) {
							PPImpl.getInstance().getDelegate().onPurchaseFail(vp.productId, vp.purchaseTime, e);
							if (vp.notificationId != null) confirmNotifications(-1, vp.notificationId, false);
						}
					}
				}

				@Override
				public void onSuccess(List<GoogleIAPResult> result) {
					super.onSuccess(result);
					if (result != null && result.size() > 0) {
						for (GoogleIAPResult successFromServer : result) {
							// Only results the server marks true are kept, rebuilt as PURCHASED
							// entries from the server's notification ID, product ID and time.
							if (successFromServer.getResult() == true) {
								purchaseFromServer.add(new Security.VerifiedPurchase(Consts.PurchaseState.PURCHASED, successFromServer.getNotificationId(), successFromServer.getProductId(), null, successFromServer.getTime(), null));
							}
						}
					}

					// 성공 한 것이 있는 경우, 즉 제대로 된 결제가 이루어 진 경우.
					if(purchaseFromServer != null && purchaseFromServer.size() > 0){
						// A pre-purchase flow reports new purchases; a plain SDK restore reports
						// restored items and then completion.
						if (!mPPSDKApiCalled) {
							for (Security.VerifiedPurchase vp : purchaseFromServer) {
								PPImpl.getInstance().getDelegate().onPurchase(vp.productId, vp.notificationId, vp.purchaseTime, false);
							}
						} else {
							invokeDelegateForPPSDKRestoreCall(purchaseFromServer);
						}
					}
				}
			});

		} catch (Throwable e) {
			// An exception thrown before the callback is handled like a non-retryable server
			// error.
			for (Security.VerifiedPurchase vp : purchases) {
				PPImpl.getInstance().getDelegate().onPurchaseFail(vp.productId, vp.purchaseTime, e);
				if (vp.notificationId != null) confirmNotifications(-1, vp.notificationId, false);
			}
		}
	}

	/**
	 * Registers data that failed to register before, using the same server call as provideEffect.
	 */
	private void doBackgroundDelivery(final String signedData, final String signature, final String gameAuth) {
		try {
			PPCore.getInstance().registerProductOfGooglePlayMarket(signedData, signature, gameAuth, new ApiCallbackAdapter<List<GoogleIAPResult>>() {
				@Override
				public void onError(final Throwable e) {
					super.onError(e);
					handleErrorDeliveryForGoogle(e, signedData, signature, gameAuth);
				}

				@Override
				public void onSuccess(List<GoogleIAPResult> result) {
					super.onSuccess(result);
					// Each server result is reported as a new purchase, then any open purchase pop
					// activity is closed.
					for (GoogleIAPResult resultIndivisul : result) {
						PPImpl.getInstance().getDelegate().onPurchase(resultIndivisul.getProductId(), resultIndivisul.getNotificationId(), resultIndivisul.getTime(), false);
					}
					if (PPPurchasePopActivity.sPopActivity != null) PPPurchasePopActivity.sPopActivity.finish();
				}
			});
		} catch (Throwable e) {
			handleErrorDeliveryForGoogle(e, signedData, signature, gameAuth);
		}
	}

	private void handleErrorDeliveryForGoogle(Throwable e, final String signedData, final String signature, final String gameAuth) {
		// Retries happen only while delivery has not been canceled; a cancel intent stops the loop
		// on its next failure.
		if (!mCancelDelivery) {
			if(e instanceof RequestFailException || e instanceof TimeoutException){
				// Retryable errors schedule the same delivery again after 3000 ms on PPCore's
				// handler, repeating until success, a different error, or cancellation.
				PPCore.getInstance().getHandler().postDelayed(new Runnable(){
					@Override
					public void run() {
						doBackgroundDelivery(signedData, signature, gameAuth);
					}
				}, 3000);
			} else {
				// Other errors fail and confirm the last batch from queryGameAuth, and do nothing
				// if none was recorded.
				if(mVerifiedPurchases != null){
					for (Security.VerifiedPurchase vp : mVerifiedPurchases) {
						PPImpl.getInstance().getDelegate().onPurchaseFail(vp.productId, vp.purchaseTime, e);
						if (vp.notificationId != null) confirmNotifications(-1, vp.notificationId, false);
					}
				}
			}
		} else {
			// When canceled, the last batch, or else the current product, is reported as
			// incomplete.
			if(mVerifiedPurchases != null){
				for (Security.VerifiedPurchase vp : mVerifiedPurchases) {
					PPImpl.getInstance().getDelegate().incompletePurchase(vp.productId);
				}
			} else if(mStoreInAppId != null){
				PPImpl.getInstance().getDelegate().incompletePurchase(mStoreInAppId);
			}
		}
	}

	private void checkResponseCode(long requestId, Consts.ResponseCode responseCode) {
		BillingRequest request = mSentRequests.get(requestId);
		if (request != null) {
			Utility.Log.d(TAG, request.getClass().getSimpleName() + ": " + responseCode);
			request.responseCodeReceived(responseCode);
		}
		// Removed even when no request was found, so a repeated or unknown request ID does nothing
		// further.
		mSentRequests.remove(requestId);
	}

	/**
	 * Checks if there are any pending requests and runs them all. If the
	 * service is not bound, it binds to the service and the remaining
	 * requests are run once it is connected.
	 */
	private void runPendingRequests() {
		// Largest start ID among executed requests; -1 means none of them came from a start
		// command.
		int maxStartId = -1;
		for (; ; ) {
			BillingRequest request = mPendingRequests.peek();
			if (request == null) {
				break;
			}
			// A false return means the binding is gone; the loop stops with the request still at
			// the head of the queue.
			if (request.runIfConnected()) {
				// Remove the request
				mPendingRequests.remove();
				// Track the max startId of all the pending requests we
				// executed.
				if (maxStartId < request.getStartId()) {
					maxStartId = request.getStartId();
				}
			} else {
				// The service crashed, so restart it.  Note that we leave the
				// request
				// in mPendingRequests so that we execute it when the service
				// restarts.
				bindToMarketBillingService();
				// Returns without stopping the service, because the queue is not yet empty.
				return;
			}
		}

		// RestoreTransaction's start ID of 0 also passes; stopSelf(id) stops the service only if
		// id is the latest start ID it received.
		if (maxStartId >= 0) {
			Utility.Log.i(TAG, "stopping service, startId: " + maxStartId);
			stopSelf(maxStartId);
		}
	}

	/**
	 * Keeps the connected Market billing service and runs the pending requests.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Utility.Log.d(TAG, "Billing service connected");
		// Stored in a static field, so every BillingRequest from this point uses the binding
		// before the queue is drained.
		mService = IMarketBillingService.Stub.asInterface(service);
		runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Utility.Log.w(TAG, "Billing service disconnected");
		// With the binding cleared, runIfConnected returns false, so the next runRequest binds
		// again and queues itself.
		mService = null;
	}

	public void unbind() {
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// This might happen if the service was disconnected
		}
	}

	// ////////////////////////////////////////////////////////////
	// class BillingRequest

	/**
	 * An interface for Market billing requests.
	 *
	 * <p>Each subclass of BillingRequest is responsible for sending a different
	 * type of request to Android Market. The BillingRequest superclass
	 * contains a protected method called run that subclasses override to
	 * perform a request. It also contains protected methods that subclasses
	 * use.
	 */
	abstract class BillingRequest {

		/**
		 * Start ID passed to stopSelf after the request runs from the queue; -1 marks requests
		 * that should not stop the service.
		 */
		private final int mStartId;
		// The request ID returned by Android Market; used to tie Market's
		// response to this request.
		protected long mRequestId;

		public BillingRequest(int startId) {
			mStartId = startId;
		}

		/**
		 * run
		 *
		 * return request id. 0 미만이면 응답을 추적하지 않는다.
		 */
		protected abstract long run() throws RemoteException;

		public int getStartId() {
			return mStartId;
		}

		/**
		 * runRequest
		 *
		 * @note Market Billing Service에 연결이 안되어 있으면, 연결을 한다.
		 */
		public boolean runRequest() {
			// Returns false only when the request could not run and the bind call failed; a queued
			// request counts as success.
			boolean result = true;
			if (runIfConnected() == false) {
				if (bindToMarketBillingService()) {
					mPendingRequests.add(this);
				} else {
					result = false;
				}
			}

			return result;
		}

		public boolean runIfConnected() {
			Utility.Log.d(TAG, getClass().getSimpleName());
			if (mService != null) {
				try {
					// run returns Market's request ID, or a negative value when no response is
					// expected.
					mRequestId = run();
					Utility.Log.d(TAG, "request id: " + mRequestId);
					if (mRequestId >= 0) {
						mSentRequests.put(mRequestId, this);
					}
					// True whenever the call returned, even with an invalid request ID; false only
					// when disconnected or after a RemoteException.
					return true;
				} catch (RemoteException e) {
					onRemoteException(e);
				}
			}
			return false;
		}

		protected void onRemoteException(RemoteException e) {
			Log.w(TAG, "remote billing service crashed");
			// Clearing the shared binding makes runPendingRequests and runRequest bind again.
			mService = null;
		}

		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
		}

		protected Bundle makeRequestBundle(String method, String productType) {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", method);
			// Version 2 is used after a successful subscription check; otherwise version 1.
			request.putInt("API_VERSION", sApiVersionSet ? sApiVersion : 1);
			if (productType != null) {
				request.putString("ITEM_TYPE", productType);
				// A "subs" request always carries API version 2, even before any support check has
				// run.
				if (productType.equals("subs")) {
					request.putInt("API_VERSION", 2);
				}
			}
			request.putString("PACKAGE_NAME", getPackageName());
			return request;
		}

		protected void logResponseCode(String method, Bundle response) {
			// The code is logged at error level whatever its value.
			Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
			Utility.Log.e(TAG, method + " received " + responseCode.toString());
		}
	}

	// end BillingRequest
	// ///////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////
	// class RequestPurchase

	/**
	 * Requests the purchase of a single item from Android Market.
	 */
	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;
		public final String mProductType;

		public RequestPurchase(String itemId) {
			this(itemId, null);
		}

		public RequestPurchase(String itemId, String developerPayload) {
			this(itemId, null, developerPayload);
		}

		public RequestPurchase(String itemId, String productType, String developerPayload) {
			// Purchases carry start ID -1, so running one never stops the service.
			super(-1);
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
			mProductType = productType;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("REQUEST_PURCHASE", mProductType);
			request.putString("ITEM_ID", mProductId);
			if (mDeveloperPayload != null) {
				request.putString("DEVELOPER_PAYLOAD", mDeveloperPayload);
			}
			Bundle response = mService.sendBillingRequest(request);
			// Without a purchase intent the request is not tracked and ResponseHandler is not
			// called.
			PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
			if (pendingIntent == null) {
				Log.e(TAG, "Error with requestPurchase");
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}

			// hand the purchase page intent over to the response handler
			Intent intent = new Intent();
			// An empty Intent is passed along with the PendingIntent for launching the purchase
			// page.
			ResponseHandler.buyPageIntentResponse(pendingIntent, intent, null);

			// A missing REQUEST_ID falls back to the invalid constant, and that value decides
			// whether the request is tracked.
			return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			// Failure codes reach the delegate before ResponseHandler sees the response.
			checkRequestsReponseCode(responseCode);
			ResponseHandler.responseCodeReceived(BillingService.this, this, responseCode);
		}
	}

	// end RequestPurchase
	// ///////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////
	// class ConfirmNotifications

	/**
	 * Confirm the receipt of in-app purchase broadcast information from the
	 * server.
	 */
	class ConfirmNotifications extends BillingRequest {
		final String[] mNotifyIds;

		public ConfirmNotifications(int startId, String[] notifyIds) {
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS", null);
			request.putStringArray("NOTIFY_IDS", mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			logResponseCode("confirmNotifications", response);
			return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		public boolean runIfConnected() {
			boolean res = super.runIfConnected();
			// Copies this confirm's request ID into the service so the RESPONSE_CODE branch can
			// match it; this runs even when the call failed.
			BillingService.this.mLastConfirmRequestId = mRequestId;
			return res;
		}

	}

	// end ConfirmNotifications
	// ///////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////
	// class GetPurchaseInformation

	/**
	 * Gets purchase information from the server for the specified notification
	 * IDs.
	 */
	class GetPurchaseInformation extends BillingRequest {
		long mNonce;
		final String[] mNotifyIds;

		public GetPurchaseInformation(int startId, String[] notifyIds) {
			super(startId);
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException {
			// A fresh nonce is registered on each run and removed again if the remote call fails.
			mNonce = Security.generateNonce();

			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION", null);
			request.putLong("NONCE", mNonce);
			request.putStringArray("NOTIFY_IDS", mNotifyIds);
			Bundle response = mService.sendBillingRequest(request);
			logResponseCode("getPurchaseInformation", response);
			return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void onRemoteException(RemoteException e) {
			super.onRemoteException(e);
			Security.removeNonce(mNonce);
		}
	}

	// ///////////////////////////////////////////////////////
	// class RestoreTransactions

	/**
	 * Send a restore transactions request to the server.
	 */
	class RestoreTransaction extends BillingRequest {
		long mNonce;

		public RestoreTransaction() {
			// Start ID 0 lets runPendingRequests call stopSelf(0) after a queued restore runs.
			super(0);
		}

		@Override
		protected long run() throws RemoteException {
			Utility.Log.i(TAG, "restore transaction run .. : " + mPPSDKApiCalled);
			// The nonce ties the later PURCHASE_STATE_CHANGED data to this restore.
			mNonce = Security.generateNonce();
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS", null);
			request.putLong("NONCE", mNonce);
			Bundle response = mService.sendBillingRequest(request);
			logResponseCode("getPurchaseInformation", response);

			return response.getLong("REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void onRemoteException(RemoteException e) {
			super.onRemoteException(e);
			Security.removeNonce(mNonce);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode) {
			checkRequestsReponseCode(responseCode);
			// ResponseHandler gets a null request for restores, unlike purchases.
			ResponseHandler.responseCodeReceived(BillingService.this, null, responseCode);

		}

	}

	// end RestoreTransactions
	// ///////////////////////////////////////////////////////

	// ///////////////////////////////////////////////////////
	// class CheckBillingSupported
	/**
	 * Checks if in-app billing is supported.
	 */
	class CheckBillingSupported extends BillingRequest {
		/**
		 * Null sends a check with no ITEM_TYPE; "subs" checks subscription support.
		 */
		public String mProductType = null;

		public CheckBillingSupported() {
			// This object is never created as a side effect of starting this
			// service so we pass -1 as the startId to indicate that we should
			// not stop this service after executing this request.
			super(-1);
		}

		public CheckBillingSupported(String type) {
			// This object is never created as a side effect of starting this
			// service so we pass -1 as the startId to indicate that we should
			// not stop this service after executing this request.
			super(-1);
			mProductType = type;
		}

		@Override
		protected long run() throws RemoteException {
			Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED", mProductType);
			Bundle response = mService.sendBillingRequest(request);

			int responseCode = response.getInt("RESPONSE_CODE");
			Utility.Log.i(TAG, "CheckBillingSupported response code: " +
					Consts.ResponseCode.valueOf(responseCode));
			// Support means the raw code equals RESULT_OK's ordinal.
			boolean billingSupported = (responseCode == Consts.ResponseCode.RESULT_OK.ordinal());
			// sApiVersion and sApiVersionSet are static, so one successful "subs" check switches every later
			// request to version 2.
			if (billingSupported && "subs".equals(mProductType)) {
				sApiVersionSet = true;
				sApiVersion = 2;
			}
			ResponseHandler.checkBillingSupportedResponse(billingSupported);
			// Returns the invalid constant, so the answer is taken from this direct response
			// instead of a RESPONSE_CODE broadcast.
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	// end CheckBillingSupported
	// ///////////////////////////////////////////////////////

	private void checkRequestsReponseCode(Consts.ResponseCode respCode) {
		long purchasedTime = System.currentTimeMillis();
		// A user cancel is always reported as a purchase failure for mStoreInAppId, even during a
		// restore.
		if (Consts.ResponseCode.RESULT_USER_CANCELED == respCode) {
			PPImpl.getInstance().getDelegate().onPurchaseFail(mStoreInAppId, purchasedTime, new ApiFailException(ErrorCode.API_ERR_PAY_USER_CANCEL, null));
		} else {
			// Codes without a mapping, such as RESULT_OK, return null and trigger no callback.
			ApiFailException e = errorForResponseCode(respCode);
			if (e != null) {
				// In a purchase flow the failure also ends the buy-page flow; in a plain restore
				// it fails the restore.
				if (!mPPSDKApiCalled) {
					PPImpl.getInstance().getDelegate().onPurchaseFail(mStoreInAppId, purchasedTime, e);
					ResponseHandler.buyPageIntentResponse(null, null, e);
				} else {
					PPImpl.getInstance().getDelegate().onRestoreCompletedPurchasesFail(e);
				}
			}
		}
	}

	/**
	 * Maps exactly five Market failure codes to ApiFailException codes.
	 */
	private ApiFailException errorForResponseCode(Consts.ResponseCode responseCode) {
		if (responseCode == Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE){
			// API_ERR_PAY_GOOGLE_NOT_SUPPORTED - 스토어 문제
			return new ApiFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED, null);
		} else if(responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) {
			// API_ERR_PAY_GOOGLE_DEVELOPER - 개발사 문제
			return new ApiFailException(ErrorCode.API_ERR_PAY_GOOGLE_DEVELOPER, null);
		} else if (responseCode == Consts.ResponseCode.RESULT_ERROR){
			// API_ERR_PAY_GOOGLE_ERROR - 구글 스토어 자체 오류
			return new ApiFailException(ErrorCode.API_ERR_PAY_GOOGLE_ERROR, null);
		} else if (responseCode == Consts.ResponseCode.RESULT_ITEM_UNAVAILABLE){
			// API_ERR_PAY_ITEM_UNAVAILABLE - 판매 중지, 비스테이징 버전
			return new ApiFailException(ErrorCode.API_ERR_PAY_ITEM_UNAVAILABLE, null);
		} else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE){
			// API_ERR_PAY_SERVICE_UNAVAILABLE - 사용자 단말 문제
			return new ApiFailException(ErrorCode.API_ERR_PAY_SERVICE_UNAVAILABLE, null);
		} else {
			// Any other code, including RESULT_OK and RESULT_USER_CANCELED, yields null.
			return null;
		}
	}
}
// end BillingService
/////////////////////////////////////////////////////////////////////////////////////

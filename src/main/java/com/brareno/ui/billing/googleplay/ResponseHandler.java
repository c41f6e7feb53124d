/*
 * Keeps the one current buy page in static fields guarded by the class lock, so BillingService can
 * reach the page without holding a reference to it. register stores the page and its in-app id,
 * and unregister clears only a matching page. closeBuyPage finishes the page and forgets it, so
 * the response methods close a page at most once.
 */
package com.brareno.ui.billing.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.Consts;

/**
 * Links BillingService to the buy page, the activity that drives a purchase
 * (PPPaymentGoogleplayInputActivity): Market's purchase page is started from it, and it is closed
 * when the purchase request is answered or fails. Failures reach the delegate from BillingService.
 */
public class ResponseHandler {
	private static final String TAG = "pplus_ResponseHandler";
	private static Activity sBuyPage;
	private static String sInAppId;

	public static synchronized void register(Activity buyPage, String inAppId) {
		sBuyPage = buyPage;
		sInAppId = inAppId;
	}

	public static synchronized void unregister(Activity buyPage) {
		if (sBuyPage == buyPage) {
			sBuyPage = null;
		}
	}

	private static synchronized void closeBuyPage() {
		if (sBuyPage != null) {
			sBuyPage.finish();
			sBuyPage = null;
		}
	}

	/** With a purchase intent Market's page is started; without one the purchase ended (owned already, or e). */
	static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent, Throwable e) {
		// No pending intent ends the purchase and closes the page. With an intent but no
		// registered page, the purchase cannot start and is only logged.
		if (pendingIntent == null) {
			closeBuyPage();
		} else if (sBuyPage == null) {
			Log.w(TAG, "no buy page to start the purchase from");
		} else {
			try {
				// Started from the buy page so that Market's page opens over it; the flag masks
				// and extra flags are all 0.
				sBuyPage.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
			} catch (IntentSender.SendIntentException ex) {
				Log.e(TAG, "purchase page could not start", ex);
				closeBuyPage();
			}
		}
	}

	/** A purchase's answer closes the buy page; so does any failed request (the delegate was told). */
	static void responseCodeReceived(Context context, BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		Log.i(TAG, "response " + responseCode + (request == null ? "" : " for " + request.mProductId));
		// A response tied to a purchase request always closes the page; one without a request
		// closes it only on failure. RESULT_OK with a null request leaves the page open.
		if (request != null || responseCode != Consts.ResponseCode.RESULT_OK) {
			closeBuyPage();
		}
	}

	static void checkBillingSupportedResponse(boolean supported) {
		// Checked only while a buy page is registered: the delegate hears onPurchaseFail with the
		// stored in-app id and the current time, and then the page closes.
		if (!supported && sBuyPage != null) {
			PPImpl.getInstance().getDelegate().onPurchaseFail(sInAppId, System.currentTimeMillis(),
					new ApiFailException(ErrorCode.API_ERR_PAY_GOOGLE_NOT_SUPPORTED, null));
			closeBuyPage();
		}
	}
}

/*
 * A short-lived bridge between Unity and the payment screen. onCreate reads the purchase from its
 * intent and asks the PPImpl singleton to open that screen for a result. onActivityResult turns
 * whatever code comes back into a Unity event through report, then finishes.
 * PPPurchaseBridgeActivity shares REQ_PAYMENT and report.
 */
package com.brareno.unity3d.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.unity3d.PPFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * Unity's openPurchaseProduct ("type" "item") and openPurchaseGameCurrencyProduct ("cash"): opens
 * the payment screen with the facade's tid and reports its result to Unity, then finishes.
 * Events: didOpenPurchaseProduct / didOpenPurchaseGameCurrencyProduct with {"tid","resultCode",
 * "already"} on RESULT_OK or RESULT_OK_ALREADY_PURCHASED; otherwise failedToOpenPurchaseProduct /
 * failedToOpenPurchaseGameCurrencyProduct, an error with the result code and the same extras.
 */
public class PPFacadePaymentActivity extends Activity {
	static final int REQ_PAYMENT = 1123700;
	/**
	 * Chooses the event name in onActivityResult. It is re-read from the intent on every onCreate,
	 * so it is still set after the activity is recreated.
	 */
	private boolean cash;
	private String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		cash = "cash".equals(in.getStringExtra("type"));
		tid = in.getStringExtra("tid");
		// On recreation the payment screen was already opened by the first onCreate, so it is not
		// opened a second time.
		if (savedInstanceState == null) {
			PPImpl pp = (PPImpl) PPImpl.getInstance();
			if (cash) {
				pp.openPurchaseGameCurrencyProductInUnity(tid, this, in.getLongExtra("productId", 0), REQ_PAYMENT);
			} else {
				pp.openPurchaseProductInUnity(tid, this, in.getLongExtra("productId", 0), in.getStringExtra("gameAuth"), REQ_PAYMENT);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		report(cash ? "PurchaseGameCurrencyProduct" : "PurchaseProduct", tid, resultCode);
		finish();
	}

	/**
	 * The payload always carries tid and resultCode. Only the two success codes go to SendSuc. Any
	 * other code goes to SendCustomError, where RESULT_CANCELED is described as "canceled" and
	 * everything else as "failed".
	 */
	static void report(String name, String tid, int resultCode) {
		Map<Object, Object> map = new HashMap<Object, Object>();
		map.put("tid", tid);
		map.put("resultCode", resultCode);
		if (resultCode == RESULT_OK || resultCode == PP.RESULT_OK_ALREADY_PURCHASED) {
			// True only for RESULT_OK_ALREADY_PURCHASED: RESULT_OK gives false, and the
			// already-purchased code gives true.
			map.put("already", resultCode != RESULT_OK);
			PPFacade.SendSuc("didOpen" + name, PPFacade.gson.toJson(map));
		} else {
			PPFacade.SendCustomError("failedToOpen" + name, String.valueOf(resultCode), resultCode == RESULT_CANCELED ? "canceled" : "failed", map);
		}
	}
}

/*
 * Opens the general purchase flow for Unity and reports its result. onCreate passes productId,
 * inappId, productType, gameAuth and memberId from the intent to PPImpl on a fresh start only.
 * onActivityResult reuses PPFacadePaymentActivity.report under the name "Purchase".
 */
package com.brareno.unity3d.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.model.purchase.ProductBase;
import com.brareno.ui.PPImpl;

/**
 * Unity's openPurchase: opens the payment screen with the facade's tid and reports the result as
 * didOpenPurchase / failedToOpenPurchase (payload as PPFacadePaymentActivity's), then finishes.
 */
public class PPPurchaseBridgeActivity extends Activity {
	/**
	 * Saved in onCreate because onActivityResult has no other way to learn which transaction it
	 * reports.
	 */
	private String tid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		tid = in.getStringExtra("tid");
		// A recreated activity must not start the payment screen again. Missing long extras
		// default to 0, and missing object extras to null.
		if (savedInstanceState == null) {
			((PPImpl) PPImpl.getInstance()).openPurchaseInUnity(tid, this, in.getLongExtra("productId", 0), in.getStringExtra("inappId"),
					(ProductBase.ProductType) in.getSerializableExtra("productType"), in.getStringExtra("gameAuth"), PPFacadePaymentActivity.REQ_PAYMENT,
					in.getLongExtra("memberId", 0));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PPFacadePaymentActivity.report("Purchase", tid, resultCode);
		finish();
	}
}

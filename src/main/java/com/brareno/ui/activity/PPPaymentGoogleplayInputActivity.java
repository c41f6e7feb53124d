/*
 * Starts a Google Play purchase of the INAPP_ID extra without showing any view. It registers
 * itself with ResponseHandler, so BillingService can start Market's page from it and finish it
 * later. It then asks BillingService for a RESTORE_TRANSACTIONS run carrying the in-app id and a
 * transaction id from PPImpl.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.ui.PPImpl;
import com.brareno.ui.billing.googleplay.BillingService;
import com.brareno.ui.billing.googleplay.ResponseHandler;

/**
 * Buys INAPP_ID on Google Play. Without a view of its own, it asks BillingService for an
 * ownership check first (RESTORE_TRANSACTIONS with INAPP_ID and TID), which goes on to the
 * purchase; it starts Market's purchase page and finishes when the purchase is answered or fails.
 */
public class PPPaymentGoogleplayInputActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String inAppId = getIntent().getStringExtra("INAPP_ID");
		ResponseHandler.register(this, inAppId);
		// The service request goes out only on a fresh start; after a re-creation the earlier
		// request is already out, and registering again above is what links its answer to the new
		// instance.
		if (savedInstanceState == null) {
			Intent i = new Intent(this, BillingService.class);
			i.setAction(getPackageName() + ".RESTORE_TRANSACTIONS");
			i.putExtra("INAPP_ID", inAppId);
			i.putExtra("TID", PPImpl.getInstance().getGeneratedTransactionID());
			startService(i);
		}
	}

	@Override
	protected void onDestroy() {
		// unregister clears the link only while it still points at this instance, so a newer
		// instance registered meanwhile keeps its place.
		ResponseHandler.unregister(this);
		super.onDestroy();
	}
}

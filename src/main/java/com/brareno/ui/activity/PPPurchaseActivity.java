/*
 * Routes a purchase request to a store-specific input activity chosen by the configured pg value,
 * forwards the INAPP_ID extra to it, and then finishes itself. For GOOGLEPLAY it checks the pg
 * code list. A single "MARKET" code or an empty list opens the Google Play input activity
 * directly. Several codes, or one other code, send a query whose listener later starts a chooser
 * activity with the returned game auth. Target classes are loaded by name, so a missing payment
 * library ends with RESULT_CANCELED instead of a crash.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brareno.core.internal.PPCore;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.Utility;

import java.util.List;

public class PPPurchaseActivity extends Activity {
	/**
	 * Read from the INAPP_ID extra in onCreate and passed on unchanged to whichever activity gets
	 * launched.
	 */
	private String storeInAppId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utility.Log.i("pplus", "ppurchaseActivity!!");

		storeInAppId = getIntent().getStringExtra("INAPP_ID");

		showPurchaseView();
	}

	private void showPurchaseView() {
		Class myClass = null;

		try {

			// Cases only pick myClass and launch nothing themselves; the launch happens after the
			// try block, and a case that leaves myClass null just finishes this activity.
			switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
				case TSTORE:
					myClass = Class.forName("com.brareno.ui.activity.PPPurchaseTstoreInputActivity");

					break;
				case OLLEHMARKET:
					myClass = Class.forName("com.brareno.ui.activity.PPPurchaseOllehInputActivity");
					break;
				case OZSTORE://OZ
					myClass = Class.forName("com.brareno.ui.activity.PPPurchaseOzStoreInputActivity");
					break;
				case GOOGLEPLAY:
					List<String> list = PPCore.getInstance().getPgCodes();

					// Example: codes ["MARKET"] open the Google Play input activity;
					// ["MARKET","X"] or ["X"] query and then open the chooser; [] opens Google
					// Play input and logs a warning.
					if (list.size() > 1) {
						queryAndStartActivity();
					} else if (list.size() == 1) {
						// The match ignores case, so "market" also selects the direct Google Play
						// path.
						if (list.get(0).equalsIgnoreCase("MARKET")) {
							myClass = Class.forName("com.brareno.ui.activity.PPPaymentGoogleplayInputActivity");
						} else {
							queryAndStartActivity();
						}
					} else {
						myClass = Class.forName("com.brareno.ui.activity.PPPaymentGoogleplayInputActivity");
						Utility.Log.w("pplus", "there isn't pg_code. default, googleplay willbe start. check to pm.");
					}

					break;
				default:
					break;
			}
		} catch (ClassNotFoundException e) {
			// This label is kept only for a pg value that matches no case below; the names exist
			// only to make the error message useful.
			String fileName = "Purchase jar";
			switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
				case TSTORE:
					fileName = "pp_tstorePayment_?.jar";
					break;
				case OLLEHMARKET:
					fileName = "pp_ollehPayment.jar";
					break;
				case OZSTORE://OZ
					fileName = "pp_ozPayment.jar";
					break;
				case GOOGLEPLAY:
					fileName = "pp_googlePayment.jar";
					break;
				default:
					break;
			}
			Log.e("pplus", "Failed to load " + fileName + " file. Do you include this file to the project classpath?");
			// Cancelling tells the caller that no purchase screen was opened.
			setResult(RESULT_CANCELED);
			finish();
			return;

		} catch (IllegalStateException e) {
			Log.w("pplus", "onCreate_ISE! in Unity, there is a starnge phenomenon, when memory leak..");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		// myClass is null for the default case and for both query paths, so this activity finishes
		// at once in those cases.
		if (myClass == null) {
			finish();
		} else {
			Intent i = new Intent(this, myClass);
			i.putExtra("INAPP_ID", storeInAppId);
			startActivity(i);
			finish();
		}
	}

	private void queryAndStartActivity() {
		// The tid is generated once and captured by the listener, so callbacks carrying any other
		// transaction id are ignored.
		final String tid = PPImpl.getInstance().getGeneratedTransactionID();
		PPImpl.OnGameAuthSetListener gameAuthListener = new PPImpl.OnGameAuthSetListener() {
			@Override
			public void onGameAuthSetted(String transactionId, String gameAuth, int orderCancel) {
				// Only the reply for this transaction starts the chooser, and its gameAuth is
				// forwarded as the GAMEAUTH extra.
				if (tid.equals(transactionId)) {
					try {
						Class myClass = Class.forName("com.brareno.ui.activity.PPPurchaseGoogleChooserActivity");

						Intent i = new Intent(PPPurchaseActivity.this, myClass);
						i.putExtra("INAPP_ID", storeInAppId);
						i.putExtra("GAMEAUTH", gameAuth);
						startActivity(i);
						finish();
					} catch (ClassNotFoundException e) {
						// On a load failure it only logs; no result is set and no activity is
						// started.
						Utility.Log.e("pplus", "Failed to load pp_googlePayment.jar file. Do you include this file to the project classpath?");
					}
				}
			}
		};
		((PPImpl) PPImpl.getInstance()).setAuthSetListener(gameAuthListener);

		// The listener is registered before the query is sent, so the reply has a receiver when it
		// arrives.
		PPImpl.getInstance().getDelegate().queryPurchaseProperties(storeInAppId, tid);
	}

	@Override
	protected void onDestroy() {
		try {
			// An IllegalStateException from the delegate is logged and swallowed, so
			// super.onDestroy still runs.
			PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.PAYMENT);
		} catch (IllegalStateException e) {
			Log.w("pplus", "onDestory_ ISE! in Unity, there is a starnge phenomenon, when memory leak..");
		}

		super.onDestroy();
	}
}

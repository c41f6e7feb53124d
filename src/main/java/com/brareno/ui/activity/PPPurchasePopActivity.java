/*
 * Shows a wait dialog while a store purchase is delivered in the background, and reports the
 * outcome to the PPImpl delegate. onCreate does this work only when the intent has extras and
 * sPopActivity is null. It then copies the store fields from the extras and starts delivery for
 * the configured payment gateway. GOOGLEPLAY hands signed data to a billing service. TSTORE and
 * OLLEHMARKET call verifyStore and retry every three seconds on request failures or timeouts.
 * isDelegateCalled lets the delegate hear at most one of success, failure or incomplete, and
 * finish clears sPopActivity and closes both dialogs.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.ProductModel;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

public class PPPurchasePopActivity extends Activity {

	/**
	 * Set to the current instance at the end of onCreate and cleared in finish. A launch while it
	 * is set shows no dialog and starts no delivery.
	 */
	public static PPPurchasePopActivity sPopActivity;

	private Bundle extra;
	private PPConfig.PG pg;
	private String gameAuth;

	private String storeInappId;
	private String storeTransactionId;
	private long storeTime;
	private String storeApplicationId;
	private String storeGameAuth;

	/**
	 * Set once any delegate callback has fired; later results, retries and quit clicks then report
	 * nothing more.
	 */
	private boolean isDelegateCalled = false;
	
	private AlertDialog verifyDialog = null;
	private AlertDialog rQuitDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pg = PPCore.getInstance().getConfig().optionalConfig.pg;

		extra = getIntent().getExtras();

		if (extra != null && sPopActivity == null) {
			gameAuth = extra.getString("GAMEAUTH");

			// The wait dialog opens before delivery starts, so it is already showing when results
			// arrive.
			showDiag();

			storeInappId = extra.getString("inapp_id");
			storeTransactionId = extra.getString("transaction_id");
			storeTime = extra.getLong("time");
			storeApplicationId = extra.getString("application_id");
			storeGameAuth = extra.getString("gameauth");

			doBackgroundDeliverying();
		}

		sPopActivity = this;
	}

	private void doBackgroundDeliverying() {
		switch (pg) {
		case GOOGLEPLAY:
			Utility.Log.d("pplus", "call verifyGoogle..");
			// Sends the signed purchase data, its signature and gameAuth to the billing service
			// under the action packageName + ".BACKGROUND_DELIVERY".
			Utility.startBillingServiceForAction(getPackageName() + ".BACKGROUND_DELIVERY", extra.getString("inapp_signed_data"), extra.getString("inapp_signature"), gameAuth);
			break;
		case TSTORE:
		case OLLEHMARKET:
			Utility.Log.d("pplus", "call verifyStore");
			// storeTime is sent as a decimal string, for example 1500 becomes "1500".
			PPCore.getInstance().verifyStore(storeInappId, storeTransactionId, "" + storeTime, storeApplicationId, storeGameAuth, new ApiCallbackAdapter<ProductModel>() {
				@Override
				public void onError(Throwable e) {
					if (!isDelegateCalled) {
						// Request failures and timeouts retry the whole verification after 3000 ms
						// on the core handler. Any other error is reported as a purchase failure
						// and closes the screen.
						if (e instanceof RequestFailException || e instanceof TimeoutException) {
							PPCore.getInstance().getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									doBackgroundDeliverying();
								}
							}, 3000);
						} else {
							Utility.Log.d("pplus", "verifyStore onError : " + e.toString());
							PPImpl.getInstance().getDelegate().onPurchaseFail(storeInappId, storeTime, e);
							isDelegateCalled = true;

							finish();
						}
					}
				}

				@Override
				public void onSuccess(ProductModel result) {
					if (!isDelegateCalled) {
						Utility.Log.d("pplus", "verifyStore onSuccess : " + storeInappId);
						// Success is reported with the stored ids and time and a false flag, then
						// the screen closes.
						PPImpl.getInstance().getDelegate().onPurchase(storeInappId, storeTransactionId, storeTime, false);
						isDelegateCalled = true;

						finish();
					}
				}
			});
			break;
		default:
			break;
		}
	}

	private void showDiag() {
		// The dialog can't be cancelled, so its only exit is the close button, which asks for
		// confirmation.
		verifyDialog = new AlertDialog.Builder(this).setPositiveButton(ResourceUtil.get_string("pp_close"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showReallyQuitDiag();
			}
		}).setTitle(ResourceUtil.get_string("pp_alert")).setMessage(ResourceUtil.get_string("pp_payment_deliver_alert_wait")).setCancelable(false).show();
	}

	private void showReallyQuitDiag() {
		rQuitDialog = new AlertDialog.Builder(this).setMessage(ResourceUtil.get_string("pp_payment_deliver_alert_quit"))
				.setPositiveButton(ResourceUtil.get_string("pp_close"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (pg) {
						case GOOGLEPLAY:
							// For GOOGLEPLAY, quitting tells the billing service action to
							// continue delivery on its own.
							Utility.startBillingServiceForAction(getPackageName() + ".BACKGROUND_DELIVERY", true);
							break;
						case OLLEHMARKET:
						case TSTORE:
							// indicate a background transaction
							if (!isDelegateCalled) {
								PPImpl.getInstance().getDelegate().incompletePurchase(storeInappId);
								isDelegateCalled = true;

								PPCore.getInstance().getHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										Utility.Log.d("pplus", "retry incomplete transaction");
										Utility.checkUnfinishedTransaction(storeTransactionId);
									}
								}, 30 * 1000);
							}
							break;
						default:
							break;
						}
						// Quitting always closes the screen, whichever gateway is in use.
						finish();
					}
				}).setNegativeButton(ResourceUtil.get_string("pp_payment_deliver_alert_retry"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry only reopens the wait dialog; any verification already in flight
						// keeps running.
						showDiag();
					}
				}).setCancelable(false).show();
	}

	@Override
	public void finish() {
		dismissDialogs();
		// Cleared so the next launch runs delivery again.
		sPopActivity = null;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Ended without finish (e.g. by the system): its dialogs go with it.
		dismissDialogs();
		super.onDestroy();
	}

	private void dismissDialogs() {
		// Each dialog exists only once it has been shown, hence the null checks.
		if (verifyDialog != null)
			verifyDialog.dismiss();
		if (rQuitDialog != null)
			rQuitDialog.dismiss();
	}
}

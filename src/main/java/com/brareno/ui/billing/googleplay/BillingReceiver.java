/*
 * Forwards Market's billing broadcasts to BillingService, so that every accepted broadcast ends in
 * a single startService call and the work happens in the service.
 */
package com.brareno.ui.billing.googleplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands Market's broadcasts to BillingService: IN_APP_NOTIFY becomes a GET_PURCHASE_INFORMATION
 * request for its notification id; RESPONSE_CODE and PURCHASE_STATE_CHANGED go on as they came.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent service = new Intent(context, BillingService.class);
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			// The action is prefixed with the package name, the same form as the
			// RESTORE_TRANSACTIONS request built in PPPaymentGoogleplayInputActivity.
			service.setAction(context.getPackageName() + ".GET_PURCHASE_INFORMATION");
			service.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action) || "com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			service.setAction(action).putExtras(intent);
		} else {
			// Other actions return before startService, so no request without an action reaches
			// the service.
			return;
		}
		context.startService(service);
	}
}

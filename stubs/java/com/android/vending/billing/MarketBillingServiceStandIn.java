/* Stand-in for the Google Play Store's in-app billing v2 service, bound with "com.android.vending.billing.MarketBillingService.BIND".
 * Its buy page answers "user cancelled" (unpaid) unless a test has called setPaid(true); a paid purchase is kept here, announced with
 * IN_APP_NOTIFY and reported in PURCHASE_STATE_CHANGED as Market v2 JSON with an empty signature (nothing is signed). */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingServiceStandIn extends Service {
	private static final String V = "com.android.vending.billing.";
	private static final String BUY = V + "standin.BUY";
	private static boolean sPaid;
	private static long sLastId;
	private static final List<String[]> sOrders = new ArrayList<String[]>(); // notificationId, productId, payload, time, package

	/** Test hook: true makes the buy page pay. */
	public static synchronized void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Test hook: forgets every purchase and answers unpaid again. */
	public static synchronized void reset() {
		sPaid = false;
		sOrders.clear();
	}

	private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
		@Override
		public Bundle sendBillingRequest(Bundle request) {
			try {
				return answer(request);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	};

	private final BroadcastReceiver buyPage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			buy(intent);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(buyPage, new IntentFilter(BUY));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(buyPage);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private synchronized Bundle answer(Bundle req) throws JSONException {
		String method = req.getString("BILLING_REQUEST"), pkg = req.getString("PACKAGE_NAME");
		Bundle res = new Bundle();
		res.putInt("RESPONSE_CODE", 0);
		// Billing is always reported as supported here, whereas the real service can answer
		// RESULT_BILLING_UNAVAILABLE (3).
		if ("CHECK_BILLING_SUPPORTED".equals(method)) return res;
		long id = ++sLastId;
		res.putLong("REQUEST_ID", id);
		if ("REQUEST_PURCHASE".equals(method)) {
			// the buy page: a broadcast back to this service, answered in buy()
			Intent page = new Intent(BUY).setPackage(getPackageName()).putExtras(req).putExtra("REQUEST_ID", id);
			res.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(this, (int) id, page, PendingIntent.FLAG_IMMUTABLE));
			return res;
		}
		boolean restore = "RESTORE_TRANSACTIONS".equals(method);
		List<String> ids = restore ? null : Arrays.asList(req.getStringArray("NOTIFY_IDS"));
		JSONArray orders = new JSONArray();
		int found = 0;
		for (String[] o : sOrders) {
			if (!restore && !ids.contains(o[0])) continue;
			found++;
			// purchaseState is always 0 (purchased) here, whereas real orders can also carry 1
			// (cancelled) or 2 (refunded).
			JSONObject j = new JSONObject().put("orderId", "standin." + o[0]).put("packageName", o[4]).put("productId", o[1])
					.put("purchaseTime", Long.parseLong(o[3])).put("purchaseState", 0).putOpt("developerPayload", o[2]);
			orders.put(restore ? j : j.put("notificationId", o[0]));
		}
		if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			// an id this service never notified is a developer error (5)
			int code = found == ids.size() ? 0 : 5;
			res.putInt("RESPONSE_CODE", code);
			respond(pkg, id, code);
			return res;
		}
		respond(pkg, id, 0);
		String signed = new JSONObject().put("nonce", req.getLong("NONCE")).put("orders", orders).toString();
		sendBroadcast(new Intent(V + "PURCHASE_STATE_CHANGED").setPackage(pkg).putExtra("inapp_signed_data", signed).putExtra("inapp_signature", ""));
		return res;
	}

	private synchronized void buy(Intent page) {
		String pkg = page.getStringExtra("PACKAGE_NAME");
		respond(pkg, page.getLongExtra("REQUEST_ID", -1), sPaid ? 0 : 1);
		if (sPaid) {
			String nid = String.valueOf(page.getLongExtra("REQUEST_ID", -1));
			sOrders.add(new String[] { nid, page.getStringExtra("ITEM_ID"), page.getStringExtra("DEVELOPER_PAYLOAD"),
					String.valueOf(System.currentTimeMillis()), pkg });
			sendBroadcast(new Intent(V + "IN_APP_NOTIFY").setPackage(pkg).putExtra("notification_id", nid));
		}
	}

	private void respond(String pkg, long requestId, int code) {
		sendBroadcast(new Intent(V + "RESPONSE_CODE").setPackage(pkg).putExtra("request_id", requestId).putExtra("response_code", code));
	}
}

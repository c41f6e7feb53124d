/*
 * Checks Market's purchase data and turns it into VerifiedPurchase objects. generateNonce records
 * each random nonce in sKnownNonces before it is handed out. verifyPurchase checks the signature
 * when a public key is configured, parses the JSON and consumes the nonce, so data carrying a
 * given nonce is accepted at most once. removeNonce drops a nonce without any check. Every access
 * to the nonce set takes the class lock.
 */
package com.brareno.ui.billing.googleplay;

import android.util.Base64;
import android.util.Log;

import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.Consts;

import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks Market's signed purchase data. The signature is verified only when the purchase init map
 * holds the app's Base64 RSA public key under "public_key"; the nonce must always be one this
 * process asked with, and it is used up by the check.
 */
public class Security {
	private static final String TAG = "pplus_Security";
	private static final SecureRandom RANDOM = new SecureRandom();
	/**
	 * Held in memory only, so after the process restarts any earlier nonce is unknown and data
	 * carrying it is refused.
	 */
	private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

	/** A purchase as Market reported it; notificationId is null for restored orders. */
	public static class VerifiedPurchase {
		public Consts.PurchaseState purchaseState;
		public String notificationId;
		public String productId;
		public String orderId;
		public long purchaseTime;
		public String developerPayload;

		public VerifiedPurchase(Consts.PurchaseState purchaseState, String notificationId, String productId, String orderId, long purchaseTime,
				String developerPayload) {
			this.purchaseState = purchaseState;
			this.notificationId = notificationId;
			this.productId = productId;
			this.orderId = orderId;
			this.purchaseTime = purchaseTime;
			this.developerPayload = developerPayload;
		}
	}

	public static synchronized long generateNonce() {
		long nonce = RANDOM.nextLong();
		sKnownNonces.add(nonce);
		return nonce;
	}

	public static synchronized void removeNonce(long nonce) {
		sKnownNonces.remove(nonce);
	}

	/** The orders of signedData, or null when the data, its signature or its nonce fails. */
	public static ArrayList<VerifiedPurchase> verifyPurchase(String signedData, String signature) {
		if (signedData == null) {
			return null;
		}
		String key = publicKey();
		// A null key skips the signature check; the nonce check below still runs.
		if (key != null && !verify(key, signedData, signature)) {
			Log.w(TAG, "signature does not match data.");
			return null;
		}
		try {
			JSONObject json = new JSONObject(signedData);
			synchronized (Security.class) {
				// remove both tests and consumes: a second delivery of the same data finds its
				// nonce gone and returns null. A missing nonce field reads as 0 through optLong.
				if (!sKnownNonces.remove(json.optLong("nonce"))) {
					Log.w(TAG, "unknown nonce");
					return null;
				}
			}
			JSONArray orders = json.optJSONArray("orders");
			ArrayList<VerifiedPurchase> purchases = new ArrayList<VerifiedPurchase>();
			// A missing orders array gives an empty list, not null.
			for (int i = 0; orders != null && i < orders.length(); i++) {
				JSONObject o = orders.getJSONObject(i);
				// purchaseState is an index into the declared order of Consts.PurchaseState. A
				// missing productId or purchaseTime throws JSONException and ends in null, while a
				// missing orderId becomes an empty string.
				purchases.add(new VerifiedPurchase(Consts.PurchaseState.values()[o.getInt("purchaseState")],
						o.has("notificationId") ? o.getString("notificationId") : null, o.getString("productId"), o.optString("orderId", ""),
						o.getLong("purchaseTime"), o.has("developerPayload") ? o.getString("developerPayload") : null));
			}
			return purchases;
		} catch (JSONException e) {
			Log.w(TAG, "bad purchase data", e);
			return null;
		}
	}

	private static String publicKey() {
		try {
			Map<String, Object> init = ((PPImpl) PPImpl.getInstance()).getPurchaseInitMap();
			// A missing init map or missing key gives null, and an IllegalStateException during
			// the lookup is also treated as no key.
			return init == null ? null : (String) init.get("public_key");
		} catch (IllegalStateException e) {
			return null;
		}
	}

	private static boolean verify(String key, String signedData, String signature) {
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			// The key is Base64 X.509 encoded, and the data is checked as its UTF-8 bytes with
			// SHA1withRSA. Any exception, such as a malformed key or signature, counts as no
			// match.
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			Log.w(TAG, "signature check failed", e);
			return false;
		}
	}
}

package com.brareno.ui.internal;

/**
 * Google Play in-app billing v2 constants. The ordinals are the Market's response and purchase-state ints.
 */
public class Consts {
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;

	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/** An int outside the known codes is RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = values();
			return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
		}
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED;

		/** An int outside the known states is CANCELED. */
		public static PurchaseState valueOf(int index) {
			PurchaseState[] values = values();
			return index < 0 || index >= values.length ? CANCELED : values[index];
		}
	}
}

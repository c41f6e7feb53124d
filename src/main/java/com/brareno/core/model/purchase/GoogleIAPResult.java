/*
 * Read-only verdict for one purchase; result is also false when nothing set it, since a boolean
 * defaults to false.
 */
package com.brareno.core.model.purchase;

/**
 * The server's verdict on one Google Play purchase; productId is the store's SKU, time in ms.
 */
public class GoogleIAPResult {

	private boolean result;
	private String notificationId;
	private String productId;
	private long time;

	public boolean getResult() { return result; }
	public String getNotificationId() { return notificationId; }
	public String getProductId() { return productId; }
	public long getTime() { return time; }
}

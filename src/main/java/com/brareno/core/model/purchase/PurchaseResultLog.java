/*
 * Read-only inventory entry tying a payment and product to the remaining count. remainCount and
 * the ids are primitive longs and read 0 when unset.
 */
package com.brareno.core.model.purchase;

import java.util.Date;

/**
 * One purchased item in the inventory; buyId identifies it when it is consumed.
 */
public class PurchaseResultLog {

	private long buyId;
	private long productId;
	private String payId;
	private String inappId;
	private long remainCount;
	private Date crtDt;
	private Date updDt;

	public long getBuyId() { return buyId; }
	public long getProductId() { return productId; }
	public String getPayId() { return payId; }
	public String getInappId() { return inappId; }
	public long getRemainCount() { return remainCount; }
	public Date getCrtDt() { return crtDt; }
	public Date getUpdDt() { return updDt; }
}

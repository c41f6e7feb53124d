/*
 * Read-only record of one payment transaction linking app, member and product to the PG's outcome
 * and receipt. Amount and currency stay text, so the client never rounds them.
 */
package com.brareno.core.model;

import java.util.Date;

/**
 * A payment transaction; payId is the SDK's transaction id, pgTransactionId the PG's.
 */
public class Payment {

	private String payId;
	private long appId;
	private long memberId;
	private long productId;
	private String pgCode;
	private String payCurrency;
	private String payAmount;
	/** e.g. "SUCCESS" */
	private String payStatus;
	private String appReceipt;
	private String pgTransactionId;
	/**
	 * A plain int, so it reads 0 when no value was set.
	 */
	private int failoverCount;
	private Date crtDt;
	private Date updDt;

	public String getPayId() { return payId; }
	public long getAppId() { return appId; }
	public long getMemberId() { return memberId; }
	public long getProductId() { return productId; }
	public String getPgCode() { return pgCode; }
	public String getPayCurrency() { return payCurrency; }
	public String getPayAmount() { return payAmount; }
	public String getPayStatus() { return payStatus; }
	public String getAppReceipt() { return appReceipt; }
	public String getPgTransactionId() { return pgTransactionId; }
	public int getFailoverCount() { return failoverCount; }
	public Date getCrtDt() { return crtDt; }
	public Date getUpdDt() { return updDt; }
}

/*
 * Read-only balance of one account with cash, point and mileage kept as text, so parse them before
 * comparing. onDeductAccount delivers one of these.
 */
package com.brareno.core.model.purchase;

import java.util.Date;

/**
 * A member's game-currency balance in one app.
 */
public class VaAccount {

	private long accountId;
	private long appId;
	private long memberId;
	private String cash;
	private String point;
	private String mileage;
	private Date crtDt;
	private Date updDt;

	public long getAccountId() { return accountId; }
	public long getAppId() { return appId; }
	public long getMemberId() { return memberId; }
	public String getCash() { return cash; }
	public String getPoint() { return point; }
	public String getMileage() { return mileage; }
	public Date getCrtDt() { return crtDt; }
	public Date getUpdDt() { return updDt; }
}

/*
 * Read-only row describing one change to a game-currency account; its amounts are text and
 * isCanceled is a YN that is null if unset. Pages of these arrive as a PagingList through
 * onListGameCurrencyProductTransactions.
 */
package com.brareno.core.model.purchase;

import com.brareno.core.model.YN;

import java.util.Date;

/**
 * One change of a game-currency account: a charge, a deduction or an achievement reward.
 */
public class VaChargeHistory {

	private long cashAccountHistoryId;
	private long accountId;
	private long appId;
	private long memberId;
	private String cash;
	private String point;
	private String mileage;
	private String payId;
	/**
	 * A primitive long, so it reads 0 when the row has no achievement.
	 */
	private long achievementId;
	private String reason;
	private YN isCanceled;
	private Date crtDt;
	private Date updDt;

	public long getCashAccountHistoryId() { return cashAccountHistoryId; }
	public long getAccountId() { return accountId; }
	public long getAppId() { return appId; }
	public long getMemberId() { return memberId; }
	public String getCash() { return cash; }
	public String getPoint() { return point; }
	public String getMileage() { return mileage; }
	public String getPayId() { return payId; }
	public long getAchievementId() { return achievementId; }
	public String getReason() { return reason; }
	public YN getIsCanceled() { return isCanceled; }
	public Date getCrtDt() { return crtDt; }
	public Date getUpdDt() { return updDt; }
}

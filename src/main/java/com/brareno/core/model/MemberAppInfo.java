/*
 * Holds the member and app ids with the record's creation time and most recent login time, all
 * read-only.
 */
package com.brareno.core.model;

import java.util.Date;

/**
 * The logged-in member's record for this app.
 */
public class MemberAppInfo {

	private long memberId;
	private long appId;
	private Date crtDt;
	private Date recentLoginDt;

	public long getMemberId() { return memberId; }
	public long getAppId() { return appId; }
	public Date getCrtDt() { return crtDt; }
	public Date getRecentLoginDt() { return recentLoginDt; }
}

/*
 * Read-only banner data filled from JSON through getters only.
 */
package com.brareno.core.internal.model;

/**
 * A popup (cover view) banner promoting another app.
 */
public class CoverView {

	private long appCoverviewId;
	private long appId;
	private String imgPath1;
	private String marketLnkUrl;
	/** Comma-separated ids of apps that must not show this banner. */
	private String excludeApps;

	public long getAppCoverviewId() { return appCoverviewId; }
	public long getAppId() { return appId; }
	public String getImgPath1() { return imgPath1; }
	public String getMarketLnkUrl() { return marketLnkUrl; }
	/**
	 * Returns an empty string instead of null, so callers can split or search the list without a
	 * null check.
	 */
	public String getExcludeApps() { return excludeApps == null ? "" : excludeApps; }
}

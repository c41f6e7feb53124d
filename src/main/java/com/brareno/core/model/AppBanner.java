/*
 * Read-only record of one promotion banner: its code, title, the html or image to show, the link a
 * touch leads to, its keywords, and start, end, creation and update dates. It has only getters, so
 * its values come from whatever code fills the fields.
 */
package com.brareno.core.model;

import java.util.Date;

public class AppBanner {

	private long appBannerId;
	private String appBannerCd;
	private long appId;
	private String title;
	private YN singleYn;
	/** Comma-separated keywords. */
	private String keywords;
	private String htmlUrl;
	private String imgUrl;
	private String linkUrl;
	/**
	 * The YN flags are null rather than N when unset, so callers must decide how to treat null.
	 */
	private YN innerWebViewYn;
	private Date startDt;
	private Date endDt;
	private Date crtDt;
	private Date updDt;

	public long getAppBannerId() { return appBannerId; }
	public String getAppBannerCd() { return appBannerCd; }
	public long getAppId() { return appId; }
	public String getTitle() { return title; }
	public YN getSingleYn() { return singleYn; }
	public String getKeywords() { return keywords; }
	public String getHtmlUrl() { return htmlUrl; }
	public String getImgUrl() { return imgUrl; }
	public String getLinkUrl() { return linkUrl; }
	public YN getInnerWebViewYn() { return innerWebViewYn; }
	public Date getStartDt() { return startDt; }
	public Date getEndDt() { return endDt; }
	public Date getCrtDt() { return crtDt; }
	public Date getUpdDt() { return updDt; }
}

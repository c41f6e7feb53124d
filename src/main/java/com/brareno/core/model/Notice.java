/*
 * One notice with its id, title, body text and creation time, exposed through getters only.
 */
package com.brareno.core.model;

import java.util.Date;

public class Notice {

	private long noticeId;
	private String title;
	private String content;
	private Date crtDt;

	public long getNoticeId() { return noticeId; }
	public String getTitle() { return title; }
	public String getContent() { return content; }
	public Date getCrtDt() { return crtDt; }
}

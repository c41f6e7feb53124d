/*
 * Adds to Member's fields a new-message flag, a status code and the friendship's creation and
 * update dates, all read-only.
 */
package com.brareno.core.model;

import java.util.Date;

/**
 * A member as seen in the friend list: the member's profile plus the friendship's state.
 */
public class Friend extends Member {

	private static final long serialVersionUID = 1L;

	/** Which member field a search matches; option is the value the server takes. */
	public enum SearchMembersOption {
		/**
		 * Renaming a constant leaves requests unchanged since only option is sent; editing an
		 * option string changes the request.
		 */
		ALL("all"), EMAIL("email"), NICKNAME("nickname");

		public final String option;

		SearchMembersOption(String option) {
			this.option = option;
		}
	}

	private YN newMsgYn;
	private String statusCd;
	private Date crtDt;
	private Date updDt;

	public YN getNewMsgYn() { return newMsgYn; }
	public String getStatusCd() { return statusCd; }
	public Date getCrtDt() { return crtDt; }
	public Date getUpdDt() { return updDt; }
}

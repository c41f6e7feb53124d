/*
 * Base of the member views such as Ranker, holding the id, nickname and profile image URL; the
 * nickname is the only field with a setter.
 */
package com.brareno.core.model;

import java.io.Serializable;

/**
 * Identity shared by every member view. Fields stay protected and non-final because
 * Member.clone copies them by reflection.
 */
public class BasicMember implements Serializable {

	/**
	 * Subclasses declare their own serialVersionUID; changing this one stops older serialized
	 * instances from being read.
	 */
	private static final long serialVersionUID = 1L;

	protected long memberId;
	protected String nickname;
	protected String profileImgUrl;

	public long getMemberId() { return memberId; }
	public String getNickname() { return nickname; }
	public String getProfileImgUrl() { return profileImgUrl; }
	public void setNickname(String nickname) { this.nickname = nickname; }
}

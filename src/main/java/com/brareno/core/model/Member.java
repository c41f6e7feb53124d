/*
 * Holds a member's profile, authentication and recent-activity data on top of BasicMember, read
 * through getters and changed through a few setters. clone builds a fresh Member and copies the
 * fields declared by Member and then by BasicMember through reflection. Date fields get their own
 * instances, while the extra-infos JsonObject is shared by reference. toString prints only the
 * fields declared here.
 */
package com.brareno.core.model;

import android.util.Log;

import com.google.gson.JsonObject;
import com.brareno.core.internal.model.OptionProfile;

import java.lang.reflect.Field;
import java.util.Date;

public class Member extends BasicMember implements Cloneable {

	/**
	 * Fixes the serialized form's version id; setField skips it because a static final field
	 * cannot be set through reflection.
	 */
	private static final long serialVersionUID = 8787167787090486601L;

	private String email;

	private int recentAppId;

	private Date lastMsgDt;

	private YN adultAuthYn;

	private String recentAppTitle;

	private Date recentLoginDt;

	private Date adultAuthDt;

	private String feeling;

	/**
	 * Free-form JSON that clone hands to the copy as the same object rather than duplicating it.
	 */
	private JsonObject extraInfos;

	private YN anonymousYn;

	private String friendAcceptCd;

	private YN isEmailAuth;

	private OptionProfile options;

	private String regPath;

	public Date getAdultAuthDt() {
		return adultAuthDt;
	}

	public YN getAdultAuthYn() {
		return adultAuthYn;
	}

	public YN getAnonymousYn() {
		return anonymousYn;
	}

	public String getEmail() {
		return email;
	}

	public JsonObject getExtraInfos() {
		return extraInfos;
	}

	public String getFeeling() {
		return feeling;
	}

	public YN getIsEmailAuth() {
		return isEmailAuth;
	}

	public Date getLastMsgDt() {
		return lastMsgDt;
	}

	public OptionProfile getOptions() {
		return options;
	}

	public int getRecentAppId() {
		return recentAppId;
	}

	public String getRecentAppTitle() {
		return recentAppTitle;
	}

	public Date getRecentLoginDt() {
		return recentLoginDt;
	}

	public String getRegPath() {
		return regPath;
	}

	public void setAdultAuthYn(YN adultAuthYn) {
		this.adultAuthYn = adultAuthYn;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setExtraInfos(JsonObject extraInfos) {
		this.extraInfos = extraInfos;
	}

	public void setFeeling(String feeling) {
		this.feeling = feeling;
	}

	/**
	 * Copies each field declared by clazz from this onto member. A field that fails to copy is
	 * logged under the "pplus" tag and keeps its default, and the loop goes on with the next
	 * field.
	 */
	private void setField(Class<?> clazz, Member member) {
		for (Field field : clazz.getDeclaredFields()) {
			if (field.getName().equals("extraInfos")
			    || field.getName().equals("serialVersionUID")) {
				continue;
			}

			try {
				// dates are copied so the clone does not share mutable instances
				if (field.getType().equals(Date.class) && field.get(this) != null) {
					// For example, a lastMsgDt holding time t becomes a new Date(t), so changing
					// one object's date leaves the other's unchanged.
					field.set(member, new Date(((Date) field.get(this)).getTime()));
				} else {
					field.set(member, field.get(this));
				}
			} catch (Exception e) {
				Log.w("pplus", "set member field in clone failed:", e);
			}
		}
	}

	@Override
	public Member clone() {
		Member member = new Member();

		if (extraInfos != null) {
			// The reference is passed over as is, so edits to the JsonObject through either object
			// are seen by both.
			member.extraInfos = extraInfos;
		}

		setField(Member.class, member);
		// BasicMember's fields are not among Member.class's declared fields, so they need a pass
		// of their own.
		setField(BasicMember.class, member);

		return member;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Member [email=").append(email).append(", isEmailAuth=").append(isEmailAuth)
		    .append(", recentAppId=").append(recentAppId).append(", lastMsgDt=").append(lastMsgDt)
		    .append(", adultAuthYn=").append(adultAuthYn).append(", recentAppTitle=")
		    .append(recentAppTitle).append(", recentLoginDt=").append(recentLoginDt)
		    .append(", adultAuthDt=").append(adultAuthDt).append(", feeling=").append(feeling)
		    .append(", extraInfos=").append(extraInfos).append(", anonymousYn=")
		    .append(anonymousYn).append(", friendAcceptCd=").append(friendAcceptCd)
		    .append(", options=").append(options).append(", regPath=").append(regPath)
		    .append("]");
		return builder.toString();
	}
}

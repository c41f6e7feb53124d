/*
 * Read-only view of one achievement with its points, image and done and lock flags. No setter or
 * constructor fills the fields, so only reflection-based code can set them; an unset YN flag reads
 * as null.
 */
package com.brareno.core.model;

public class Achievement {

	/** Status a game posts for an achievement. */
	public enum Status {
		DONE, UNLOCK
	}

	private long achievementId;
	private String title;
	private String desc;
	private long point;
	private YN doneYn;
	private YN lockYn;
	private String imgUrl;

	public long getAchievementId() { return achievementId; }
	public String getTitle() { return title; }
	public String getDesc() { return desc; }
	public long getPoint() { return point; }
	public YN getDoneYn() { return doneYn; }
	public YN getLockYn() { return lockYn; }
	public String getImgUrl() { return imgUrl; }
}

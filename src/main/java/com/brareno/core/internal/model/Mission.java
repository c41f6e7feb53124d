/*
 * A read-only entry of the paged RequestFactory.MISSIONS answer, filled from JSON by Gson. Its
 * flag uses the YN enum.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

public class Mission {

	private long missionId;
	private String title;
	private String desc;
	private YN doneYn;

	public long getMissionId() { return missionId; }
	public String getTitle() { return title; }
	public String getDesc() { return desc; }
	public YN getDoneYn() { return doneYn; }
}

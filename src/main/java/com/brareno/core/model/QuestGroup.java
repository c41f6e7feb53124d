/*
 * A quest group's id, title and description; quests point back to it through questgroupId.
 */
package com.brareno.core.model;

public class QuestGroup {

	private long questgroupId;
	private String title;
	private String desc;

	public long getQuestgroupId() { return questgroupId; }
	public String getTitle() { return title; }
	public String getDesc() { return desc; }
}

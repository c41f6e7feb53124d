/*
 * Read-only state of one quest within its group, with repeat and completion types and progress.
 * With goal 10 and amount 7 the quest is still open; doneYn is a separate flag and may be null.
 */
package com.brareno.core.model;

/**
 * A quest: done once amount reaches goal; repeatType says when it starts over.
 */
public class Quest {

	private long questId;
	private long questgroupId;
	private String title;
	private String desc;
	private QuestRepeatType repeatType;
	private QuestCompleteType completeType;
	private long goal;
	private long amount;
	private YN doneYn;

	public long getQuestId() { return questId; }
	public long getQuestgroupId() { return questgroupId; }
	public String getTitle() { return title; }
	public String getDesc() { return desc; }
	public QuestRepeatType getRepeatType() { return repeatType; }
	public QuestCompleteType getCompleteType() { return completeType; }
	public long getGoal() { return goal; }
	public long getAmount() { return amount; }
	public YN getDoneYn() { return doneYn; }
}

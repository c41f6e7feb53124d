/*
 * How often a quest repeats: once, every day or every week.
 */
package com.brareno.core.model;

public enum QuestRepeatType {
	ONCE, DAILY, WEEKLY
}

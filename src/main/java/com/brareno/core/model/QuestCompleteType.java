/*
 * Two constants; the quest completion callbacks receive one of them together with the result.
 */
package com.brareno.core.model;

/**
 * Who reports a quest's progress: the game client or the server.
 */
public enum QuestCompleteType {
	CLIENT, SERVER
}

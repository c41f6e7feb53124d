/*
 * Adds a rank and a score to the identity inherited from BasicMember.
 */
package com.brareno.core.model;

/**
 * A member's place on a leaderboard.
 */
public class Ranker extends BasicMember {

	private static final long serialVersionUID = 1L;

	private long rank;
	private long score;

	public long getRank() { return rank; }
	public long getScore() { return score; }
}

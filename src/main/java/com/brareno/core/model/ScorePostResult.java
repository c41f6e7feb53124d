/*
 * Boxed Long fields, so callers must check for null before unboxing.
 */
package com.brareno.core.model;

/**
 * The member's best score and rank on the board before the post; null when there was none.
 */
public class ScorePostResult {

	private Long score;
	private Long rank;

	public Long getScore() { return score; }
	public Long getRank() { return rank; }
}

/*
 * Immutable pair of board serial and score, held in public final fields.
 */
package com.brareno.core.model;

public class ScorePostParam {

	public final long boardSrl;
	public final long score;

	public ScorePostParam(long boardSrl, long score) {
		this.boardSrl = boardSrl;
		this.score = score;
	}
}

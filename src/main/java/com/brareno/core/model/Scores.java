package com.brareno.core.model;

/**
 * A page of a leaderboard's ranking.
 */
public class Scores extends PagingList<Ranker> {
}

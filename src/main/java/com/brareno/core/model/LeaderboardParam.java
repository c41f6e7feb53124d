/*
 * Mutable holder of the values that pick one ranking: app, board, event and period ids plus the
 * addr text. Ids stay 0 and addr null until set; PPDelegateImpl's leaderboard callbacks receive a
 * LeaderboardParam alongside their result.
 */
package com.brareno.core.model;

/**
 * Selects a leaderboard's ranking: board, event, period and area (addr).
 */
public class LeaderboardParam {

	private long appId;
	private long boardSrl;
	private long eventSrl;
	private long periodSrl;
	private String addr;

	public long getAppId() { return appId; }
	public void setAppId(long appId) { this.appId = appId; }
	public long getBoardSrl() { return boardSrl; }
	public void setBoardSrl(long boardSrl) { this.boardSrl = boardSrl; }
	public long getEventSrl() { return eventSrl; }
	public void setEventSrl(long eventSrl) { this.eventSrl = eventSrl; }
	public long getPeriodSrl() { return periodSrl; }
	public void setPeriodSrl(long periodSrl) { this.periodSrl = periodSrl; }
	public String getAddr() { return addr; }
	public void setAddr(String addr) { this.addr = addr; }
}

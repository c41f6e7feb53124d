/*
 * One node of a menu tree, linked to its parent through parentId and placed among siblings by
 * listOrder, with a geo flag and status code. All fields are read-only.
 */
package com.brareno.core.model;

import java.util.Date;

/**
 * A node of an app's leaderboard menu tree; leaf nodes carry a board.
 */
public class LeaderboardMenu {

	private long appId;
	private long menuId;
	private String menuName;
	private long boardSrl;
	private long parentId;
	/**
	 * Boolean flags are false when unset, so a node missing leaf data reads as a non-leaf and
	 * missing isDefault reads as not default.
	 */
	private boolean isDefault;
	private boolean leaf;
	private int listOrder;
	private boolean useGeo;
	private String statusCd;
	private Date crtDt;
	private Date updDt;

	public long getAppId() { return appId; }
	public long getMenuId() { return menuId; }
	public String getMenuName() { return menuName; }
	public long getBoardSrl() { return boardSrl; }
	public long getParentId() { return parentId; }
	public boolean isDefault() { return isDefault; }
	public boolean isLeaf() { return leaf; }
	public int getListOrder() { return listOrder; }
	public boolean isUseGeo() { return useGeo; }
	public String getStatusCd() { return statusCd; }
	public Date getCrtDt() { return crtDt; }
	public Date getUpdDt() { return updDt; }
}

/*
 * A read-only app record filled from JSON by Gson. It has getters only, so nothing in the code
 * changes its fields after parsing.
 */
package com.brareno.core.internal.model;

/**
 * An app registered on the platform; mobileLaunchInfo is its Android package name.
 */
public class App {

	private long appId;
	private String appTitle;
	private String mobileLaunchInfo;

	public long getAppId() { return appId; }
	public String getAppTitle() { return appTitle; }
	public String getMobileLaunchInfo() { return mobileLaunchInfo; }
}

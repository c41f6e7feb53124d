/*
 * Holds only the developer payload string, read through its getter.
 */
package com.brareno.core.model.purchase;

public class GoogleIAPRequest {

	private String developerPayload;

	public String getDeveloperPayload() { return developerPayload; }
}

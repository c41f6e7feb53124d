/*
 * A bare public key and data pair; both are strings and may be null.
 */
package com.brareno.core.model;

/**
 * One key/value entry of the cloud storage.
 */
public class Storage {

	/** APP entries are shared by the app's members; MEMBER entries belong to one member. */
	public enum StorageType {
		APP, MEMBER
	}

	public String key;
	public String data;
}

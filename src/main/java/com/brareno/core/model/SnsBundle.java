/*
 * Serializable and read-only; either field may be null when no data set it.
 */
package com.brareno.core.model;

import java.io.Serializable;

/**
 * What a game posts on an SNS: the message text and an optional link.
 */
public class SnsBundle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;
	private String link;

	public String getMessage() { return message; }
	public String getLink() { return link; }
}

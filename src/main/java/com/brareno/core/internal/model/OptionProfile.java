/*
 * Holds a single YN flag filled from JSON. It is Serializable with a fixed version, so stored
 * copies stay readable across compatible changes.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.YN;

import java.io.Serializable;

/**
 * A member's profile settings.
 */
public class OptionProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	private YN pushYn;

	public YN getPushYn() { return pushYn; }
}

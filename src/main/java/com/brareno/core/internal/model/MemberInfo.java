/*
 * Adds nothing to BasicMember. The fixed serialVersionUID keeps its serialized form stable.
 */
package com.brareno.core.internal.model;

import com.brareno.core.model.BasicMember;

/**
 * Another member as listed by member search and lookup.
 */
public class MemberInfo extends BasicMember {

	private static final long serialVersionUID = 1L;
}

package com.brareno.core.internal.model;

import com.brareno.core.model.Member;

/**
 * Answer of a sign-up: the new member.
 */
public class RegisterResult {

	private Member member;

	public Member getMember() { return member; }
}

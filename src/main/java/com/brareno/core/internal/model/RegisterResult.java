/*
 * Exposes the member field inherited from LoginResult through a getter. REGISTER reads its data
 * into this type.
 */
package com.brareno.core.internal.model;

import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Member;

/**
 * Answer of a sign-up: the new member, signed in.
 */
public class RegisterResult extends PPCore.LoginResult {

	public Member getMember() { return member; }
}

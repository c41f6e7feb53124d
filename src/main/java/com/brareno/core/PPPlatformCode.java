/*
 * Names the external platform sent as platform_code with the external session id in
 * PPCore.autoLogin.
 */
package com.brareno.core;

/**
 * External platforms whose session id can log a member in (PP.setExternalSessionId).
 */
public enum PPPlatformCode {
	KAKAO
}

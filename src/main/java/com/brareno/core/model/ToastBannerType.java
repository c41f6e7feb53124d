/*
 * The two kinds of toast banner the UI can show.
 */
package com.brareno.core.model;

/**
 * Kinds of toast banner; as bit flags ACHIEVEMENT is 2 (PP.TOASTBANNER_TYPE_ACHIEVEMENT).
 */
public enum ToastBannerType {
	LOGIN, ACHIEVEMENT
}

/*
 * The data type of RequestFactory.COVER_VIEW. Callers must null-check the banner before using it.
 */
package com.brareno.core.internal.model;

/**
 * Answer of the popup-banner request; coverViewData is null when there is no banner.
 */
public class CoverViewWrapper {

	private CoverView coverViewData;

	public CoverView getCoverViewData() { return coverViewData; }
}

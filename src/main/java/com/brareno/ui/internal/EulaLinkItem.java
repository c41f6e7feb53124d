package com.brareno.ui.internal;

/**
 * A terms page for UIHelper.showEula: title and URL as string resource ids.
 */
public class EulaLinkItem {
	public final int titleResId;
	public final int urlResId;

	public EulaLinkItem(int titleResId, int urlResId) {
		this.titleResId = titleResId;
		this.urlResId = urlResId;
	}
}

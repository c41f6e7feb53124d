/*
 * Replaces PPDialog's frame with the pp_noscroll_dialog layout by overriding getFrameId; every
 * other behaviour is inherited from PPDialog.
 */
package com.brareno.ui.dialog;

import com.brareno.ui.internal.ResourceUtil;

/**
 * A PPDialog whose content does not scroll (e.g. a WebView): the pp_noscroll_dialog frame, same ids and
 * hooks.
 */
public abstract class PPNoScrollDialog extends PPDialog {

	@Override
	int getFrameId() {
		return ResourceUtil.get_layout("pp_noscroll_dialog");
	}
}

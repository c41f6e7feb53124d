/*
 * Reuses all of PPMainPP's behaviour; only the content layout it returns differs.
 */
package com.brareno.ui.activity;

import com.brareno.ui.internal.ResourceUtil;

/**
 * PPMainPP of the Olympic edition: the same notices in the edition's own layout.
 */
public class PPMainEtc extends PPMainPP {

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_main_etc");
	}
}

/*
 * Fixes three hooks for every dashboard tab; because isTopOfWhiteLabeling is false, the base
 * finish never sends onBrareNoDisappear from a tab.
 */
package com.brareno.ui.activity;

import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.UIHelper;

/**
 * A tab of the dashboard (BrareNoMain): the back key closes the whole dashboard, which reports
 * DASHBOARD itself, so a tab is never the top of white labeling.
 */
abstract class PPMainTab extends PPWhiteLabelSupportingActivity {
	@Override
	public void onBackPressed() {
		UIHelper.exitToGame(this);
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.DASHBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}
}

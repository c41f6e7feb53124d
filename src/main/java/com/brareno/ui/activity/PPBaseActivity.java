/*
 * Pins every SDK screen to the orientation UIHelper chooses, both when it is created and on later
 * configuration changes.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brareno.ui.internal.UIHelper;

/**
 * Base of the SDK's screens: keeps the orientation UIHelper chooses, as BrareNoMain does.
 */
public class PPBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UIHelper.doRotateScreen(this, UIHelper.getScreenOrientation(this));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int desiredOrientation = UIHelper.getScreenOrientation(this);
		if (newConfig.orientation != desiredOrientation) {
			// Rewritten before super sees it, so the activity handles the change as if it were in
			// the chosen orientation.
			newConfig.orientation = desiredOrientation;
		}
		super.onConfigurationChanged(newConfig);
	}
}

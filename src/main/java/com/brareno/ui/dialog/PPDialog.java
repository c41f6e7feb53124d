/*
 * Base for the dialog-styled screens. onCreate sets the background and the pp_diag frame, then
 * fills the header, content and button areas from the subclass hooks. The loading dialog goes
 * through the activity's managed dialogs: showDialog creates it through onCreateDialog, and
 * removeDialog discards it, so the next startLoading builds a new one.
 */
package com.brareno.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/**
 * A dialog-styled screen in the pp_diag frame: header text getDiagTitle(), the layout getContentId() in
 * pp_diag_content and the layout getButtonId() in pp_diag_bottom (hidden when 0). All are in place when
 * onCreate returns; a subclass whose getContentId() is 0 fills the frame itself. startLoading/stopLoading show and hide the loading dialog (dialog id 914; a subclass
 * overriding onCreateDialog passes other ids to super).
 */
public class PPDialog extends PPBaseActivity {
	protected static final int DIAG_LOADING = 914;

	protected int getContentId() {
		return 0;
	}

	/** Layout of the button bar; 0 = none. */
	protected int getButtonId() {
		return 0;
	}

	protected String getDiagTitle() {
		return null;
	}

	int getFrameId() {
		return ResourceUtil.get_layout("pp_diag");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Utility.setBackground(this);
		super.onCreate(savedInstanceState);
		setContentView(getFrameId());
		// With no content layout the header and bottom bar are left untouched, so a subclass such
		// as PPFbLogin can frame the window itself.
		if (getContentId() == 0)
			return;
		((TextView) findViewById(ResourceUtil.get_id("pp_diag_head_txt"))).setText(getDiagTitle());
		getLayoutInflater().inflate(getContentId(), (ViewGroup) findViewById(ResourceUtil.get_id("pp_diag_content")));
		ViewGroup bottom = (ViewGroup) findViewById(ResourceUtil.get_id("pp_diag_bottom"));
		if (getButtonId() == 0)
			bottom.setVisibility(View.GONE);
		else
			getLayoutInflater().inflate(getButtonId(), bottom);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIAG_LOADING)
			return UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading"));
		return super.onCreateDialog(id);
	}

	public void startLoading() {
		showDialog(DIAG_LOADING);
	}

	public void stopLoading() {
		// removeDialog rather than dismissDialog, so the dialog is not kept for reuse.
		removeDialog(DIAG_LOADING);
	}
}

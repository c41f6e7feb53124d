/*
 * Activity for posting a message to an SNS. onCreate reads the service and bundle from the intent,
 * fills the editor, and tells the delegate the view opened. Confirm calls post(), which builds the
 * text and calls writeOnSns. Success or failure then comes through the callback, which tells the
 * delegate and closes the screen. When writeOnSns returns false, the SNS login screen is opened,
 * and a RESULT_OK from it runs post() again with the current text. Close and back both report a
 * cancel.
 */
package com.brareno.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SnsLoginHelper;

/**
 * Posting screen: the bundle's message, editable, is posted with the bundle's link on the SNS
 * named by "svc". An SNS that is not connected is signed in first (request 1123401), then the post
 * is sent. The delegate hears of the opening, the post, a failure (isCancel false) and a cancel
 * (isCancel true).
 */
public class SnsPostingController extends PPBaseActivity implements View.OnClickListener {

	SnsService svc;

	SnsBundle bundle;

	EditText edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_post_on_sns"));
		// The "svc" extra must be the exact name of a SnsService constant. Otherwise valueOf
		// throws and the screen never opens.
		svc = SnsService.valueOf(getIntent().getStringExtra("svc"));
		// Unity's bundle JSON may be null.
		bundle = (SnsBundle) getIntent().getSerializableExtra("bundle");
		edit = (EditText) findViewById(ResourceUtil.get_id("pp_post_sns_edit"));
		if (bundle != null)
			edit.setText(bundle.getMessage());
		// The shared cancel button is relabelled as close and goes through onBackPressed, so it
		// reports the same cancel as the back key.
		Button cancel = (Button) findViewById(ResourceUtil.get_id("pp_diag_btn_cancel"));
		cancel.setText(ResourceUtil.get_string("pp_close"));
		cancel.setOnClickListener(this);
		findViewById(ResourceUtil.get_id("pp_diag_btn_confirm")).setOnClickListener(this);
		PPImpl.getInstance().getDelegate().onOpenMessagePostingView();
	}

	public void onClick(View v) {
		if (v.getId() == ResourceUtil.get_id("pp_diag_btn_confirm"))
			post();
		else
			onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// bundle may be null here, and it is passed on as it is.
		PPImpl.getInstance().getDelegate().onPostMessageFail(svc, bundle, true);
		finish();
	}

	private void post() {
		// The text is read when post() runs, so a retry after login sends the current edits.
		String msg = edit.getText().toString();
		// The link is appended after one space, so a message "Hello" with link L is sent as "Hello
		// L". A missing bundle or link sends the text alone.
		if (bundle != null && bundle.getLink() != null)
			msg += " " + bundle.getLink();
		final View loading = findViewById(ResourceUtil.get_id("pp_sns_loading"));
		loading.setVisibility(View.VISIBLE);
		boolean sent = PPCore.getInstance().writeOnSns(new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				PPImpl.getInstance().getDelegate().onPostMessage();
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onError(Throwable e) {
				Toast.makeText(SnsPostingController.this, ResourceUtil.get_string("pp_err_post_on_sns"), Toast.LENGTH_SHORT).show();
				PPImpl.getInstance().getDelegate().onPostMessageFail(svc, bundle, false);
				finish();
			}
		}, svc, msg);
		// false: the SNS is not connected
		if (!sent) {
			// The spinner is hidden before the login screen takes over. It is shown again when
			// post() reruns.
			loading.setVisibility(View.GONE);
			SnsLoginHelper.openSnsLogin(this, svc, 1123401);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login that does not return RESULT_OK leaves this screen open and nothing posted.
		if (requestCode == 1123401 && resultCode == RESULT_OK)
			post();
	}
}

/*
 * Shows the current nickname in an editable field and, on confirm, sends the trimmed text through
 * PPCore.changeNickname. The confirm button stays disabled while a request is out. Only fail
 * enables it again, and fail runs from the callback's onError or at once when the request was not
 * sent. Success returns RESULT_OK and closes the screen.
 */
package com.brareno.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;

/**
 * Nickname change. The server stores the new nickname; PPCore then updates its login member and
 * tells the status listener (onNicknameChanged). On failure a warning shows and the input stays.
 */
public class PPMemberSettingInput extends PPBaseActivity {

	EditText input;

	TextView warn;

	View confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_member_setting_input"));
		input = (EditText) findViewById(ResourceUtil.get_id("pp_setting_input"));
		warn = (TextView) findViewById(ResourceUtil.get_id("pp_setting_input_warn"));
		confirm = findViewById(ResourceUtil.get_id("pp_setting_btn_confirm"));
		// getLoginMember() must be non-null here, or onCreate throws before any view is wired.
		input.setText(PPCore.getInstance().getLoginMember().getNickname());
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling first keeps a double tap from sending two requests; the warning from
				// an earlier failure stays hidden until this request is answered.
				confirm.setEnabled(false);
				warn.setVisibility(View.GONE);
				boolean sent = PPCore.getInstance().changeNickname(input.getText().toString().trim(), new ApiCallbackAdapter<Boolean>() {
					@Override
					public void onSuccess(Boolean result) {
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onError(Throwable e) {
						fail();
					}
				});
				// false: not logged in, the request was not sent
				if (!sent)
					fail();
			}
		});
	}

	private void fail() {
		confirm.setEnabled(true);
		warn.setText(ResourceUtil.get_string("pp_err_update_member_setting"));
		warn.setVisibility(View.VISIBLE);
	}
}

/*
 * Shows and edits the logged-in member's profile on the me tab. init only wires the four buttons.
 * reloadData runs on every onResume and reads the member and area from PPCore, so changes made in
 * the screens this tab opens appear on return. The area picker's result is stored through
 * PPCore.setAreaName. The merge button, shown only to an anonymous member, hands the flow to
 * MemberMergeController.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.core.model.Member;
import com.brareno.core.model.YN;
import com.brareno.ui.dialog.login.MemberMergeController;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

/**
 * Me tab of the dashboard: the member's nickname, email and area, with nickname change, area
 * selection, logout and, for an anonymous member, the merge into a registered account.
 */
public class PPMainMe extends PPMainTab implements View.OnClickListener {

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_main_me");
	}

	@Override
	void init() {
		for (String name : new String[] { "pp_main_me_setting", "selectedlocation", "pp_setting_btn_logout", "pp_btn_anony_merge" })
			findViewById(ResourceUtil.get_id(name)).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also shows a nickname or area changed by the screens this tab opened.
		reloadData();
	}

	@Override
	protected void reloadData() {
		Member m = PPCore.getInstance().getLoginMember();
		((TextView) findViewById(ResourceUtil.get_id("pp_player_nick"))).setText(m.getNickname());
		((TextView) findViewById(ResourceUtil.get_id("pp_member_email"))).setText(m.getEmail());
		((TextView) findViewById(ResourceUtil.get_id("selectedlocation"))).setText(Utility.getAreaNameTxt(getResources()));
		// Only an anonymous member sees the merge button, and that button is the one click that
		// reaches the last branch of onClick.
		findViewById(ResourceUtil.get_id("pp_btn_anony_merge")).setVisibility(m.getAnonymousYn() == YN.Y ? View.VISIBLE : View.GONE);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.get_id("pp_main_me_setting")) {
			UIHelper.openChangeNicknameAct(this);
		} else if (id == ResourceUtil.get_id("selectedlocation")) {
			Intent i = new Intent(this, PPSelectDistrict.class);
			// -1 means no county, so the picker never highlights a current county from this tab;
			// no white-label flag is passed either.
			i.putExtra("county_srl", -1);
			startActivityForResult(i, 1123303);
		} else if (id == ResourceUtil.get_id("pp_setting_btn_logout")) {
			// On success the member leaves the dashboard for the game; on failure a toast is shown
			// and the tab stays as it is.
			PPCore.getInstance().logout(new ApiCallbackAdapter<Boolean>() {
				@Override
				public void onSuccess(Boolean result) {
					UIHelper.exitToGame(PPMainMe.this);
				}

				@Override
				public void onError(Throwable e) {
					Toast.makeText(PPMainMe.this, ResourceUtil.get_string("pp_err_logout"), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			// 1123924: merge started from the dashboard; the controller reopens this tab when done.
			Intent i = new Intent(this, MemberMergeController.class);
			i.putExtra(MembershipProcessController.LOGIN_BUNDLE_KEY_FLOW, MembershipProcessController.LoginFlow.Merge);
			i.putExtra("MEMBER_NAME", PPCore.getInstance().getLoginMember().getNickname());
			i.putExtra("ETC", 1123924);
			i.putExtra("DASHBOARD_TAPID", BrareNoMain.TabId.Me);
			startActivity(i);
			// Exits to the game right after starting the merge screen; the DASHBOARD_TAPID extra
			// names the tab to come back to.
			UIHelper.exitToGame(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing is redrawn here: onActivityResult runs before onResume, and the reloadData
		// called there reads the new area name.
		if (requestCode == 1123303 && resultCode == RESULT_OK)
			PPCore.getInstance().setAreaName(PPLeaderBoard.areaOf((District) data.getExtras().getParcelable("county")));
	}
}

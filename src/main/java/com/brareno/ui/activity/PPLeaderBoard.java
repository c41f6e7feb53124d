/*
 * Shows the ranks of one leaderboard, for the app and board ids taken from the intent. The friends
 * and total buttons switch inFriends, and the period button cycles param's period. The location
 * button opens PPSelectDistrict, and its result sets param's area. Each change ends in reloadData,
 * which refreshes the header texts and then asks PPCore for global or friends ranks with the same
 * param.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.Scores;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;

/**
 * One leaderboard's rankings, among friends or all players, for a period (the period srl is the
 * index in PERIODS, 0 = all time) and an area picked through PPSelectDistrict.
 */
public class PPLeaderBoard extends PPWhiteLabelSupportingActivity implements View.OnClickListener {

	/**
	 * Indexed by param's period srl, so its length bounds both the cycle in onClick and the lookup
	 * in reloadData.
	 */
	static final String[] PERIODS = { "pp_lb_period_ALL", "pp_lb_period_daily", "pp_lb_period_weekly", "pp_lb_period_monthly", "pp_lb_period_yearly" };

	/**
	 * Holds the app, board, period and area of the query; it lives as long as the activity, so
	 * choices survive each reload.
	 */
	final LeaderboardParam param = new LeaderboardParam();

	boolean inFriends = false;

	// county of the chosen area, -1 for none; marks that row in the county list
	int countySrl = -1;

	ListView rankLv;

	/**
	 * The area name a pick of PPSelectDistrict stands for: the current area for the current-position
	 * row (-100), null for the global row (0), otherwise the district followed by its county, if any.
	 */
	static String areaOf(District d) {
		if (d.getDistrictSrl() == -100)
			return PPCore.getInstance().getAreaName();
		if (d.getDistrictSrl() == 0)
			return null;
		return d.getCountyName() == null ? d.getDistrictName() : d.getDistrictName() + " " + d.getCountyName();
	}

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_leader_board");
	}

	@Override
	void init() {
		param.setAppId(getIntent().getLongExtra("APP_ID", 0));
		param.setBoardSrl(getIntent().getLongExtra("BOARD_SRL", 0));
		((PPTitle) findViewById(ResourceUtil.get_id("pp_title"))).setText(getString(ResourceUtil.get_string("pp_leaderboard")));
		rankLv = (ListView) findViewById(ResourceUtil.get_id("pp_lb_rank_total_list"));
		rankLv.setEmptyView(findViewById(ResourceUtil.get_id("pp_rank_not_exist")));
		for (String name : new String[] { "pp_lb_rank_txt_frnd", "pp_lb_rank_txt_total", "pp_lb_sub_period", "selectedlocation" })
			findViewById(ResourceUtil.get_id(name)).setOnClickListener(this);
		reloadData();
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == ResourceUtil.get_id("selectedlocation")) {
			Intent i = new Intent(this, PPSelectDistrict.class);
			i.putExtra("county_srl", countySrl);
			i.putExtra("WHITELABEL", isWhiteLabel);
			// The same request code is checked in onActivityResult; PPMainMe uses it too for the
			// same picker.
			startActivityForResult(i, 1123303);
			return;
		}
		if (id == ResourceUtil.get_id("pp_lb_sub_period"))
			param.setPeriodSrl((param.getPeriodSrl() + 1) % PERIODS.length);
		else
			inFriends = id == ResourceUtil.get_id("pp_lb_rank_txt_frnd");
		reloadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1123303 && resultCode == RESULT_OK) {
			District d = data.getExtras().getParcelable("county");
			// A county srl of 0 or below means the pick has no county, so the marker is reset to
			// -1; larger values are narrowed to int.
			countySrl = d.getCountySrl() > 0 ? (int) d.getCountySrl() : -1;
			// areaOf returns null for the global row, and reloadData then shows the global label
			// in its place.
			param.setAddr(areaOf(d));
			reloadData();
		}
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		// The button for the current mode is disabled and the other one enabled, so only the
		// switch to the other mode can be clicked.
		findViewById(ResourceUtil.get_id("pp_lb_rank_txt_frnd")).setEnabled(!inFriends);
		findViewById(ResourceUtil.get_id("pp_lb_rank_txt_total")).setEnabled(inFriends);
		((TextView) findViewById(ResourceUtil.get_id("pp_lb_sub_period"))).setText(ResourceUtil.get_string(PERIODS[(int) param.getPeriodSrl()]));
		((TextView) findViewById(ResourceUtil.get_id("selectedlocation")))
				.setText(param.getAddr() != null ? param.getAddr() : getString(ResourceUtil.get_string("pp_district_global")));
		ApiCallbackAdapter<Scores> cb = new ApiCallbackAdapter<Scores>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(Scores result) {
				PPCommonBaseAdapter<Ranker> adapter = new PPCommonBaseAdapter<Ranker>(getApplicationContext(), ResourceUtil.get_layout("pp_row_leaderboard")) {
					@Override
					protected void setItemContent(int position, View v, Ranker r) {
						((TextView) v.findViewById(ResourceUtil.get_id("pp_ranking"))).setText(String.valueOf(r.getRank()));
						((TextView) v.findViewById(ResourceUtil.get_id("pp_name"))).setText(r.getNickname());
						((TextView) v.findViewById(ResourceUtil.get_id("pp_point"))).setText(String.valueOf(r.getScore()));
					}
				};
				for (Ranker r : result.getList())
					adapter.add(r);
				rankLv.setAdapter(adapter);
				stopLoadingSplash();
			}
		};
		// Every reload sends the same PagingParam(0, 100); this screen never asks for another
		// page.
		PagingParam paging = new PagingParam(0, 100);
		// Global ranks are always requested. The friends request can decline to send, and its
		// false result is then turned into an auth-member error.
		if (!inFriends)
			PPCore.getInstance().listLeaderboardRankInGlobal(cb, param, paging);
		else if (!PPCore.getInstance().listLeaderboardRankInFriends(cb, param, paging))
			gotoError(new ApiFailException(ErrorCode.API_ERR_AUTH_MEMBER));
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	/**
	 * PPImpl opens a board from the game with FLAG_ACTIVITY_NEW_TASK; from the list it is a
	 * sub-screen.
	 */
	@Override
	boolean isTopOfWhiteLabeling() {
		return (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
	}
}

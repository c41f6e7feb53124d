/*
 * Lists the leaderboards so the user can pick one to view. reloadData shows the splash and fetches
 * the menus. On success only leaf menus go into a fresh adapter, and then the splash stops; a
 * failure goes to gotoError. Tapping a row starts PPLeaderBoard with the app id this screen
 * received, the tapped board's srl and the white-label flag.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;

import java.util.List;

/**
 * The app's leaderboards (the leaf nodes of its menu); a tap opens that board's rankings.
 */
public class PPLeaderBoardList extends PPWhiteLabelSupportingActivity {

	ListView boardLv;

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_leader_board_main");
	}

	@Override
	void init() {
		((PPTitle) findViewById(ResourceUtil.get_id("pp_title"))).setText(getString(ResourceUtil.get_string("pp_leaderboard")));
		boardLv = (ListView) findViewById(ResourceUtil.get_id("boardlist"));
		boardLv.setEmptyView(findViewById(ResourceUtil.get_id("pp_empty_msg")));
		boardLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(PPLeaderBoardList.this, PPLeaderBoard.class);
				// The APP_ID extra is forwarded as received (0 when absent), although the list
				// itself is fetched with null as the second argument.
				i.putExtra("APP_ID", getIntent().getLongExtra("APP_ID", 0));
				// The adapter holds only the leaf menus, so the position maps straight to a leaf
				// and its board srl.
				i.putExtra("BOARD_SRL", ((LeaderboardMenu) parent.getAdapter().getItem(position)).getBoardSrl());
				i.putExtra("WHITELABEL", isWhiteLabel);
				startActivity(i);
			}
		});
		reloadData();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().getLeaderboards(new ApiCallbackAdapter<List<LeaderboardMenu>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(List<LeaderboardMenu> result) {
				PPCommonBaseAdapter<LeaderboardMenu> adapter = new PPCommonBaseAdapter<LeaderboardMenu>(getApplicationContext(), ResourceUtil.get_layout("pp_row_common")) {
					@Override
					protected void setItemContent(int position, View v, LeaderboardMenu m) {
						// Rows reuse the common row layout, so its image and last-played views are
						// hidden and only the menu name is shown.
						v.findViewById(ResourceUtil.get_id("pp_image")).setVisibility(View.GONE);
						v.findViewById(ResourceUtil.get_id("pp_lastplayed")).setVisibility(View.GONE);
						((TextView) v.findViewById(ResourceUtil.get_id("pp_name"))).setText(m.getMenuName());
					}
				};
				for (LeaderboardMenu m : result)
					if (m.isLeaf())
						adapter.add(m);
				boardLv.setAdapter(adapter);
				stopLoadingSplash();
			}
		}, null);
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return true;
	}
}

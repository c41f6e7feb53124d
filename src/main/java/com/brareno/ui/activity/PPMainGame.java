/*
 * Fills the game tab's header with the app label, the default leaderboard name and the achievement
 * count. reloadData chains two requests: the leaderboards first, then loadAchievements, called
 * from the first request's success. The splash shown at the start stops only when the second
 * request succeeds, and either failure goes to gotoError. Both buttons open their screen with the
 * config's app id.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.YN;
import com.brareno.ui.internal.ResourceUtil;

import java.util.List;

/**
 * Game tab of the dashboard: this game's default leaderboard and its achievement count, with
 * buttons opening the leaderboard list and the achievement screen.
 */
public class PPMainGame extends PPMainTab implements View.OnClickListener {

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_main_screen");
	}

	@Override
	void init() {
		((TextView) findViewById(ResourceUtil.get_id("pp_main_game_title"))).setText(getApplicationInfo().loadLabel(getPackageManager()));
		findViewById(ResourceUtil.get_id("pp_icon_lb_summary")).setOnClickListener(this);
		findViewById(ResourceUtil.get_id("pp_icon_achv_summary")).setOnClickListener(this);
		reloadData();
	}

	public void onClick(View v) {
		// Any click not on the leaderboard icon opens the achievement screen; only the two icons
		// have this listener.
		Intent i = new Intent(this, v.getId() == ResourceUtil.get_id("pp_icon_lb_summary") ? PPLeaderBoardList.class : PPAchievementMain.class);
		i.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
		startActivity(i);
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
				// The first board, unless a board is marked as the default.
				String name = null;
				// A later leaf replaces the name only when it is marked default. So leaves A, B
				// (default) and C give B, and with several defaults the last one wins; non-leaf
				// menus are ignored.
				for (LeaderboardMenu m : result)
					if (m.isLeaf() && (name == null || m.isDefault()))
						name = m.getMenuName();
				((TextView) findViewById(ResourceUtil.get_id("pp_main_game_default_leaderboard_title")))
						.setText(name != null ? name : getString(ResourceUtil.get_string("pp_empty_leaderboard")));
				// Called only after the leaderboards succeed, so the achievement request never
				// runs if the first one fails.
				loadAchievements();
			}
		}, null);
	}

	private void loadAchievements() {
		PPCore.getInstance().getAchievements(new ApiCallbackAdapter<List<Achievement>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(List<Achievement> result) {
				int done = 0;
				for (Achievement a : result)
					if (a.getDoneYn() == YN.Y)
						done++;
				((TextView) findViewById(ResourceUtil.get_id("pp_icon_achv_summary_value")))
						.setText(getString(ResourceUtil.get_string("pp_achv_count"), done, result.size()));
				stopLoadingSplash();
			}
		}, PPCore.getInstance().getConfig().appId);
	}
}

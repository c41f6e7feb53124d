/*
 * Lists the achievements of the app whose id comes in the APP_ID extra (0 when absent), each with
 * its state and points, and sums them for the header. init sets the title and wires the list to
 * its empty view, then calls reloadData. reloadData shows the loading splash and fetches the
 * achievements. On success it builds a fresh adapter, fills the two summary lines and stops the
 * splash; a failure goes to gotoError instead.
 */
package com.brareno.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.YN;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;

import java.util.List;

/**
 * The app's achievements with the member's state of each (done, locked or open) and the totals of
 * achievements and points gained.
 */
public class PPAchievementMain extends PPWhiteLabelSupportingActivity {

	ListView achvLv;

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_achievement_main");
	}

	@Override
	void init() {
		((PPTitle) findViewById(ResourceUtil.get_id("pp_title"))).setText(getString(ResourceUtil.get_string("pp_achievement")));
		achvLv = (ListView) findViewById(ResourceUtil.get_id("pp_achvs"));
		achvLv.setEmptyView(findViewById(ResourceUtil.get_id("pp_achv_none")));
		reloadData();
	}

	@Override
	protected void reloadData() {
		// Shown before the request so the splash covers the whole fetch; only onSuccess stops it.
		showLoadingSplash();
		PPCore.getInstance().getAchievements(new ApiCallbackAdapter<List<Achievement>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(List<Achievement> result) {
				// Each row's icon prefers done over locked, so an achievement with both flags Y
				// still shows the check.
				PPCommonBaseAdapter<Achievement> adapter = new PPCommonBaseAdapter<Achievement>(getApplicationContext(), ResourceUtil.get_layout("pp_row_achievement")) {
					@Override
					protected void setItemContent(int position, View v, Achievement a) {
						((TextView) v.findViewById(ResourceUtil.get_id("pp_name"))).setText(a.getTitle());
						((TextView) v.findViewById(ResourceUtil.get_id("pp_description"))).setText(a.getDesc());
						((TextView) v.findViewById(ResourceUtil.get_id("pp_point"))).setText(getString(ResourceUtil.get_string("pp_achv_point_with_format"), a.getPoint()));
						((ImageView) v.findViewById(ResourceUtil.get_id("pp_achv_check"))).setImageResource(ResourceUtil.get_drawable(
								a.getDoneYn() == YN.Y ? "pp_ic_ok_check" : a.getLockYn() == YN.Y ? "pp_locked_achivement_icon" : "pp_ic_no_check"));
					}
				};
				// Example: achievements worth 10, 20 and 30 points with the first two done give
				// done 2, total 60 and points 30, shown as 2 of 3 and 30 of 60.
				long done = 0, points = 0, total = 0;
				for (Achievement a : result) {
					adapter.add(a);
					total += a.getPoint();
					if (a.getDoneYn() == YN.Y) {
						done++;
						points += a.getPoint();
					}
				}
				// A new adapter is set on every reload, so the old rows are replaced rather than
				// appended to.
				achvLv.setAdapter(adapter);
				((TextView) findViewById(ResourceUtil.get_id("pp_achv_info_achieved_count"))).setText(getString(ResourceUtil.get_string("pp_achv_count"), done, result.size()));
				((TextView) findViewById(ResourceUtil.get_id("pp_achv_info_achieved_points"))).setText(getString(ResourceUtil.get_string("pp_achv_gained_total_point"), points, total));
				stopLoadingSplash();
			}
		}, getIntent().getLongExtra("APP_ID", 0));
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.ACHIEVEMENT;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return true;
	}
}

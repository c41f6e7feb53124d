/*
 * Lets the user pick a district and returns it as the "county" extra with RESULT_OK. init builds
 * two one-row lists, current position with srl -100 and global with srl 0. reloadData then fills
 * districtLv from PPCore.listDistrict behind a loading splash. Tapping a fixed row, or a district
 * with srl 9999, returns it directly; any other district opens PPSelectCounty for a result, and
 * the county it returns is passed back unchanged. DistrictAdapter backs all three lists and marks
 * the row whose county serial matches the previous selection passed in as county_srl.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPTitle;
import com.brareno.ui.widget.RoundedRectListView;

import java.util.List;

public class PPSelectDistrict extends PPWhiteLabelSupportingActivity {

	/**
	 * Main district list, filled only by reloadData.
	 */
	RoundedRectListView districtLv;

	/**
	 * County serial of the previous selection. It drives the check mark in every adapter and is
	 * forwarded to PPSelectCounty.
	 */
	int prevCountySrl;

	DistrictAdapter adapter;

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_select_district");
	}

	@Override
	void init() {
		districtLv = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_select_dist_list"));

		((PPTitle) findViewById(ResourceUtil.get_id("pp_title"))).setText(getString(ResourceUtil.get_string("pp_tab_game_area")));

		RoundedRectListView listCurr = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_select_dist_curr"));
		RoundedRectListView listGlobal = (RoundedRectListView) findViewById(ResourceUtil.get_id("pp_select_dist_global"));

		// The launching intent must carry extras with county_srl; an absent int reads as 0.
		prevCountySrl = getIntent().getExtras().getInt("county_srl");

		// create current position, global item and set listener for them
		District currPosition = new District();
		// The label is formatted from the current area name, and -100 marks this row in the
		// returned District.
		currPosition.setDistrictName(getString(ResourceUtil.get_string("pp_district_current_position_f"), Utility.getAreaNameTxt(getResources())));
		currPosition.setDistrictSrl(-100);
		District global = new District();
		global.setDistrictSrl(0);
		global.setDistrictName(getString(ResourceUtil.get_string("pp_district_global")));

		setListView(listCurr, Util.newList(currPosition));
		setListView(listGlobal, Util.newList(global));

		// The two fixed lists share this listener, which returns the tapped row as the result.
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				finishSelect((District) parent.getAdapter().getItem(position));
			}
		};

		listCurr.setOnItemClickListener(listener);
		listGlobal.setOnItemClickListener(listener);

		districtLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				District item = (District) parent.getAdapter().getItem(position);
				// Serial 9999 skips the county step; any other serial opens the county list.
				if (item.getDistrictSrl() == 9999)
					finishSelect(item); // select directly if special district item
				else
					openSelectCountyActivity(item); // open county list otherwise
			}
		});

		reloadData();
	}

	private void setListView(ListView lv, List<District> items) {
		// Each call builds a fresh adapter, so a reload replaces the district rows instead of
		// appending to them.
		DistrictAdapter adapter = new DistrictAdapter(getApplicationContext(), prevCountySrl, false);
		lv.setAdapter(adapter);
		adapter.setListViewHeightAutoChange(lv);
		for (District item : items)
			adapter.add(item);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void reloadData() {
		// The splash is stopped only on success; errors go to gotoError.
		showLoadingSplash();
		PPCore.getInstance().listDistrict(new ApiCallbackAdapter<List<District>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			public void onSuccess(List<District> result) {
				setListView(districtLv, result);
				stopLoadingSplash();
			}
		});
	}

	private void openSelectCountyActivity(District item) {
		Intent intent = new Intent(this, PPSelectCounty.class);
		intent.putExtra("county", item);
		intent.putExtra("county_srl", prevCountySrl);
		intent.putExtra("WHITELABEL", isWhiteLabel);
		// The request code is matched again in onActivityResult.
		startActivityForResult(intent, 1123304);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with this request code finishes; backing out of the county screen leaves
		// this list open.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1123304) {
				District dist = data.getExtras().getParcelable("county");
				finishSelect(dist);
			}
		}
	}

	private void finishSelect(District dist) {
		Intent i = new Intent();
		i.putExtra("county", dist);
		// Result carries the chosen District under "county", the same key PPSelectCounty uses.
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}

	static class DistrictAdapter extends PPCommonBaseAdapter<District> {

		private int prevCountySrl;
		private boolean isForCounty = false;

		/**
		 * forCounty switches the row text to the county name and always hides the arrow.
		 */
		public DistrictAdapter(Context context, int prev, boolean forCounty) {
			super(context, ResourceUtil.get_layout("pp_row_district"));
			prevCountySrl = prev;
			isForCounty = forCounty;

		}

		@Override
		protected void setItemContent(int position, View v, District t) {
			// The holder is cached on the row view so the lookups happen once per view.
			Tag tag = (Tag) v.getTag();
			if (tag == null) {
				tag = new Tag(v);
				v.setTag(tag);
			}
			tag.nameTv.setText(isForCounty ? t.getCountyName() : t.getDistrictName());

			// The arrow is hidden for special districts and county rows, but the check below
			// re-shows it as a check mark on the previous selection.
			if (t.isSpecialDistrict() || isForCounty) {
				tag.arrowImg.setVisibility(View.GONE);
			}
			if (t.getCountySrl() == prevCountySrl) {
				tag.arrowImg.setVisibility(View.VISIBLE);
				tag.arrowImg.setImageDrawable(getContext().getResources().getDrawable(ResourceUtil.get_drawable("pp_ic_ok_check")));
			}
		}

		class Tag {
			final TextView nameTv;
			final ImageView arrowImg;

			Tag(View view) {
				arrowImg = (ImageView) view.findViewById(ResourceUtil.get_id("pp_district_expand"));
				nameTv = (TextView) view.findViewById(ResourceUtil.get_id("pp_district_name"));
			}
		}

	}

}

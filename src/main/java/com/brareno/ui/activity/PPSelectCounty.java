/*
 * Lists the counties of one district and returns the one tapped. init reads the parent District
 * from the "county" extra, titles the screen with its name and wires the row taps. reloadData then
 * loads the list through PPCore.listCounty by that district's serial. The rows use
 * PPSelectDistrict.DistrictAdapter, given the "county_srl" extra and true. The tapped county is
 * returned and the screen closes.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.District;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.PPTitle;

import java.util.List;

/**
 * The counties of the district passed as "county"; the chosen county goes back to PPSelectDistrict
 * under "county", with its district's name.
 */
public class PPSelectCounty extends PPWhiteLabelSupportingActivity {

	District district;

	ListView countyLv;

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_select_county");
	}

	@Override
	void init() {
		// The same "county" key carries the parent district in and the chosen county out.
		district = getIntent().getExtras().getParcelable("county");
		((PPTitle) findViewById(ResourceUtil.get_id("pp_title"))).setText(district.getDistrictName());
		countyLv = (ListView) findViewById(ResourceUtil.get_id("countylist"));
		countyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				District county = (District) parent.getAdapter().getItem(position);
				// The returned object carries the parent district's name in its district-name
				// field, so the caller gets both from one District.
				county.setDistrictName(district.getDistrictName());
				Intent i = new Intent();
				i.putExtra("county", county);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		reloadData();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		PPCore.getInstance().listCounty(new ApiCallbackAdapter<List<District>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(List<District> result) {
				PPSelectDistrict.DistrictAdapter adapter = new PPSelectDistrict.DistrictAdapter(getApplicationContext(), getIntent().getExtras().getInt("county_srl"), true);
				for (District d : result)
					adapter.add(d);
				countyLv.setAdapter(adapter);
				stopLoadingSplash();
			}
		}, district.getDistrictSrl());
	}

	@Override
	PPDelegate.UIType getWhiteLabelType() {
		return PPDelegate.UIType.LEADERBOARD;
	}

	/**
	 * false means finish never sends onBrareNoDisappear from this screen.
	 */
	@Override
	boolean isTopOfWhiteLabeling() {
		return false;
	}
}

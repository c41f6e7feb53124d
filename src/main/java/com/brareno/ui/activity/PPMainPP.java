/*
 * Lists the platform's notices and folds or unfolds each notice's text on tap. init wires the
 * click listener and then calls reloadData, which shows the loading view and asks PPCore for one
 * page of notices. On success it builds a fresh adapter whose rows read the shared unfolded set;
 * on failure the base class's error view takes over. A tap toggles the notice id in that set and
 * calls notifyDataSetChanged, so the visible rows are rebound and show or hide their text.
 */
package com.brareno.ui.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * PP tab of the dashboard: the platform's notices. Tapping a notice unfolds or folds its text.
 */
public class PPMainPP extends PPMainTab {

	ListView noticeLv;

	/**
	 * Ids of the notices whose text is shown. The set is keyed by notice id rather than row
	 * position and is never cleared, so a reload that rebuilds the adapter keeps each notice open
	 * or closed.
	 */
	final Set<Long> unfolded = new HashSet<Long>();

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_main_pp");
	}

	@Override
	void init() {
		noticeLv = (ListView) findViewById(ResourceUtil.get_id("pp_noticecontainer"));
		noticeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				long noticeId = ((Notice) parent.getAdapter().getItem(position)).getNoticeId();
				// remove returns false when the id was absent, so one call folds an open notice
				// and otherwise falls through to add: tapping notice 7 twice adds it, then removes
				// it.
				if (!unfolded.remove(noticeId))
					unfolded.add(noticeId);
				((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			}
		});
		reloadData();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		// The adapter is built anew on every successful load, and a single page is requested
		// through PagingParam; nothing here asks for later pages.
		PPCore.getInstance().listNotices(new ApiCallbackAdapter<PagingList<Notice>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<Notice> result) {
				PPCommonBaseAdapter<Notice> adapter = new PPCommonBaseAdapter<Notice>(getApplicationContext(), ResourceUtil.get_layout("pp_row_notice")) {
					@Override
					protected void setItemContent(int position, View v, Notice n) {
						((TextView) v.findViewById(ResourceUtil.get_id("pp_row_notice_title"))).setText(n.getTitle());
						((TextView) v.findViewById(ResourceUtil.get_id("pp_row_notice_registered"))).setText(Utility.getDateStr(n.getCrtDt()));
						TextView desc = (TextView) v.findViewById(ResourceUtil.get_id("pp_row_notice_description"));
						desc.setText(n.getContent());
						// The visibility is set both ways on every bind, and GONE rather than
						// INVISIBLE lets a folded row shrink to its title and date.
						desc.setVisibility(unfolded.contains(n.getNoticeId()) ? View.VISIBLE : View.GONE);
					}
				};
				for (Notice n : result.getList())
					adapter.add(n);
				noticeLv.setAdapter(adapter);
				stopLoadingSplash();
			}
		}, new PagingParam(0, 50));
	}
}

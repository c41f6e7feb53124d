/*
 * Fills the friend tab's list from a single request for the member's game friends. reloadData
 * shows the splash and sends getGameFriendList. A success builds a fresh adapter of nicknames,
 * each with the friend's last-played text, and stops the splash. An error, or a request that was
 * never sent, goes to gotoError.
 */
package com.brareno.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Friend;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.PPCommonBaseAdapter;

/**
 * Friend tab of the dashboard: the member's friends in this game with their last play. The tab's
 * badge (BrareNoMain) shows the count of new messages from them.
 */
public class PPMainFriend extends PPMainTab {

	ListView friendLv;

	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_main_friend");
	}

	@Override
	void init() {
		friendLv = (ListView) findViewById(ResourceUtil.get_id("pp_friendlist"));
		friendLv.setEmptyView(findViewById(ResourceUtil.get_id("pp_empty_msg")));
		reloadData();
	}

	@Override
	protected void reloadData() {
		showLoadingSplash();
		boolean sent = PPCore.getInstance().getGameFriendList(new ApiCallbackAdapter<PagingList<Friend>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}

			@Override
			public void onSuccess(PagingList<Friend> result) {
				PPCommonBaseAdapter<Friend> adapter = new PPCommonBaseAdapter<Friend>(getApplicationContext(), ResourceUtil.get_layout("pp_row_common")) {
					@Override
					protected void setItemContent(int position, View v, Friend f) {
						// The common row's image is hidden, and its last-played view is reused for
						// the login time text.
						v.findViewById(ResourceUtil.get_id("pp_image")).setVisibility(View.GONE);
						((TextView) v.findViewById(ResourceUtil.get_id("pp_name"))).setText(f.getNickname());
						((TextView) v.findViewById(ResourceUtil.get_id("pp_lastplayed"))).setText(Utility.getLastPlayedTxt(f.getRecentLoginDt()));
					}
				};
				// Only the list inside the PagingList is shown; nothing else in the result is used
				// here.
				for (Friend f : result.getList())
					adapter.add(f);
				friendLv.setAdapter(adapter);
				stopLoadingSplash();
			}
		}, -1, new PagingParam(0, 100));
		// false: not logged in, the request was not sent
		if (!sent)
			gotoError(new ApiFailException(ErrorCode.API_ERR_AUTH_MEMBER));
	}
}

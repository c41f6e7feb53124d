/*
 * Hosts the dashboard's four tabs and keeps a message-count badge on the Friend tab up to date.
 * onCreate fixes the screen orientation, fills the top bar and builds the tabs, using
 * Util.isOlympicEdition to choose the fourth tab's icon and activity. It then selects the tab
 * named by DASHBOARD_TAPID and registers BadgeReceiver. Each tab change and each receiver
 * registration sends a composite MSG_COUNT request, and its result goes into cntFriendBadge and
 * the Friend tab's PPTabWidget. The receiver is registered on create and restart and removed on
 * stop and finish, so badge broadcasts are handled only while the activity is started.
 */
package com.brareno.ui.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.widget.PPTabWidget;

import java.util.Map;

public class BrareNoMain extends TabActivity {

	/**
	 * Last message count received. It is passed to setCount when the Friend tab is built, which
	 * happens before any badge request has returned.
	 */
	private int cntFriendBadge = 0;

	/**
	 * Holds the Friend tab's indicator once addTabSpec has replaced it while building that tab;
	 * setBadgeCount writes the count here.
	 */
	private PPTabWidget mTabWidget;

	/**
	 * Constant names double as tab tags: addTabSpec tags each tab with toString(), and the change
	 * listener maps a tag back with valueOf.
	 */
	public enum TabId {
		Game, Me, Friend, PP
	}

	/**
	 * Tab to show on creation. The change listener keeps it in step with the visible tab so
	 * onSaveInstanceState stores the right one.
	 */
	TabId currTabId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Orientation is forced before the layout is inflated; onConfigurationChanged keeps the
		// same orientation on later configuration changes.
		UIHelper.doRotateScreen(this, UIHelper.getScreenOrientation(this));
		setContentView(ResourceUtil.get_layout("pmangplusmain"));
		UIHelper.registerPPMain(this);

		setUserData();
		initWidget(savedInstanceState);
		// loadData only registers the badge receiver, which also requests the first count
		// immediately.
		loadData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs again on every resume so the user name in the top bar is refreshed on return from
		// other screens.
		setUserData();
		setVersion();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onStop unregisters the receiver, so a restart must register it again; regReceiver also
		// fetches a fresh count.
		regReceiver();
	}

	@Override
	protected void onStop() {
		unregReceiver();
		super.onStop();
	}

	private void setUserData() {
		TextView topTitle = (TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"));
		if (topTitle != null) {
			try {
				// If the name lookup throws, the title keeps the text it already had.
				topTitle.setText(UIHelper.getUserName(getApplicationContext()));
			} catch (Exception e) {
				// ignore when the user name is unavailable
			}
		}

		((ImageButton) findViewById(ResourceUtil.get_id("pp_topstatus_close"))).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.exitToGame(BrareNoMain.this);
			}
		});
	}

	private TextView versionText;

	/** "<pp_label_version> <version>" under the tabs while UIHelper.showSDKVersion is true. */
	private void setVersion() {
		// The view is created once and added to the parent of the tab strip; later resumes only
		// update its text and visibility, so views don't pile up.
		if (versionText == null) {
			versionText = new TextView(this);
			((ViewGroup) findViewById(android.R.id.tabs).getParent()).addView(versionText);
		}
		versionText.setText(getString(ResourceUtil.get_string("pp_label_version")) + " " + UIHelper.getSDKVersion());
		versionText.setVisibility(UIHelper.showSDKVersion ? View.VISIBLE : View.GONE);
	}

	private void initWidget(Bundle savedInstanceState) {

		final Context context = getApplicationContext();
		final TabHost tabHost = getTabHost();
		// The Friend tab builds its own PPTabWidget in addTabSpec and overwrites this field, so
		// this instance never receives counts.
		mTabWidget = new PPTabWidget(context);

		/**
		 * 
		 * Game -> Me -> Friend -> PP
		 * 
		 */
		addTabSpec(context, tabHost, TabId.Game, ResourceUtil.get_drawable("pp_tab_btn_game"), PPMainGame.class);
		addTabSpec(context, tabHost, TabId.Me, ResourceUtil.get_drawable("pp_tab_btn_me"), PPMainMe.class);
		addTabSpec(context, tabHost, TabId.Friend, ResourceUtil.get_drawable("pp_tab_btn_friend"), PPMainFriend.class);
		// When the check passes, the fourth tab uses the etc icon and PPMainEtc and the status bar
		// is restyled; otherwise it uses the pp icon and PPMainPP. Both variants keep the tag PP.
		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			addTabSpec(context, tabHost, TabId.PP, ResourceUtil.get_drawable("pp_tab_btn_etc"), PPMainEtc.class);
			RelativeLayout bar = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_statusbar"));
			UIHelper.setStatusBarForOlympic(bar);
		} else
			addTabSpec(context, tabHost, TabId.PP, ResourceUtil.get_drawable("pp_tab_btn_pp"), PPMainPP.class);

		// The launch extra gives the starting tab.
		if (getIntent() != null && getIntent().getExtras() != null)
			currTabId = (TabId) getIntent().getExtras().getSerializable("DASHBOARD_TAPID");

		// Saved state comes second so that a recreated activity reopens the tab that was visible,
		// not the one it was first launched with.
		if (savedInstanceState != null)
			currTabId = (TabId) savedInstanceState.getSerializable("DASHBOARD_TAPID");
		// Tabs are looked up by the enum name used as their tag.
		tabHost.setCurrentTabByTag(currTabId.toString());
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				try {
					// A tag that matches no constant falls back to Game.
					currTabId = TabId.valueOf(tabId);
				} catch (Exception e) {
					currTabId = TabId.Game;
				}

				// Each tab switch broadcasts the badge-update action; BadgeReceiver turns it into
				// a new count request.
				Intent i = new Intent("com.brareno.bc.badge.update");
				getApplicationContext().sendBroadcast(i);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("DASHBOARD_TAPID", currTabId);
	}

	@Override
	public void finish() {
		// Also unregisters here; unregReceiver does nothing once mReceiver is null, so the later
		// onStop call is harmless.
		unregReceiver();
		UIHelper.unregisterPPMain(this);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child activity that returns result code 1123899 makes the whole dashboard exit to the
		// game; any other result gets the default handling.
		if (resultCode == 1123899) {
			UIHelper.exitToGame(this);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	private void addTabSpec(Context context, TabHost tabHost, TabId tabid, int resId, Class<?> activityClass) {
		View v;

		// Only the Friend tab gets a badge widget, seeded with the current count; the other tabs
		// get a plain image stretched to fit.
		if (tabid == TabId.Friend) {
			mTabWidget = new PPTabWidget(context);
			mTabWidget.setImage(getResources().getDrawable(resId));
			mTabWidget.setCount(cntFriendBadge);
			v = mTabWidget;
		} else {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageDrawable(getResources().getDrawable(resId));
			v = imageView;
		}

		Intent intent = new Intent(context, activityClass);
		// Tag is the enum name and the content launches the given activity class.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabid.toString()).setIndicator(v).setContent(intent);
		tabHost.addTab(tabSpec);

	}

	private void loadData() {
		regReceiver();
	}

	/* Badge notification started here */
	class BadgeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared case-insensitively.
			if (intent.getAction().equalsIgnoreCase("com.brareno.bc.badge.update")) {
				getBadgeData();
			}
		}
	}

	// broadcast for tab badge update
	BadgeReceiver mReceiver;
	IntentFilter mFilter;

	private void getBadgeData() {

		CompositeUrlRequest req = new CompositeUrlRequest(HttpMethod.GET);
		// One item keyed cnt_message asks for the message count with friend_id "@all"; onSuccess
		// reads the result back under the same key.
		req.addReqItem(new CompositeReqItem("cnt_message", RequestFactory.MSG_COUNT, Util.newMap("friend_id", "@all")));

		PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
			@Override
			public void onSuccess(Map<String, CompositeRespItem> result) {
				Integer msgCount = (Integer) result.get("cnt_message").getResultObject();
				setBadgeCount(msgCount);
			}

			// Errors are ignored, so the badge keeps its last count.
			@Override
			public void onError(Throwable t) {
			}
		}, req, null);
	}

	protected void setBadgeCount(int count) {
		// Stored first so that a Friend tab built later starts from this value, then shown.
		cntFriendBadge = count;
		mTabWidget.setCount(cntFriendBadge);
	}

	private void regReceiver() {
		// An existing receiver is dropped first, so at most one BadgeReceiver is registered at a
		// time.
		if (mReceiver != null) {
			unregReceiver();
		}

		mReceiver = new BadgeReceiver();
		mFilter = new IntentFilter();
		mFilter.addAction("com.brareno.bc.badge.update");
		registerReceiver(mReceiver, mFilter);

		// Each registration fetches the count at once instead of waiting for a broadcast.
		getBadgeData();
	}

	private void unregReceiver() {
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
			} catch (Exception e) {
				// A failed unregister is logged, and the field is cleared anyway so the next
				// regReceiver starts fresh.
				Log.w("pplus", "receiver unregister failed", e);
			}
			mReceiver = null;
		}
	}

	/* Badge notification ended */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		int desiredOrientation = UIHelper.getScreenOrientation(this);
		// Overwrites the reported orientation with the one UIHelper requires before passing the
		// configuration on.
		if (newConfig.orientation != desiredOrientation) {
			newConfig.orientation = desiredOrientation;
		}

		super.onConfigurationChanged(newConfig);
	}
}

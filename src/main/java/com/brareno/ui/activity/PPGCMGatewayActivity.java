/*
 * Shows a push message delivered as intent extras and acts on it. onCreate reads the type, title,
 * content and optional URL into fields that the dialog and doAction share. A notification tap runs
 * doAction at once, while a gcm_gcm start shows a confirm dialog that also wakes the screen and
 * lifts the keyguard. Any other start finishes immediately. Every exit goes through callFinish,
 * and onDestroy undoes the wake and keyguard locks.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPGCMGatewayActivity extends Activity {
	/**
	 * Taken only on the dialog path. It is released in callFinish and, if still held, again in
	 * onDestroy.
	 */
	private PowerManager.WakeLock	mWakeLock	= null;
	/**
	 * Created in wakeUpDevice and re-enabled in onDestroy, so the lock screen returns however the
	 * activity ends.
	 */
	private KeyguardManager.KeyguardLock	mKeyguardLock	= null;

	public enum MSGTYPE {
		AD, GAME, GIFT
	}

	private MSGTYPE	msgType;
	private String	strTitle	= null;
	private String	strContent	= null;
	private String	strUrl		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The dialog's layout, id and string lookups go through ResourceUtil, so it is set up here
		// once, while it has no resource yet.
		if (ResourceUtil.getResource() == null) {
			ResourceUtil.init(getApplicationContext());
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();

		// Parsing the message envelope
		Bundle extra = intent.getExtras();
		if (extra == null) {
			Utility.Log.e("pplus", "message is malformed.");
			this.callFinish();
		} else {
			// The extra holds the MSGTYPE value itself, cast here. It picks the doAction branch
			// and the confirm button's label.
			msgType = (MSGTYPE) extra.get("gcm_type");
			strTitle = intent.getExtras().getString("gcm_title");
			strContent = intent.getExtras().getString("gcm_content");

			// strUrl stays null when the extra is missing or empty, so the later isEmpty checks
			// cover both cases.
			if (!TextUtils.isEmpty(intent.getExtras().getString("gcm_url"))) {
				strUrl = intent.getExtras().getString("gcm_url");
			}

			if (PPCore.isLoggable(LogLevel.DEBUG)) {
				Log.d("pplus", "msgType: " + msgType.name());
				Log.d("pplus", "strTitle: " + strTitle);
				Log.d("pplus", "strContent: " + strContent);
				if (!TextUtils.isEmpty(strUrl))
					Log.d("pplus", "strUrl: " + strUrl);
			}

			// Start Type
			if (intent.getBooleanExtra("gcm_noti", false)) {
				// gcm_noti means the user already tapped the notification, so the action runs with
				// no dialog.
				doAction();
				this.callFinish();
			} else if (intent.getBooleanExtra("gcm_gcm", false)) {
				// Only this path takes the wake and keyguard locks, through wakeUpDevice at the
				// end of setDialogContentView.
				setDialogContentView(this);
			} else {
				this.callFinish();
			}
		}
	}

	private void setDialogContentView(final Context context) {
		this.setContentView(ResourceUtil.get_layout("pp_gcm_dialog"));
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		TextView title = (TextView) findViewById(ResourceUtil.get_id("pp_gcm_dialog_title"));
		title.setText(strTitle);

		TextView content = (TextView) findViewById(ResourceUtil.get_id("pp_gcm_dialog_content"));
		content.setText(strContent);

		ImageView icon = (ImageView) findViewById(ResourceUtil.get_id("pp_gcm_dialog_icon"));
		// getIdentifier returns 0 when the host app has no drawable named gcm_game_icon. That is
		// logged, and the 0 is still passed to setImageResource.
		final int gameIcon = context.getResources().getIdentifier("gcm_game_icon", "drawable", context.getPackageName());
		if (gameIcon == 0) {
			Log.v("pplus", "GCM: can't find \"gcm_game_icon\" ");
		}
		icon.setImageResource(gameIcon);

		// For packages whose name contains "london2012", the pp_gcm_dialog_bi image is hidden.
		if (context.getPackageName().contains("london2012")) {
			ImageView bi = (ImageView) findViewById(ResourceUtil.get_id("pp_gcm_dialog_bi"));
			bi.setVisibility(View.GONE);
		}

		Button cancel = (Button) findViewById(ResourceUtil.get_id("pp_gcm_dialog_cancel"));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PPGCMGatewayActivity.this.onBackPressed();
			}
		});

		Button confirm = (Button) findViewById(ResourceUtil.get_id("pp_gcm_dialog_confirm"));
		// GIFT messages relabel the confirm button with pp_check_gift. AD and GAME keep the
		// layout's label.
		if (MSGTYPE.GIFT == msgType) {
			confirm.setText(ResourceUtil.get_string("pp_check_gift"));
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1. Notification 제거
				UIHelper.cancelNotification(PPGCMGatewayActivity.this, getIntent().getExtras().getString("gcm_noti_id"));

				// 2. 액션 시작
				doAction();
				PPGCMGatewayActivity.this.callFinish();
			}
		});

		wakeUpDevice(context);
	}

	private void doAction() {
		if (msgType == MSGTYPE.AD) {
			if (!TextUtils.isEmpty(strUrl))
				openUrl(this, strUrl);
			else
				Log.v("pplus", "GCM: URL is null ");
		} else if (msgType == MSGTYPE.GAME) {
			final PackageManager packageManager = getApplication().getPackageManager();

			// For GAME, strUrl holds a package name. That package is launched only if it is
			// installed; otherwise the host app's own launch intent is used.
			if (!TextUtils.isEmpty(strUrl) && UIHelper.isPackageExists(this, strUrl)) {
				startActivity(packageManager.getLaunchIntentForPackage(strUrl));
			} else {
				startActivity(packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName()));
			}
		} else if (msgType == MSGTYPE.GIFT) {
			final PackageManager packageManager = getApplication().getPackageManager();
			// GIFT ignores strUrl and always opens the host app.
			startActivity(packageManager.getLaunchIntentForPackage(getApplicationContext().getPackageName()));
		}
	}

	// 폰 깨우기
	private void wakeUpDevice(final Context context) {
		if (PPCore.isLoggable(LogLevel.DEBUG))
			Log.v("pplus", "GCM: Wake Up Device");

		// Without WAKE_LOCK, this returns before either lock is made. Both fields then stay null,
		// so callFinish and onDestroy skip them.
		if (!UIHelper.checkManifestPermission(context, android.Manifest.permission.WAKE_LOCK)) {
			Log.v("pplus", "GCM: check 'WAKE_LOCK' permission on AndroidManifest.xml");
			return;
		}

		// Disable keyguard
		final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = km.newKeyguardLock("PPLUS_GCM");
		mKeyguardLock.disableKeyguard();

		// WakeLock
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP makes acquire turn the screen on, not just keep an already-lit
		// screen on.
		mWakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "PPLUS_GCM");
		mWakeLock.acquire();
	}

	private void callFinish() {
		if (mWakeLock != null) {
			mWakeLock.release();
		}
		// The lock is released before finish. onDestroy then releases it again only if isHeld
		// still reports true.
		PPGCMGatewayActivity.this.finish();
	}

	@Override
	protected void onDestroy() {
		// However the dialog ends, the screen may sleep and lock again.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// go to the home screen
		Intent defineIntent = new Intent(Intent.ACTION_MAIN);
		// Cancel and back both send the user to the home screen and end this activity, rather than
		// return to whatever lies beneath it.
		defineIntent.addCategory(Intent.CATEGORY_HOME);
		this.startActivity(defineIntent);

		this.callFinish();
	}

	private void openUrl(Context ctx, String shopUrl) {
		if (shopUrl == null || shopUrl.trim().length() < 1) {
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK opens the viewer in a task of its own, apart from this activity, which
			// finishes right after.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(shopUrl));

			ctx.startActivity(intent);

			finish();

		} catch (ActivityNotFoundException e) {
			// If no app handles the URI, the error is only logged. The caller's callFinish still
			// ends the activity on both the notification and confirm paths.
			Log.e("pplus", "Intent.ActionView can't address ... " + shopUrl, e);
		}
	}
}

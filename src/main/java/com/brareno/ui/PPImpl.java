/*
 * Implements the PP facade as one process-wide instance that game code calls for login,
 * leaderboards, achievements, quests, storage, notices, purchases, push registration and SNS
 * posting. init builds the instance, and its constructor initializes PPCore and ResourceUtil, so
 * init must run before getInstance or any method that reaches PPCore. Most request methods share
 * one shape: when the caller passes no callback, an adapter is built that reports the outcome to
 * the PPDelegate's paired success and failure methods, and then the call is handed to PPCore. UI
 * entry points check login first; when logged out they start an auto-login whose callback replays
 * the requested action by its numeric action code. The outcome of the public autoLogin is kept in
 * autoLoginResult and autologinException, which handleAutoLoginResult reads and then resets.
 */
package com.brareno.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPPlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.ConvertingApiCallback;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.model.ProductModel;
import com.brareno.core.internal.model.SnsPostingParams;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Payment;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.google.android.gcm.GCMRegistrar;
import com.brareno.ui.activity.PPAchievementMain;
import com.brareno.ui.activity.PPLeaderBoard;
import com.brareno.ui.activity.PPLeaderBoardList;
import com.brareno.ui.activity.PPPaymentActivity;
import com.brareno.ui.activity.PPPromotionBanner;
import com.brareno.ui.activity.PPPurchaseActivity;
import com.brareno.ui.activity.PPPurchasePopActivity;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.dialog.SnsPostingController;
import com.brareno.ui.dialog.login.LoginControllerDataStore;
import com.brareno.ui.dialog.login.MembershipProcessController;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ExtendedToastQueueHelper;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.CoverViewManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public final class PPImpl implements PP {

	/**
	 * Receives every result that no explicit callback handles, plus UI appear events. It is never
	 * null, because the constructor substitutes a PPDelegateImpl when none is given and
	 * setDelegate ignores null.
	 */
	private PPDelegate delegate;
	/**
	 * The instance returned by getInstance. Each init call replaces it, so any state held by an
	 * earlier instance is no longer reachable through getInstance.
	 */
	static private PP instance;

	/**
	 * Asset path of the dialog background set by setBgImage. It stays null until that is called,
	 * and this class only stores it and hands it back.
	 */
	private String dialogBgImagePath = null;
	/**
	 * The default tile mode when setBgImage has not been called.
	 */
	private BgTileMode dialogBgTileMode = BgTileMode.Stretch;

	/**
	 * Outcome of the most recent public autoLogin(). It is ONGOING while PPCore works and is then
	 * set by the callback overrides. handleAutoLoginResult reads it and resets it to NOT_TRIED
	 * unless it is still ONGOING. The inherited onFailedToCertifyAdultPmang also writes ERR_FAIL
	 * here, even on the internal auto-login path.
	 */
	AutoLoginResult autoLoginResult = AutoLoginResult.NOT_TRIED;
	/**
	 * Failure cause that goes with ERR_FAIL. It is passed to the handler's onError and cleared on
	 * every handleAutoLoginResult call.
	 */
	Throwable autologinException;

	/**
	 * Index handed to OnGameAuthSetListener on each GOOGLEPLAY setPurchaseProperties call. It is
	 * post-incremented, so the first notification gets 0 and the next gets 1, and
	 * setAuthSetListener resets it to 0.
	 */
	private int gameAuthCallIndex = 0;

	/**
	 * Created in the constructor and used by setPopupBannerVisible. The field is public, so code
	 * outside this class can also reach it.
	 */
	public CoverViewManager coverViewManager;
	/**
	 * Map given to initializePurchase, kept by reference. finishAndFinalizeLocalData reads its
	 * involve_server flag, and while this is null no transaction is finalized there.
	 */
	private Map<String, Object> purchaseInitMap;
	/**
	 * Listener told about each GOOGLEPLAY setPurchaseProperties call. When it is null those calls
	 * do nothing.
	 */
	private OnGameAuthSetListener authSetListener;

	/**
	 * The order of steps matters. The delegate is settled first because PPCore.init receives it,
	 * and PPCore.init must run before the expiry check and the crack check, because both reach
	 * PPCore.getInstance().
	 */
	private PPImpl(PPConfig config, PPDelegate delegate, final Context ctx, final Handler handler) {
		if (delegate != null) {
			this.delegate = delegate;
		} else {
			this.delegate = new PPDelegateImpl();
		}

		// Runs before PPCore.init, so the toast queue types are in place before anything else in
		// the constructor runs.
		setQueueTypeMap();

		PPCore.init(ctx, config, handler, this.delegate);
		ResourceUtil.init(ctx);
		// The line is built from fixed text, the target server name, the configured log level and
		// the SDK version with spaces and dots stripped. For example, a version "1.2 b" becomes
		// "12b".
		Log.d("pplus", "1225" + "A" + config.targetServer.name() + config.optionalConfig.logLevel + UIHelper.getSDKVersion().replace(" ", "").replace(".", "") + "ED");
		coverViewManager = new CoverViewManager();

		//Check App Expire
		long expireTime = PPCore.getInstance().getConfig().optionalConfig.expireTime;
		long timeNow = System.currentTimeMillis();
		Utility.Log.d("pplus", "expireTime : " + expireTime + ", nowTime : " + timeNow + " , nowData: " + DateFormat.format("yyyy:MM:dd:hh:mm:ss", timeNow));
		// Example: expireTime 1000 and now 2000 shows the toast, logs a warning and schedules the
		// process kill. An expireTime equal to the current time does not expire, because the test
		// is strictly less-than.
		if (expireTime != 0 && expireTime < timeNow) {
			String expireMsg = "This application is expired! " + "( until : " + DateFormat.format("yyyy:MM:dd:hh:mm:ss", expireTime) + " )";
			Toast.makeText(PPCore.getInstance().getCtx(), expireMsg, Toast.LENGTH_LONG).show();
			Utility.Log.w("pplus", expireMsg);
			// The kill is posted 3 seconds later on PPCore's handler, which leaves the long toast
			// on screen for that time before the app's own process ends.
			PPCore.getInstance().getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);

				}
			}, 3 * 1000);
		}

		// Runs 300 ms later on the caller's handler. checkCrackTools is read when the runnable
		// runs, not during construction.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (PPCore.getInstance().getConfig().optionalConfig.checkCrackTools) {
					checkCrackApps(ctx, handler);
				}

			}
		}, 300);
	}

	/**
	 * Fetches a list of apps from PPCore and treats each app's launch info as a package name. The
	 * first one that has a launch intent, meaning it is installed, gets a warning toast, and the
	 * process is killed 5 seconds later. Errors go no further than the adapter's super.onError.
	 */
	private void checkCrackApps(final Context ctx, final Handler handler) {
		PPCore.getInstance().listCrackApps(new ApiCallbackAdapter<List<App>>() {
			
			@Override
			public void onError(Throwable e) {
				super.onError(e);
			}

			@Override
			public void onSuccess(List<App> crackApps) {
				super.onSuccess(crackApps);
				Log.d("pplus", "App : " + crackApps);
				PackageManager pkgMgr = ctx.getPackageManager();
				// An empty list schedules nothing and lets the app keep running.
				for (App crackApp : crackApps) {
					Intent intent = pkgMgr.getLaunchIntentForPackage(crackApp.getMobileLaunchInfo());
					if (intent != null) {
						Toast.makeText(ctx, crackApp.getAppTitle() + "은 게임에 지장을 줄 수 있습니다.\n해당 앱을 삭제 하신 후에 게임을 다시 실행하시기 바랍니다.", Toast.LENGTH_LONG).show();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								int pid = android.os.Process.myPid();
								android.os.Process.killProcess(pid);
							}
						}, 5 * 1000);
						// Stops at the first installed match, so at most one toast and one kill
						// are scheduled for each check.
						break;
					}
				}

			}
		});

	}

	/**
	 * Synchronized together with getInstance, so a reader waits while an init is assigning the
	 * field. Each call resets the screen orientation, builds a new PPImpl and so runs PPCore.init
	 * again.
	 */
	public synchronized static PP init(PPConfig config, PPDelegate delegate, Context ctx, Handler handler) {
		UIHelper.resetScreenOrientation();
		instance = new PPImpl(config, delegate, ctx, handler);
		return instance;
	}

	/**
	 * Throws IllegalStateException until init has run at least once.
	 */
	public synchronized static PP getInstance() {
		if (instance == null) {
			throw new IllegalStateException();
		}
		return instance;
	}

	public CoverViewManager getCoverViewManager() {
		return coverViewManager;
	}

	/**
	 * Concatenates System.nanoTime() with a random integer from 0 to 999. For example, nanoTime
	 * 123456789 and random 0.4217 give "123456789421". The random part is not zero-padded, so a
	 * draw of 0.007 adds just "7" and the ID lengths vary.
	 */
	public String generateTransactionID() {
		return System.nanoTime() + "" + (int) (Math.random() * 1000);
	}

	/**
	 * Outcomes of the public autoLogin(). ONGOING marks a request in flight, and NOT_TRIED is also
	 * the state that handleAutoLoginResult resets to after reporting.
	 */
	private enum AutoLoginResult {
		NOT_TRIED, OK, ONGOING, ERR_ADULT_AUTH, ERR_PASSWD_NEEDED, ERR_FAIL, ERR_MEMBER_MERGE
	}

	/**
	 * Opens the dashboard on the Game tab.
	 */
	@Override
	public void openDashboard(final Activity act) {
		openDashboard(act, BrareNoMain.TabId.Game);
	}

	/**
	 * When logged out, starts auto-login with action 1122001 and the tab as its option. On
	 * success, handleAutologinResultForStandalone replays this action by calling
	 * openDashboard(act).
	 */
	@Override
	public void openDashboard(final Activity act, final BrareNoMain.TabId tabId) {
		if (!PPCore.getInstance().isLoggedIn()) {
			autoLogin(act, -1, 1122001, tabId);
		} else {
			UIHelper.openDashboard(act, tabId);
		}
	}

	/**
	 * When logged out, starts auto-login with action 1122002 and no option. When logged in, it
	 * starts the achievement screen with the configured app id and then tells the delegate that
	 * the ACHIEVEMENT UI has appeared.
	 */
	@Override
	public void openAchievement(final Activity act) {
		if (!PPCore.getInstance().isLoggedIn()) {
			autoLogin(act, -1, 1122002, null);
		} else {
			UIHelper.resetScreenOrientation();
			Intent i = new Intent(act, PPAchievementMain.class);
			i.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
			i.putExtra("WHITELABEL", true);
			// CLEAR_TOP reuses an existing instance of the screen by clearing the activities above
			// it, and NEW_TASK starts it in its own task.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(i);
			delegate.onBrareNoAppear(PPDelegate.UIType.ACHIEVEMENT);
		}
	}

	/**
	 * Same flow as openAchievement, using action 1122003 and the leaderboard list screen, and
	 * reporting a LEADERBOARD appearance.
	 */
	@Override
	public void openLeaderboard(final Activity act) {
		if (!PPCore.getInstance().isLoggedIn()) {
			autoLogin(act, -1, 1122003, null);
		} else {
			UIHelper.resetScreenOrientation();
			Intent i = new Intent(act, PPLeaderBoardList.class);
			i.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
			i.putExtra("WHITELABEL", true);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(i);
			delegate.onBrareNoAppear(PPDelegate.UIType.LEADERBOARD);
		}
	}

	/**
	 * Opens a single board. When logged out, boardSrl is boxed as the Serializable option of
	 * action 1122004, and the replay casts it back to Long.
	 */
	@Override
	public void openLeaderboard(final Activity act, final long boardSrl) {
		if (!PPCore.getInstance().isLoggedIn()) {
			autoLogin(act, -1, 1122004, boardSrl);
		} else {

			Intent i = new Intent(act, PPLeaderBoard.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("APP_ID", PPCore.getInstance().getConfig().appId);
			i.putExtra("BOARD_SRL", boardSrl);
			i.putExtra("WHITELABEL", true);
			// Started from the application context, which is not an Activity, so the
			// FLAG_ACTIVITY_NEW_TASK set above is what Android requires here.
			act.getApplicationContext().startActivity(i);
			delegate.onBrareNoAppear(PPDelegate.UIType.LEADERBOARD);
		}
	}

	/**
	 * Lists leaderboards for lbId. A null callback is replaced by an adapter that forwards to
	 * delegate.onListLeaderboard or onListLeaderboardFail. A callback that is given is used as is,
	 * and the delegate is not told. Most request methods below make the same substitution.
	 */
	@Override
	public void listLeaderboard(String lbId, ApiCallback<List<LeaderboardMenu>> callback) {
		ApiCallback<List<LeaderboardMenu>> finalCallback = callback == null ? new ApiCallbackAdapter<List<LeaderboardMenu>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListLeaderboardFail(e);
			}

			@Override
			public void onSuccess(List<LeaderboardMenu> result) {
				delegate.onListLeaderboard(result);
			}
		} : callback;
		PPCore.getInstance().getLeaderboards(finalCallback, lbId);

	}

	/**
	 * Requests the achievements of the app id in the config. With no callback, the result goes to
	 * delegate.onListAchievement or onListAchievementFail.
	 */
	@Override
	public void listAchievement(ApiCallback<List<Achievement>> callback) {
		final ApiCallback<List<Achievement>> finalCallback = callback == null ? new ApiCallbackAdapter<List<Achievement>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListAchievementFail(e);
			}

			@Override
			public void onSuccess(List<Achievement> result) {
				delegate.onListAchievement(result);
			}
		} : callback;
		PPCore.getInstance().getAchievements(finalCallback, PPCore.getInstance().getConfig().appId);
	}

	@Override
	public void openSignUp(Activity act, int reqCode) {
		UIHelper.openSignUp(act, reqCode);
	}

	/**
	 * Sets ONGOING before the request, so a handleAutoLoginResult call made while the request is
	 * in flight reports onAutoLoginNotFinished. Each override records its outcome before calling
	 * super, which then reports to the delegate. The adult-certification failure is not
	 * overridden; the base class records it as ERR_FAIL.
	 */
	@Override
	public void autoLogin() {

		autoLoginResult = AutoLoginResult.ONGOING;
		PPCore.getInstance().autoLogin(new AutologinCallbackImpl() {

			@Override
			public void onPasswdNeeded(String email, String nickname, String profileImgUrl) {
				autoLoginResult = AutoLoginResult.ERR_PASSWD_NEEDED;
				super.onPasswdNeeded(email, nickname, profileImgUrl);
			}

			@Override
			public void onLoginSuccess(Member member) {
				autoLoginResult = AutoLoginResult.OK;
				super.onLoginSuccess(member);
			}

			@Override
			public void onFail(Throwable e) {
				autoLoginResult = AutoLoginResult.ERR_FAIL;
				autologinException = e;
				super.onFail(e);
			}

			@Override
			public void onAdultAuthRequired(Member member) {
				autoLoginResult = AutoLoginResult.ERR_ADULT_AUTH;
				super.onAdultAuthRequired(member);
			}

			@Override
			public void onMemberMergeNeeded(String email, String nickname, String profileImgUrl) {
				autoLoginResult = AutoLoginResult.ERR_MEMBER_MERGE;
				super.onMemberMergeNeeded(email, nickname, profileImgUrl);
			}

		}, UIHelper.getSDKVersion());
	}

	/**
	 * Reports the stored outcome to the handler once. For the adult-auth, password and
	 * member-merge outcomes it also opens the login dialog with the matching flow and action code
	 * 1122000, a code that handleAutologinResultForStandalone does not replay.
	 */
	@Override
	public void handleAutoLoginResult(Activity act, AutoLoginResultHandler handler, int reqCode) {
		switch (autoLoginResult) {
		case ERR_ADULT_AUTH:
			handler.onAdultAuthenticationRequired();
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginAdultAuth, reqCode, 1122000, null);
			break;
		case ERR_PASSWD_NEEDED:
			handler.onPasswordInputRequired();
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginFirstRunPassword, reqCode, 1122000, null);
			break;

		// The stored cause may be the TaskCanceledException recorded when adult certification
		// failed.
		case ERR_FAIL:
			handler.onError(autologinException);
			break;

		case ERR_MEMBER_MERGE:
			handler.onMemberMergeRequired();
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, 1122000, null);
			break;

		// Reported when autoLogin() has not run since the last reset, including right after a
		// previous result was handled.
		case NOT_TRIED:
			handler.onAutoLoginNotTried();
			break;

		case OK:
			handler.onSuccess();
			break;

		case ONGOING:
			handler.onAutoLoginNotFinished();
			break;
		}

		// Every outcome except ONGOING is reset, so a second call reports onAutoLoginNotTried
		// until autoLogin() runs again. ONGOING is kept so that the real outcome can still be read
		// later. The exception is cleared in every case.
		if (autoLoginResult != AutoLoginResult.ONGOING) {
			autoLoginResult = AutoLoginResult.NOT_TRIED;
		}
		autologinException = null;
	}

	/**
	 * opens a login dialog if the user logged out intentionally; otherwise
	 * tries to log in automatically and runs the requested action on success.
	 */
	private void autoLogin(final Activity act, final int reqCode, final int reqAction,
			final Serializable reqActionOption) {
		// After an intentional logout, no silent login is tried. The login dialog opens with the
		// SignUp flow and carries the action and its option, so they can be replayed.
		if (PPCore.getInstance().isIntentionalLogout()) {
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
		} else {
			// The callback is built with -1 as its request code rather than reqCode. Every caller
			// in this class passes -1 for reqCode anyway.
			PPCore.getInstance().autoLogin(
					new InternalAutologinCallbackImpl(act, -1, reqAction, reqActionOption),
					UIHelper.getSDKVersion());
		}
	}

	/**
	 * Auto-login callback for the UI entry points. It keeps the Activity, request code, action
	 * code and option, so each outcome either replays the action or opens the matching login
	 * dialog flow with them. Each override calls super first, so the delegate hears the outcome
	 * before the UI step. Unlike the public autoLogin(), it leaves autoLoginResult alone, except
	 * through the inherited adult-certification failure.
	 */
	class InternalAutologinCallbackImpl extends AutologinCallbackImpl {
		final Activity act;
		final int reqCode;
		final int reqAction;
		final Serializable reqActionOption;

		public InternalAutologinCallbackImpl(Activity act, int reqCode, int reqAction, Serializable reqActionOption) {
			this.act = act;
			this.reqCode = reqCode;
			this.reqAction = reqAction;
			this.reqActionOption = reqActionOption;
		}

		@Override
		public void onPasswdNeeded(String email, String nickname, String profileImgUrl) {
			super.onPasswdNeeded(email, nickname, profileImgUrl);
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginFirstRunPassword, reqCode, reqAction,
					reqActionOption);
		}

		@Override
		public void onLoginSuccess(Member member) {
			super.onLoginSuccess(member);
			handleAutologinResultForStandalone(act, reqAction, reqActionOption);
		}

		@Override
		public void onAdultAuthRequired(Member member) {
			super.onAdultAuthRequired(member);
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.AutoLoginAdultAuth, reqCode, reqAction,
					reqActionOption);
		}

		@Override
		public void onMemberMergeNeeded(String email, String nickname, String profileImgUrl) {
			super.onMemberMergeNeeded(email, nickname, profileImgUrl);
			UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
		}

		/**
		 * Action 1122005 is SNS posting. openMessagePosting, the only place that uses that code,
		 * always stores an SnsPostingParams as its option. That failure is reported through
		 * onPostMessageFail instead of opening a login dialog.
		 */
		@Override
		public void onFail(Throwable e) {
			super.onFail(e);
			if (reqAction == 1122005) {
				SnsPostingParams params = (SnsPostingParams) reqActionOption;
				delegate.onPostMessageFail(params.getSvc(), params.getBundle(), false);
			} else {
				UIHelper.openLoginDialogAfterAutoLogin(act, MembershipProcessController.LoginFlow.SignUp, reqCode, reqAction, reqActionOption);
			}
		}
	}

	/**
	 * Replays the entry point that started auto-login and expects it to take its logged-in branch
	 * this time. The casts depend on the pairs used by callers: a Long option for 1122004 and
	 * SnsPostingParams for 1122005. Codes not listed here, such as 1122000, do nothing.
	 */
	protected void handleAutologinResultForStandalone(final Activity act, final int reqAction,
			final Serializable reqActionOption) {
		switch (reqAction) {
		case 1122001:
			openDashboard(act);
			break;
		case 1122002:
			openAchievement(act);
			break;
		case 1122003:
			openLeaderboard(act);
			break;
		case 1122004:
			openLeaderboard(act, (Long) reqActionOption);
			break;
		// The case falls through into default, which only breaks.
		case 1122005:
			SnsPostingParams param = (SnsPostingParams) reqActionOption;
			openMessagePosting(act, param.getSvc(), param.getBundle(), param.getReqCode());
		default:
			break;
		}
	}

	/**
	 * Base auto-login callback that turns each outcome into delegate calls. Success goes to
	 * onLogin. Password, adult-auth and merge outcomes become onLoginFail with an ApiFailException
	 * that carries the matching ErrorCode, and true is passed as the first argument on every
	 * failure.
	 */
	class AutologinCallbackImpl implements AutologinCallback {

		/**
		 * Records ERR_FAIL with a TaskCanceledException whichever subclass is in use, so a later
		 * handleAutoLoginResult reports this failure through onError.
		 */
		@Override
		public void onFailedToCertifyAdultPmang() {

			autoLoginResult = AutoLoginResult.ERR_FAIL;
			autologinException = new TaskCanceledException("FailedToCertifyAdultPmang");
			PPImpl.this.delegate.onFailedToCertifyAdultPmang();
		}

		@Override
		public void onPasswdNeeded(String email, String nickname, String profileImgUrl) {
			// The first-run email, nickname and image go into LoginControllerDataStore before the
			// failure is reported. In the internal callback, super runs before the password dialog
			// opens, so the data is stored by then.
			LoginControllerDataStore.saveFirstRunInfo(email, nickname, profileImgUrl);
			PPImpl.this.delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_NEED_PASSWORD, null));
		}

		@Override
		public void onLoginSuccess(Member member) {
			PPImpl.this.delegate.onLogin(member);

		}

		@Override
		public void onFail(Throwable e) {
			PPImpl.this.delegate.onLoginFail(true, e);
		}

		@Override
		public void onAdultAuthRequired(Member member) {
			PPImpl.this.delegate.onLoginFail(true, new ApiFailException(ErrorCode.API_ERR_AUTH_ADULT, null));
		}

		@Override
		public void onMemberMergeNeeded(String email, String nickname, String profileImgUrl) {
			PPImpl.this.delegate.onLoginFail(true,
					new ApiFailException(ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE, null));
		}

	}

	@Override
	public void setSessionExtraString(String value) {
		PPCore.getInstance().setSessionExtraString(value);
	}

	@Override
	public Member getMemberInfo() {
		return PPCore.getInstance().getLoginMember();
	}

	/**
	 * Returns whatever PPCore.getMemberAppInfo returns. The member app info itself arrives later,
	 * through the callback or the delegate.
	 */
	@Override
	public boolean getMemberAppInfo(ApiCallback<MemberAppInfo> callback) {
		ApiCallback<MemberAppInfo> finalCallback = callback == null ? new ApiCallbackAdapter<MemberAppInfo>() {
			@Override
			public void onError(Throwable e) {
				delegate.onGetMemberAppInfoFail(e);
			}

			@Override
			public void onSuccess(MemberAppInfo result) {
				delegate.onGetMemberAppInfo(result);
			}
		} : callback;
		return PPCore.getInstance().getMemberAppInfo(finalCallback);
	}

	/**
	 * Overwrites the app id in param with the configured one before the request, which changes the
	 * caller's object. Because the failure path reports the same param, the delegate sees that
	 * updated app id.
	 */
	@Override
	public boolean listLeaderboardRankInFriends(final LeaderboardParam param, PagingParam paging,
			ApiCallback<Scores> callback) {

		ApiCallback<Scores> finalCallback = callback == null ? new ApiCallbackAdapter<Scores>() {

			@Override
			public void onError(Throwable e) {
				delegate.onListLeaderboardRankInFriendsFail(param, e);
			}

			@Override
			public void onSuccess(Scores result) {
				delegate.onListLeaderboardRankInFriends(result);
			}
		} : callback;
		param.setAppId(PPCore.getInstance().getConfig().appId);
		return PPCore.getInstance().listLeaderboardRankInFriends(finalCallback, param, paging);
	}

	/**
	 * Works like the friends variant, but returns nothing and discards PPCore's return value.
	 */
	@Override
	public void listLeaderboardRankInGlobal(final LeaderboardParam param, PagingParam paging,
			ApiCallback<Scores> callback) {
		ApiCallback<Scores> finalCallback = callback == null ? new ApiCallbackAdapter<Scores>() {

			@Override
			public void onError(Throwable e) {
				delegate.onListLeaderboardRankInGlobalFail(param, e);

			}

			@Override
			public void onSuccess(Scores result) {
				delegate.onListLeaderboardRankInGlobal(result);

			}
		} : callback;
		param.setAppId(PPCore.getInstance().getConfig().appId);
		PPCore.getInstance().listLeaderboardRankInGlobal(finalCallback, param, paging);
	}

	/**
	 * Asks for up to size rankers around the current member among friends, after setting the
	 * configured app id on param. The delegate's success and failure calls both receive param.
	 */
	@Override
	public boolean listLeaderboardRankForMeInFriends(final LeaderboardParam param, final long size,
			ApiCallback<List<Ranker>> callback) {

		ApiCallback<List<Ranker>> finalCallback = callback == null ? new ApiCallbackAdapter<List<Ranker>>() {

			@Override
			public void onError(Throwable e) {
				delegate.onListLeaderboardRankForMeInFriendsFail(param, e);

			}

			@Override
			public void onSuccess(List<Ranker> result) {
				delegate.onListLeaderboardRankForMeInFriends(param, result);
			}
		} : callback;
		param.setAppId(PPCore.getInstance().getConfig().appId);
		return PPCore.getInstance().listLeaderboardRankForMeInFriends(finalCallback, param, size);
	}

	/**
	 * Same as the friends variant, for the global board.
	 */
	@Override
	public boolean listLeaderboardRankForMeInGlobal(final LeaderboardParam param, final long size,
			ApiCallback<List<Ranker>> callback) {
		ApiCallback<List<Ranker>> finalCallback = callback == null ? new ApiCallbackAdapter<List<Ranker>>() {

			@Override
			public void onError(Throwable e) {
				delegate.onListLeaderboardRankForMeInGlobalFail(param, e);
			}

			@Override
			public void onSuccess(List<Ranker> result) {
				delegate.onListLeaderboardRankForMeInGlobal(param, result);
			}
		} : callback;
		param.setAppId(PPCore.getInstance().getConfig().appId);
		return PPCore.getInstance().listLeaderboardRankForMeInGlobal(finalCallback, param, size);
	}

	/**
	 * With no callback, a failure reports only param.boardSrl and the error, and a success passes
	 * the ScorePostResult on unchanged.
	 */
	@Override
	public boolean submitScore(final ScorePostParam param, ApiCallback<ScorePostResult> callback) {
		ApiCallback<ScorePostResult> finalCallback = callback == null ? new ApiCallbackAdapter<ScorePostResult>() {

			@Override
			public void onError(Throwable e) {
				delegate.onSubmitScoreFail(param.boardSrl, e);
			}

			@Override
			public void onSuccess(ScorePostResult result) {
				delegate.onSubmitScore(result);
			}
		} : callback;
		return PPCore.getInstance().postScore(param, finalCallback);
	}

	/**
	 * Posts the new status for one achievement. With no callback, a failure is reported with
	 * achievementId so the delegate knows which post failed.
	 */
	@Override
	public boolean postAchievementStatus(final long achievementId, final Achievement.Status status, ApiCallback<Achievement> callback) {
		ApiCallback<Achievement> finalCallback = callback == null ? new ApiCallbackAdapter<Achievement>() {

			@Override
			public void onError(Throwable e) {
				delegate.onPostAchievementStatusFail(achievementId, e);
			}

			@Override
			public void onSuccess(Achievement result) {
				delegate.onPostAchievementStatus(result);
			}
		} : callback;
		return PPCore.getInstance().postAchievement(achievementId, status, finalCallback);
	}

	@Override
	public void setLocation(String areaName) {

		PPCore.getInstance().setAreaName(areaName);
	}

	/**
	 * Unlike most methods, this one reassigns the callback parameter itself instead of using a
	 * separate variable.
	 */
	@Override
	public void listArea(long districtId, ApiCallback<List<District>> callback) {
		if (callback == null) {
			callback = new ApiCallbackAdapter<List<District>>() {
				@Override
				public void onError(Throwable e) {
					delegate.onListAreaFail(e);
				}

				@Override
				public void onSuccess(List<District> result) {
					delegate.onListArea(result);
				}

			};

		}

		// A districtId of 0 lists districts through listDistrict. Any other value is passed to
		// listCounty as the id to list counties for.
		if (districtId == 0) {
			PPCore.getInstance().listDistrict(callback);
		} else {
			PPCore.getInstance().listCounty(callback, districtId);
		}
	}

	/**
	 * Posts msg to the given service. With no callback, a success reports svc and a failure
	 * reports svc with the error.
	 */
	@Override
	public boolean postToSns(final SnsService svc, final String msg, ApiCallback<SnsService> callback) {
		ApiCallback<SnsService> finalCallback = callback == null ? new ApiCallbackAdapter<SnsService>() {
			@Override
			public void onError(Throwable e) {
				delegate.onPostToSnsFail(svc, e);
			}

			@Override
			public void onSuccess(SnsService result) {
				delegate.onPostToSns(svc);
			}

		} : callback;
		// PPCore reports a Boolean. The converter maps it to svc, so the final callback receives
		// the service that was posted to, whatever the Boolean was.
		return PPCore.getInstance().writeOnSns(new ConvertingApiCallback<Boolean, SnsService>(finalCallback) {
			@Override
			protected SnsService convert(Boolean result) {
				return svc;
			}
		}, svc, msg);
	}

	/**
	 * A null delegate keeps the current one, but null is still passed on to
	 * PPCore.setStatusListener.
	 */
	@Override
	public void setDelegate(PPDelegate delegate) {
		if (delegate != null) {
			this.delegate = delegate;
		}
		PPCore.getInstance().setStatusListener(delegate);
	}

	@Override
	public boolean isLogin() {
		return PPCore.getInstance().isLoggedIn();

	}

	/**
	 * Lists game friends one page at a time. The second argument to getGameFriendList is fixed at
	 * -1, and with no callback the page or the error goes to the delegate.
	 */
	@Override
	public boolean listFriend(PagingParam paging,
			ApiCallback<PagingList<Friend>> callback) {
		ApiCallback<PagingList<Friend>> finalCallback = callback == null ? new ApiCallbackAdapter<PagingList<Friend>>() {

			@Override
			public void onError(Throwable e) {
				delegate.onListFriendFail(e);
			}

			@Override
			public void onSuccess(PagingList<Friend> result) {
				delegate.onListFriend(result);
			}
		} : callback;
		return PPCore.getInstance().getGameFriendList(finalCallback, -1, paging);
	}

	@Override
	public PPDelegate getDelegate() {

		return delegate;
	}

	/**
	 * Only stores the values. The getters below return them for code that draws dialog
	 * backgrounds.
	 */
	@Override
	public void setBgImage(String imagePath, BgTileMode tileMode) {
		dialogBgImagePath = imagePath;
		dialogBgTileMode = tileMode;
	}

	@Override
	public String getBgImageAssetPath() {
		return dialogBgImagePath;
	}

	@Override
	public BgTileMode getBgImageTileMode() {
		return dialogBgTileMode;
	}

	@Override
	public boolean isSnsConnected(final SnsService svc) {
		return PPCore.getInstance().isSnsConnected(svc);
	}

	/**
	 * Lists all app products. With no callback, the list or the error goes to onListProducts or
	 * onListProductsFail.
	 */
	@Override
	public void listProducts(ApiCallback<List<AppProduct>> callback) {
		ApiCallback<List<AppProduct>> finalCallback = callback == null ? new ApiCallbackAdapter<List<AppProduct>>() {
			@Override
			public void onError(Throwable e) {

				delegate.onListProductsFail(e);

			}

			@Override
			public void onSuccess(List<AppProduct> result) {

				delegate.onListProducts(result);

			}
		} : callback;
		PPCore.getInstance().listProducts(finalCallback);

	}

	/**
	 * With no callback, productCategory is captured so that the delegate gets it with both the
	 * result and the failure.
	 */
	@Override
	public void listProductsByCategory(final String productCategory, ApiCallback<List<AppProduct>> callback) {
		ApiCallback<List<AppProduct>> finalCallback = callback == null ? new ApiCallbackAdapter<List<AppProduct>>() {
			@Override
			public void onError(Throwable e) {

				delegate.onListProductsByCategoryFail(productCategory, e);

			}

			@Override
			public void onSuccess(List<AppProduct> result) {

				delegate.onListProductsByCategory(productCategory, result);

			}
		} : callback;
		PPCore.getInstance().listProductsByCategory(productCategory, finalCallback);
	}

	/**
	 * With no callback, a failure is reported with productId, because no product object exists in
	 * that case.
	 */
	@Override
	public void getProduct(final long productId, ApiCallback<AppProduct> callback) {
		ApiCallback<AppProduct> finalCallback = callback == null ? new ApiCallbackAdapter<AppProduct>() {
			@Override
			public void onError(Throwable e) {
				delegate.onGetProductFail(productId, e);
			}

			@Override
			public void onSuccess(AppProduct result) {
				delegate.onGetProduct(result);
			}

		} : callback;
		PPCore.getInstance().getProduct(productId, finalCallback);

	}

	/**
	 * Results are grouped in a map from String to lists of purchase logs, as PPCore returns them.
	 * The boolean is PPCore's return value.
	 */
	@Override
	public boolean listInventoryItems(
			ApiCallback<Map<String, List<PurchaseResultLog>>> callback) {
		ApiCallback<Map<String, List<PurchaseResultLog>>> finalCallback = callback == null ? new ApiCallbackAdapter<Map<String, List<PurchaseResultLog>>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListInventoryItemsFail(e);
			}

			@Override
			public void onSuccess(Map<String, List<PurchaseResultLog>> result) {
				delegate.onListInventoryItems(result);
			}
		}
				: callback;
		return PPCore.getInstance().listInventoryItems(finalCallback);
	}

	/**
	 * The fallback failure call does not include productLifeType, so the delegate cannot tell
	 * which type failed from that call alone.
	 */
	@Override
	public boolean listInventoryItemsByType(ProductLifeType productLifeType,
			ApiCallback<List<PurchaseResultLog>> callback) {
		ApiCallback<List<PurchaseResultLog>> finalCallback = callback == null ? new ApiCallbackAdapter<List<PurchaseResultLog>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListInventoryItemsByTypeFail(e);
			}

			@Override
			public void onSuccess(List<PurchaseResultLog> result) {
				delegate.onListInventoryItemsByType(result);

			}
		}
				: callback;
		return PPCore.getInstance().listInventoryItemsByType(productLifeType,
				finalCallback);
	}

	/**
	 * Lists payments. With no callback, the results go to onListTransactions or
	 * onListTransactionsFail.
	 */
	@Override
	public boolean listTransactions(ApiCallback<List<Payment>> callback) {
		ApiCallback<List<Payment>> finalCallback = callback == null ? new ApiCallbackAdapter<List<Payment>>() {

			@Override
			public void onError(Throwable e) {
				delegate.onListTransactionsFail(e);
			}

			@Override
			public void onSuccess(List<Payment> result) {
				delegate.onListTransactions(result);
			}
		} : callback;
		return PPCore.getInstance().listTransactions(finalCallback);
	}

	/**
	 * With no callback, a failure reports productId but not buyId. buyId is only sent to PPCore.
	 */
	@Override
	public boolean consumeProduct(final long productId, long buyId, ApiCallback<PurchaseResultLog> callback) {

		ApiCallback<PurchaseResultLog> finalCallback = callback == null ? new ApiCallbackAdapter<PurchaseResultLog>() {

			@Override
			public void onError(Throwable e) {
				delegate.onConsumeProductFail(productId, e);
			}

			@Override
			public void onSuccess(PurchaseResultLog result) {
				delegate.onConsumeProduct(result);
			}
		} : callback;
		return PPCore.getInstance().consumeProduct(productId, buyId, finalCallback);
	}

	/**
	 * Game-currency counterpart of listProducts.
	 */
	@Override
	public void listGameCurrencyProducts(ApiCallback<List<VaProduct>> callback) {
		ApiCallback<List<VaProduct>> finalCallback = callback == null ? new ApiCallbackAdapter<List<VaProduct>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListGameCurrencyProductsFail(e);
			}

			@Override
			public void onSuccess(List<VaProduct> result) {
				delegate.onListGameCurrencyProducts(result);
			}
		} : callback;
		PPCore.getInstance().listGameCurrencyProducts(finalCallback);
	}

	/**
	 * Game-currency counterpart of listProductsByCategory. The category is captured for both
	 * delegate calls.
	 */
	@Override
	public void listGameCurrencyProductsByCategory(final String productCategory, ApiCallback<List<VaProduct>> callback) {

		ApiCallback<List<VaProduct>> finalCallback = callback == null ? new ApiCallbackAdapter<List<VaProduct>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListGameCurrencyProductsByCategoryFail(productCategory, e);
			}

			@Override
			public void onSuccess(List<VaProduct> result) {
				delegate.onListGameCurrencyProductsByCategory(productCategory, result);
			}
		} : callback;
		PPCore.getInstance().listGameCurrencyProductsByCategory(productCategory, finalCallback);
	}

	/**
	 * Fetches one game-currency product through PPCore.getVaProduct. A failure is reported with
	 * productId.
	 */
	@Override
	public void getGameCurrencyProduct(final long productId, ApiCallback<VaProduct> callback) {
		ApiCallback<VaProduct> finalCallback = callback == null ? new ApiCallbackAdapter<VaProduct>() {

			@Override
			public void onError(Throwable e) {
				delegate.onGetGameCurrencyProductFail(productId, e);
			}

			@Override
			public void onSuccess(VaProduct result) {
				delegate.onGetGameCurrencyProduct(result);
			}
		} : callback;
		PPCore.getInstance().getVaProduct(productId, finalCallback);
	}

	/**
	 * The transaction id is generated first and returned at once, while the purchase finishes
	 * asynchronously. An amount above 1 uses the list-returning request. An amount of 1 or less
	 * uses the single-result request without sending the amount, and wraps that one result in a
	 * list, so callers receive List<PurchaseResultLog> either way.
	 */
	@Override
	public String purchaseProductsSingleId(final long accountId, final long productId, final int amount, final String gameAuth,
			final ApiCallback<List<PurchaseResultLog>> callback) {

		final String tid = generateTransactionID();
		if (amount > 1) {
			ApiCallback<List<PurchaseResultLog>> finalCallback = callback == null ? new ApiCallbackAdapter<List<PurchaseResultLog>>() {

				@Override
				public void onError(Throwable e) {
					delegate.onPurchaseProductsSingleIdFail(accountId, productId, amount, tid, gameAuth, e);
				}

				@Override
				public void onSuccess(List<PurchaseResultLog> result) {
					delegate.onPurchaseProductsSingleId(result);
				}
			} : callback;
			PPCore.getInstance().purchaseProductsSingleId(accountId, productId,
					amount, tid, gameAuth, finalCallback);
		} else {
			// This adapter is always built on this path. It forwards onPrepare and
			// onAlreadyRunning only when the caller gave a callback, and otherwise sends errors
			// and results to the delegate.
			final ApiCallback<List<PurchaseResultLog>> callbackOrg = callback;
			final ApiCallback<PurchaseResultLog> callbackNew = new ApiCallbackAdapter<PurchaseResultLog>() {

				@Override
				public void onPrepare() {
					if (callbackOrg != null) {
						callbackOrg.onPrepare();
					}
				}

				@Override
				public void onError(Throwable e) {
					if (callbackOrg != null) {
						callbackOrg.onError(e);
					} else {
						delegate.onPurchaseProductsSingleIdFail(accountId, productId, amount, tid, gameAuth, e);
					}
				}

				@Override
				public void onSuccess(PurchaseResultLog result) {
					// For example, a single log L reaches the caller as the one-element list [L].
					ArrayList<PurchaseResultLog> list = new ArrayList<PurchaseResultLog>();
					list.add(result);
					if (callbackOrg != null) {
						callbackOrg.onSuccess(list);
					} else {
						delegate.onPurchaseProductsSingleId(list);
					}
				}

				@Override
				public void onAlreadyRunning() {
					if (callbackOrg != null) {
						callbackOrg.onAlreadyRunning();
					}
				}
			};
			PPCore.getInstance().purchaseProductsSingleId(accountId, productId, tid, gameAuth, callbackNew);
		}
		return tid;
	}

	/**
	 * Buys several products in one request and returns the generated tid right away. The fallback
	 * failure call passes the whole productIds array and gameAuth, but not the tid.
	 */
	@Override
	public String purchaseProductsMultiId(final long accountId, final long[] productIds, final String gameAuth,
			ApiCallback<List<PurchaseResultLog>> callback) {
		final String tid = generateTransactionID();
		ApiCallback<List<PurchaseResultLog>> finalCallback = callback == null ? new ApiCallbackAdapter<List<PurchaseResultLog>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onPurchaseProductsMultiIdFail(accountId, productIds, gameAuth, e);
			}

			@Override
			public void onSuccess(List<PurchaseResultLog> result) {
				delegate.onPurchaseProductsMultiId(result);
			}

		} : callback;
		PPCore.getInstance().purchaseProductsMultiId(accountId, productIds,
				tid, gameAuth, finalCallback);
		return tid;
	}

	/**
	 * Deducts cash, point and mileage from one account for useReason. With no callback, a failure
	 * reports every one of these inputs, so the delegate can retry or log the exact request.
	 */
	@Override
	public boolean deductAccount(final long accountId, final long cash,
			final long point, final long mileage, final String useReason,
			ApiCallback<VaAccount> callback) {

		ApiCallback<VaAccount> finalCallback = callback == null ? new ApiCallbackAdapter<VaAccount>() {

			@Override
			public void onError(Throwable e) {
				delegate.onDeductAccountFail(accountId, cash, point, mileage, useReason, e);
			}

			@Override
			public void onSuccess(VaAccount result) {
				delegate.onDeductAccount(result);
			}
		} : callback;
		return PPCore.getInstance().deductAccount(finalCallback, accountId, cash, point, mileage, useReason);
	}

	/**
	 * Lists the member's game-currency accounts and returns PPCore's boolean.
	 */
	@Override
	public boolean listAccounts(ApiCallback<List<VaAccount>> callback) {
		ApiCallback<List<VaAccount>> finalCallback = callback == null ? new ApiCallbackAdapter<List<VaAccount>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListAccountsFail(e);
			}

			@Override
			public void onSuccess(List<VaAccount> result) {
				delegate.onListAccounts(result);
			}
		} : callback;
		return PPCore.getInstance().listAccounts(finalCallback);
	}

	/**
	 * Lists charge history for accountId one page at a time. The fallback failure does not carry
	 * accountId.
	 */
	@Override
	public boolean listGameCurrencyProductTransactions(final long accountId,
			PagingParam paging, ApiCallback<PagingList<VaChargeHistory>> callback) {

		ApiCallback<PagingList<VaChargeHistory>> finalCallback = callback == null ? new ApiCallbackAdapter<PagingList<VaChargeHistory>>() {

			@Override
			public void onError(Throwable e) {
				delegate.onListGameCurrencyProductTransactionsFail(e);
			}

			@Override
			public void onSuccess(PagingList<VaChargeHistory> result) {
				delegate.onListGameCurrencyProductTransactions(result);
			}

		} : callback;
		return PPCore.getInstance().listGameCurrencyProductTransactions(accountId, paging, finalCallback);
	}

	/**
	 * When logged out, it starts nothing and returns an empty tid, and no auto-login is tried.
	 * When logged in, it generates a tid, launches the payment screen for a VCASH product with a
	 * result to requestCode, and reports a PAYMENT appearance.
	 */
	@Override
	public String openPurchaseGameCurrencyProduct(Activity act, final long productId, int requestCode) {
		String tid;
		if (!PPCore.getInstance().isLoggedIn()) {
			tid = "";
		} else {
			tid = generateTransactionID();
			Intent i = new Intent(act, PPPaymentActivity.class);
			i.putExtra("WHITELABEL", true);

			i.putExtra("PRODUCT_TYPE", ProductBase.ProductType.VCASH);
			i.putExtra("PRODUCT_ID", productId);
			i.putExtra("TID", tid);
			act.startActivityForResult(i, requestCode);
			delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);
		}
		return tid;
	}

	/**
	 * Same as the game-currency version, but for an APP product, and it also passes gameAuthKey as
	 * GAMEAUTH.
	 */
	@Override
	public String openPurchaseProduct(Activity act, final long productId, final String gameAuthKey, int requestCode) {
		String tid;
		if (!PPCore.getInstance().isLoggedIn()) {
			tid = "";
		} else {
			tid = generateTransactionID();
			Intent i = new Intent(act, PPPaymentActivity.class);
			i.putExtra("WHITELABEL", true);
			i.putExtra("PRODUCT_TYPE", ProductBase.ProductType.APP);
			i.putExtra("PRODUCT_ID", productId);
			i.putExtra("GAMEAUTH", gameAuthKey);
			i.putExtra("TID", tid);
			act.startActivityForResult(i, requestCode);
			delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);
		}
		return tid;
	}

	/*
	 * [S] 유니티용
	 */
	public String openPurchaseGameCurrencyProductInUnity(String tid, Activity act, final long productId, int requestCode) {

		// Unlike openPurchaseGameCurrencyProduct, there is no login check, and the caller supplies
		// tid, which is returned unchanged.
		Intent i = new Intent(act, PPPaymentActivity.class);
		i.putExtra("WHITELABEL", true);

		i.putExtra("PRODUCT_TYPE", ProductBase.ProductType.VCASH);
		i.putExtra("PRODUCT_ID", productId);
		i.putExtra("TID", tid);
		act.startActivityForResult(i, requestCode);
		delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);
		return tid;
	}

	/**
	 * Unlike openPurchaseProduct, there is no login check, and the caller supplies tid, which is
	 * returned unchanged.
	 */
	public String openPurchaseProductInUnity(String tid, Activity act, final long productId, final String gameAuthKey, int requestCode) {
		Intent i = new Intent(act, PPPaymentActivity.class);
		i.putExtra("WHITELABEL", true);
		i.putExtra("PRODUCT_TYPE", ProductBase.ProductType.APP);
		i.putExtra("PRODUCT_ID", productId);
		i.putExtra("GAMEAUTH", gameAuthKey);
		i.putExtra("TID", tid);
		act.startActivityForResult(i, requestCode);
		delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);
		return tid;
	}
	
	/*
	 * [E] 유니티용
	 */

//==================================== InApp Purchase Method ===========================================================

	private static final String SUBS_DIVIDER = "\\|";

	/**
	 * Keeps the caller's map by reference and rewrites its subscription_ids entry in place, from a
	 * pipe-separated String into an ArrayList. A second call with the same map finds a list at
	 * that key, so the String cast throws ClassCastException.
	 */
	@Override
	public void initializePurchase(Map<String, Object> map) {
		purchaseInitMap = map;

		String ids = (String) map.get("subscription_ids");
		if (ids != null) {
			// The divider is a regex, hence the escaped pipe. split drops trailing empty strings
			// but keeps inner ones: "a|b|" gives [a, b], while "a||b" gives [a, "", b].
			String[] subsIds = ids.split(SUBS_DIVIDER);
			ArrayList<String> subs = new ArrayList<String>();
			for (int i = 0; i < subsIds.length; i++) {
				subs.add(subsIds[i]);
			}
			map.put("subscription_ids", subs);
		}

	}

	public Map<String, Object> getPurchaseInitMap() {
		return purchaseInitMap;
	}


	/**
	 * When logged out, it only logs an error; the delegate is not told and no screen opens. When
	 * logged in, it starts the purchase screen with the store in-app id and reports a PAYMENT
	 * appearance.
	 */
	@Override
	public void purchase(Activity act, String storeInAppId) {
		if (!PPCore.getInstance().isLoggedIn()) {

			Utility.Log.e("pplus", "you should log in brareno first, to use purchase method.");

		} else {
			Intent i = new Intent(act, PPPurchaseActivity.class);
			i.putExtra("INAPP_ID", storeInAppId);
			act.startActivity(i);
			delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);
		}
	}

	/**
	 * Receives the transaction id, game auth key and call index from each GOOGLEPLAY
	 * setPurchaseProperties call.
	 */
	public interface OnGameAuthSetListener {
		void onGameAuthSetted(String transactionId, String gameAuthKey, int callIndex);
	}

	/**
	 * Replacing the listener also restarts the call index at 0.
	 */
	public void setAuthSetListener(OnGameAuthSetListener listener) {
		this.authSetListener = listener;
		gameAuthCallIndex = 0;
	}

	/**
	 * What happens depends on the configured payment gateway. GOOGLEPLAY only notifies the
	 * listener. TSTORE and OLLEHMARKET look up the stored transaction and verify it with PPCore.
	 * OZSTORE does nothing.
	 */
	@Override
	public void setPurchaseProperties(final String transactionId, final String gameAuth) {
		final String transactionIdTemp = transactionId;
		if (PPCore.isLoggable(LogLevel.DEBUG)) {
			Utility.Log.d("pplus", "call setPurchaseProperties : " + transactionId);
		}

		switch (PPCore.getInstance().getConfig().optionalConfig.pg) {
		case GOOGLEPLAY: {
			// The index only advances when a listener is set, so calls made with no listener do
			// not use up numbers.
			if (authSetListener != null)
				authSetListener.onGameAuthSetted(transactionId, gameAuth, gameAuthCallIndex++);
			break;
		}

		case TSTORE:
		case OLLEHMARKET: {
			// An unknown transaction id gives null or empty data, and then nothing more happens
			// for these gateways.
			Map<String, String> data = Utility.getTransactionMap(transactionId);
			if (data != null && data.size() > 0) {
				final String inappId = data.get("inapp_id");
				final String time = (String) data.get("current_time");
				// A missing or non-numeric current_time makes Long.valueOf throw before any
				// verification starts.
				final long ltime = Long.valueOf(time);
				final String applicationId = data.get("application_id");
				final String tid = transactionId;
				final String gameAuthTemp = gameAuth;
				// True when the stored time is less than 18,000 ms old. For example, stored
				// 1,000,000 with now 1,010,000 gives 10,000, so a network failure reopens the
				// purchase popup. With now 1,020,000 the gap is 20,000, so that failure takes the
				// retry path instead.
				final boolean mustPopActivity = System.currentTimeMillis() - ltime < 18000L;// 제한 시간 안에 콜백을 호출 했는지 유무
				PPCore.getInstance().verifyStore(inappId, transactionId, time,
						applicationId, gameAuth, new ApiCallbackAdapter<ProductModel>() {
							@Override
							public void onError(Throwable e) {
								if (PPCore.isLoggable(LogLevel.DEBUG)) {
									Utility.Log.d("pplus", "verifyStore onError: " + e.toString());
								}
								// Only request failures and timeouts count as retryable. Any other
								// error finalizes the local data and reports onPurchaseFail.
								if ((e instanceof RequestFailException) || (e instanceof TimeoutException)) {
									if (mustPopActivity) {
										// Started from the PPCore context, which is not an
										// Activity, so FLAG_ACTIVITY_NEW_TASK is needed. The
										// extras carry everything needed to repeat the
										// verification.
										Intent i = new Intent(PPCore.getInstance().getCtx(), PPPurchasePopActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.putExtra("inapp_id", inappId);
										i.putExtra("transaction_id", tid);
										i.putExtra("time", ltime);
										i.putExtra("application_id", applicationId);
										i.putExtra("gameauth", gameAuthTemp);
										PPCore.getInstance().getCtx().startActivity(i);
									} else {// timeout 다시 트라이하게 만듬
										// The delegate is told the purchase is incomplete, and the
										// same transaction id is checked again 30 seconds later.
										PPImpl.getInstance()
												.getDelegate()
												.incompletePurchase(inappId);
										PPCore.getInstance()
												.getHandler()
												.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																if (PPCore
																		.isLoggable(LogLevel.DEBUG)) {
																	Utility.Log.d(
																			"pplus",
																			"retry incomplete transaction");
																}
																Utility.checkUnfinishedTransaction(transactionIdTemp);
															}
														}, 30000l);// 30초 뒤 재시도
									}
								} else {
									// Local data is finalized before the failure is reported, so
									// the delegate is called after the stored transaction has been
									// handled.
									finishAndFinalizeLocalData(tid);
									PPImpl.getInstance().getDelegate()
											.onPurchaseFail(inappId, ltime, e);
								}
							}

							@Override
							public void onSuccess(ProductModel result) {
								if (PPCore
										.isLoggable(LogLevel.DEBUG)) {
									Utility.Log.d(
											"pplus",
											"verifyStore onSuccess : " + inappId);
								}
								// A success does not finalize local data. For these gateways,
								// finishPurchase does that.
								PPImpl.getInstance()
										.getDelegate()
										.onPurchase(
												inappId, tid, ltime, false);
							}
						});
			}
		}

		// The TSTORE and OLLEHMARKET block has no break, so it falls into this case, which only
		// breaks.
		case OZSTORE: {

			break;
		}
		}
	}

	/**
	 * General form of the open-purchase methods. The caller chooses the product type and may set
	 * the in-app id and a recipient member. When logged out, it starts nothing and returns an
	 * empty tid.
	 */
	@Override
	public String openPurchase(Activity act, long productId, String inAppId,
			ProductBase.ProductType productType, String gameAuthKey, int requestCode,
			final long toMemberId) {
		String tid;
		if (!PPCore.getInstance().isLoggedIn()) {
			tid = "";
		} else {
			tid = generateTransactionID();
			Intent i = new Intent(act, PPPaymentActivity.class);
			i.putExtra("WHITELABEL", true);
			i.putExtra("PRODUCT_TYPE", productType);
			i.putExtra("PRODUCT_ID", productId);
			i.putExtra("GAMEAUTH", gameAuthKey);
			i.putExtra("INAPP_ID", inAppId);
			i.putExtra("TID", tid);
			i.putExtra("TO_MEMBER_ID", toMemberId);
			act.startActivityForResult(i, requestCode);
			delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);
		}
		return tid;
	}

	/**
	 * Same as openPurchase, with no login check and a tid supplied by the caller.
	 */
	public String openPurchaseInUnity(String tid, Activity act, long productId, String inAppId, ProductBase.ProductType productType, String gameAuthKey, int requestCode, final long toMemberId) {
		Intent i = new Intent(act, PPPaymentActivity.class);
		i.putExtra("WHITELABEL", true);
		i.putExtra("PRODUCT_TYPE", productType);
		i.putExtra("PRODUCT_ID", productId);
		i.putExtra("GAMEAUTH", gameAuthKey);
		i.putExtra("INAPP_ID", inAppId);
		i.putExtra("TID", tid);
		i.putExtra("TO_MEMBER_ID", toMemberId);
		act.startActivityForResult(i, requestCode);
		delegate.onBrareNoAppear(PPDelegate.UIType.PAYMENT);
		return tid;

	}

	/**
	 * Tolerates a call made while PPCore has no instance: it logs a warning and returns. For
	 * GOOGLEPLAY, a null id is ignored. A transaction known locally is finalized; any other id is
	 * sent to the billing service's confirm action. TSTORE and OLLEHMARKET always finalize, and
	 * OZSTORE does nothing.
	 */
	@Override
	public void finishPurchase(String transactionId) {

		PPCore core = null;
		try {
			core = PPCore.getInstance();
		} catch (IllegalStateException e) {
			Utility.Log.w("pplus", "called finishPurchase, but there isnt isn't instance");
			return;
		}
		switch (core.getConfig().optionalConfig.pg) {
		case GOOGLEPLAY: {
			if (transactionId != null) {
				if (Utility.getTransactionMap(transactionId) != null) {
					finishAndFinalizeLocalData(transactionId);
				} else {
					// The action name is the package name plus a suffix. For example, package
					// com.example.game gives com.example.game.CONFIRM_NOTIFICATION.
					Utility.startBillingServiceForAction(core.getCtx().getPackageName() + ".CONFIRM_NOTIFICATION", transactionId);
				}
			}
			break;
		}

		case TSTORE:
		case OLLEHMARKET: {
			finishAndFinalizeLocalData(transactionId);
			break;
		}
		case OZSTORE: {

			break;
		}
		}
	}

	/**
	 * Acts only when the transaction id is not null and involve_server in the initializePurchase
	 * map is Boolean true. The local transaction record is removed first, and then payFinalize is
	 * sent with both of its outcomes ignored. A missing key or false does nothing, and the null
	 * check guards the unboxing.
	 */
	private void finishAndFinalizeLocalData(String transactionId) {
		Map<String, Object> initExtraInfos;
		// The map is read through the current instance, not this one, so after a second init it is
		// the new instance's map.
		initExtraInfos = ((PPImpl) getInstance()).getPurchaseInitMap();

		if (transactionId != null && initExtraInfos != null) {
			Boolean isInvolvePP = (Boolean) initExtraInfos.get("involve_server");
			if (isInvolvePP != null && isInvolvePP) {
				Utility.removeTransaction(transactionId);
				PPCore.getInstance().payFinalize(new ApiCallbackAdapter<Boolean>() {
					@Override
					public void onError(Throwable e) {
						// Do nothing
					}

					@Override
					public void onSuccess(Boolean result) {
						// Do nothing
					}
				}, transactionId);
			}
		}
	}

	/**
	 * For GOOGLEPLAY, this starts the billing service's restore action with no transaction id. The
	 * TSTORE and OLLEHMARKET block is empty and falls through into OZSTORE, so all three log "not
	 * supported".
	 */
	@Override
	public void restoreCompletedPurchases() {
		PPCore core = PPCore.getInstance();
		switch (core.getConfig().optionalConfig.pg) {
		case GOOGLEPLAY: {
			Log.d("pplus",
					"restoreCompletedPurchases " + core.getCtx().getPackageName() + ".RESTORE_TRANSACTIONS");
			// The action name follows the same package-plus-suffix form as the one used in
			// finishPurchase.
			Utility.startBillingServiceForAction(core.getCtx().getPackageName() + ".RESTORE_TRANSACTIONS", null);
			break;
		}

		case TSTORE:

		case OLLEHMARKET: {

		}

		case OZSTORE: {
			Utility.Log.w("pplus", "not supported. ");
			break;
		}
		}

	}


	/**
	 * With no callback, the incomplete payments go to onListIncompleteTransactions.
	 */
	@Override
	public boolean listIncompleteTransactions(
			ApiCallback<List<Payment>> callback) {
		ApiCallback<List<Payment>> finalCallback = callback == null ? new ApiCallbackAdapter<List<Payment>>() {

			@Override
			public void onError(Throwable e) {
				delegate.onListIncompleteTransactionsFail(e);
			}

			@Override
			public void onSuccess(List<Payment> result) {
				delegate.onListIncompleteTransactions(result);
			}

		} : callback;
		return PPCore.getInstance().listIncompleteTransactions(finalCallback);
	}

	/**
	 * With no callback, transactionId is captured so that the delegate receives it with both the
	 * Boolean result and the failure.
	 */
	@Override
	public boolean completeTransaction(ApiCallback<Boolean> callback,
			final String transactionId, String gameAuth) {
		ApiCallback<Boolean> finalCallback = callback == null ? new ApiCallbackAdapter<Boolean>() {

			@Override
			public void onError(Throwable e) {
				delegate.onCompleteTransactionFail(transactionId, e);
			}

			@Override
			public void onSuccess(Boolean result) {
				delegate.onCompleteTransaction(transactionId, result);
			}
		} : callback;
		return PPCore.getInstance().completeTransaction(finalCallback, transactionId, gameAuth);
	}

	/**
	 * With no callback, both delegate calls receive the requested transactionId along with the
	 * payment or the error.
	 */
	@Override
	public boolean getTransaction(ApiCallback<Payment> callback,
			final String transactionId) {
		ApiCallback<Payment> finalCallback = callback == null ? new ApiCallbackAdapter<Payment>() {
			@Override
			public void onError(Throwable e) {
				delegate.onGetTransactionFail(transactionId, e);
			}

			@Override
			public void onSuccess(Payment result) {
				delegate.onGetTransaction(transactionId, result);
			}
		} : callback;
		return PPCore.getInstance().getTransaction(finalCallback, transactionId);
	}

	/**
	 * PPCore takes the arguments in a different order: key, data, type. With no callback, a
	 * failure reports all three plus the error, and a success reports only type and key.
	 */
	@Override
	public boolean saveValueToStorage(final Storage.StorageType type, final String key,
			final String data, ApiCallback<Boolean> callback) {
		ApiCallback<Boolean> finalCallback = callback == null ? new ApiCallbackAdapter<Boolean>() {

			@Override
			public void onError(Throwable e) {
				delegate.onSaveValueToStorageFail(type, key, data, e);

			}

			@Override
			public void onSuccess(Boolean result) {
				delegate.onSaveValueToStorage(type, key);
			}
		} : callback;
		return PPCore.getInstance().saveValueToStorage(key, data, type, finalCallback);
	}

	/**
	 * The fallback passes only result.data to the delegate, together with the request's type, id
	 * and key.
	 */
	@Override
	public boolean getValueFromStorage(final Storage.StorageType type,
			final long id, final String key, ApiCallback<Storage> callback) {
		ApiCallback<Storage> finalCallback = callback == null ? new ApiCallbackAdapter<Storage>() {
			@Override
			public void onError(Throwable e) {
				delegate.onGetValueFromStorageFail(type, id, key, e);
			}

			@Override
			public void onSuccess(Storage result) {
				delegate.onGetValueFromStorage(type, id, key, result.data);
			}

		} : callback;
		return PPCore.getInstance().getValueFromStorage(type, id, key, finalCallback);
	}

	/**
	 * With no callback, a failure reports the storage type, and a success passes the key list.
	 */
	@Override
	public boolean listKeysFromStorage(final Storage.StorageType type,
			ApiCallback<List<String>> callback) {
		ApiCallback<List<String>> finalCallback = callback == null ? new ApiCallbackAdapter<List<String>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListKeysFromStorageFail(type, e);
			}

			@Override
			public void onSuccess(List<String> result) {
				delegate.onListKeysFromStorage(result);

			}
		} : callback;
		return PPCore.getInstance().listKeysFromStorage(type, finalCallback);
	}

	/**
	 * Returns false without opening anything when PPCore's banner list is null or empty, or when a
	 * keyword is given that matches no banner, meaning an index below 0. A null or empty keyword
	 * opens the banner screen without APPBANNER_IDX.
	 */
	@Override
	public boolean openPromotionBanner(String keyword, Activity act) {
		boolean result = true;
		List<AppBanner> appBannerList = PPCore.getInstance().getPromotionBannerList();
		if (appBannerList == null || appBannerList.size() == 0) {
			result = false;
		} else {
			Intent i = new Intent(act, PPPromotionBanner.class);
			if (keyword != null && keyword.length() > 0) {
				int targetIdx = UIHelper.getKeywordBannerIdx(keyword);
				if (targetIdx >= 0) {
					i.putExtra("APPBANNER_IDX", targetIdx);
					act.startActivity(i);
				} else {
					result = false;
				}
			} else {
				act.startActivity(i);
			}
		}
		return result;
	}

	@Override
	public boolean openPromotionTextBanner(String keyword, Activity act) {
		return UIHelper.openPromotionTextBanner(keyword, act);
	}

	/**
	 * Requests the banner list. With no callback, it goes to onListPromotionBanners or
	 * onListPromotionBannersFail.
	 */
	@Override
	public void listPromotionBanners(
			ApiCallback<List<AppBanner>> callback) {
		ApiCallback<List<AppBanner>> finalCallback = callback == null ? new ApiCallbackAdapter<List<AppBanner>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListPromotionBannersFail(e);
			}

			@Override
			public void onSuccess(List<AppBanner> result) {
				delegate.onListPromotionBanners(result);

			}
		} : callback;
		PPCore.getInstance().listPromotionBanners(finalCallback);
	}

	/**
	 * With no callback, a failure reports the full memberId array that was asked for.
	 */
	@Override
	public boolean listMembers(final long[] memberId, ApiCallback<List<MemberInfo>> callback) {
		ApiCallback<List<MemberInfo>> finalCallback = callback == null ? new ApiCallbackAdapter<List<MemberInfo>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListMembersFail(memberId, e);
			}

			@Override
			public void onSuccess(List<MemberInfo> result) {
				delegate.onListMembers(result);
			}
		} : callback;
		return PPCore.getInstance().listMembers(memberId, finalCallback);
	}

	/**
	 * An empty keyword returns false without a request, and a null keyword throws at equals. start
	 * and size are wrapped in a PagingParam, and includeFriends is sent as 1 or 0. The fallback
	 * implements ApiCallback directly, leaving onPrepare and onAlreadyRunning empty, and its
	 * failure call omits appId and includeFriends.
	 */
	@Override
	public boolean searchMembers(final String keyword,
			final Friend.SearchMembersOption opt, final long start, final long size, final long appId, boolean includeFriends,
			ApiCallback<PagingList<MemberInfo>> callback) {
		boolean result;

		if (keyword.equals("")) {
			result = false;
		} else {
			if (callback == null) {
				callback = new ApiCallback<PagingList<MemberInfo>>() {

					@Override
					public void onPrepare() {
					}

					@Override
					public void onError(Throwable e) {
						delegate.onSearchMembersFail(keyword, opt, start, size, e);
					}


					@Override
					public void onSuccess(PagingList<MemberInfo> result) {
						delegate.onSearchMembers(result);
					}

					@Override
					public void onAlreadyRunning() {
					}
				};
			}

			int friend = 0;
			if (includeFriends) {
				friend = 1;
			}

			final PagingParam paging = new PagingParam(start, size);
			result = PPCore.getInstance().searchMembers(callback, keyword, opt.option, paging, appId, friend);
		}

		return result;
	}

	/**
	 * Unregisters the device and returns PPCore's boolean. The outcome goes to the delegate when
	 * there is no callback.
	 */
	@Override
	public boolean unregisterDevice(ApiCallback<Boolean> callback) {
		ApiCallback<Boolean> finalCallback = callback == null ? new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				delegate.onUnregisterDeviceFail(e);
			}

			@Override
			public void onSuccess(Boolean result) {
				delegate.onUnregisterDevice(result);
			}
		} : callback;
		return PPCore.getInstance().unregisterDevice(finalCallback);
	}

	/**
	 * With no callback, both delegate calls receive questId, so the result can be matched to the
	 * request.
	 */
	@Override
	public boolean getQuest(final long questId, ApiCallback<Quest> callback) {

		ApiCallback<Quest> finalCallback = callback == null ? new ApiCallbackAdapter<Quest>() {
			@Override
			public void onError(Throwable e) {
				delegate.onGetQuestFail(questId, e);
			}

			@Override
			public void onSuccess(Quest result) {
				delegate.onGetQuest(questId, result);
			}
		} : callback;

		return PPCore.getInstance().getQuest(questId, finalCallback);

	}

	/**
	 * Lists quest groups through PPCore.
	 */
	@Override
	public boolean listQuestgroups(ApiCallback<List<QuestGroup>> callback) {
		ApiCallback<List<QuestGroup>> finalCallback = callback == null ? new ApiCallbackAdapter<List<QuestGroup>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListQuestgroupsFail(e);
			}

			@Override
			public void onSuccess(List<QuestGroup> result) {
				delegate.onListQuestgroups(result);
			}
		} : callback;

		return PPCore.getInstance().listQuestgroups(finalCallback);
	}

	/**
	 * questgroupId is a boxed Long passed through unchanged, so null reaches PPCore as is.
	 */
	@Override
	public boolean listQuests(final Long questgroupId, final QuestRepeatType repeatType, QuestCompleteType completeType,
			ApiCallback<List<Quest>> callback) {
		ApiCallback<List<Quest>> finalCallback = callback == null ? new ApiCallbackAdapter<List<Quest>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onListQuestsFail(e);
			}

			@Override
			public void onSuccess(List<Quest> result) {
				delegate.onListQuests(result);
			}
		} : callback;

		return PPCore.getInstance().listQuests(questgroupId, repeatType, completeType, finalCallback);
	}

	/**
	 * With no callback, questId, completeType and amount are reported with both the result and the
	 * failure. gameAuth is only sent to PPCore.
	 */
	@Override
	public boolean completeQuest(final long questId, final QuestCompleteType completeType, final long amount, String gameAuth,
			ApiCallback<Quest> callback) {
		ApiCallback<Quest> finalCallback = callback == null ? new ApiCallbackAdapter<Quest>() {
			@Override
			public void onError(Throwable e) {
				delegate.onCompleteQuestFail(questId, completeType, amount, e);
			}

			@Override
			public void onSuccess(Quest result) {
				delegate.onCompleteQuest(questId, completeType, amount, result);
			}

		} : callback;
		return PPCore.getInstance().completeQuest(questId, completeType, amount, gameAuth, finalCallback);
	}

	/**
	 * Batch form of completeQuest. The questIds array is reported to the delegate in both
	 * outcomes.
	 */
	@Override
	public boolean completeQuests(final long[] questIds, final QuestCompleteType completeType, final long amount, String gameAuth,
			ApiCallback<List<Quest>> callback) {
		ApiCallback<List<Quest>> finalCallback = callback == null ? new ApiCallbackAdapter<List<Quest>>() {
			@Override
			public void onError(Throwable e) {
				delegate.onCompleteQuestsFail(questIds, completeType, amount, e);
			}

			@Override
			public void onSuccess(List<Quest> result) {
				delegate.onCompleteQuests(questIds, completeType, amount, result);
			}

		} : callback;
		return PPCore.getInstance().completeQuests(questIds, completeType, amount, gameAuth, finalCallback);
	}

    /**
     * The fallback implements ApiCallback directly, with empty onPrepare and onAlreadyRunning.
     */
    @Override
    public void listNotices(ApiCallback<PagingList<Notice>> callback, PagingParam paging) {
        ApiCallback<PagingList<Notice>> finalCallback = callback == null ? new ApiCallback<PagingList<Notice>>() {
            @Override
            public void onPrepare() {
            }

            @Override
            public void onError(Throwable e) {
                delegate.onListNoticesFail(e);
            }

            @Override
            public void onSuccess(PagingList<Notice> result) {
                delegate.onListNotices(result);
            }

            @Override
            public void onAlreadyRunning() {
            }
        } : callback;

        PPCore.getInstance().listNotices(finalCallback, paging);
    }

    /**
     * Like listNotices, this builds a full ApiCallback when none is given. Here it reassigns the
     * parameter, and a failure is reported with noticeId.
     */
    @Override
    public void getNotice(ApiCallback<Notice> callback, final long noticeId) {
        if (callback == null) {
            callback = new ApiCallback<Notice>() {
                @Override
                public void onPrepare() {
                }

                @Override
                public void onError(Throwable e) {
                    delegate.onGetNoticeFail(noticeId, e);
                }

                @Override
                public void onSuccess(Notice result) {
                    delegate.onGetNotice(result);
                }

                @Override
                public void onAlreadyRunning() {
                }
            };
        }
        // The id is sent as its decimal text, for example 42 becomes "42". The value -1 is
        // replaced by "@recent".
        String param = noticeId + "";
        if (noticeId == -1) {
            param = "@recent";
        }

        PPCore.getInstance().getNotice(callback, param);
    }

	@Override
	public void displaySDKVersion(boolean value) {
		UIHelper.displaySDKVersion(value);
	}

	/**
	 * Called from the constructor before PPCore.init. It passes the fixed count 2 to
	 * ExtendedToastQueueHelper.
	 */
	private void setQueueTypeMap(){
		ExtendedToastQueueHelper.getInstance().setQueueTypes(2);
	}
	
	/**
	 * Passes the current delegate along, so a later setDelegate changes who is notified on the
	 * next call.
	 */
	@Override
	public void updateToastBannerDisplayState(int type, int state){
		ExtendedToastQueueHelper.getInstance().updateToastBannerDisplayState(delegate, type, state);
	}

	@Override
	public void setMopAppId(String mopAppId) {
		PPCore.getInstance().setMopAppId(mopAppId);
	}

	/**
	 * Passes everything through unchanged. There is no delegate fallback, so a null callback
	 * reaches PPCore as null.
	 */
	@Override
	public void registerProductOfTstore(ApiCallback<AppProduct> callback,
			String tstoreAppId, String brareNoProductId, String payId, String tid) {
		PPCore.getInstance().registerProductOfTstore(callback, tstoreAppId, brareNoProductId, payId, tid);
	}

	/**
	 * Like the product version, this passes its arguments straight through with no delegate
	 * fallback, adding toMemberId.
	 */
	@Override
	public void registerGameCurrencyProductOfTstore(
			ApiCallback<VaProduct> callback, String tstoreAppId,
			String brareNoProductId, String payId, String tid, long toMemberId) {
		PPCore.getInstance().registerGameCurrencyProductOfTstore(callback, tstoreAppId, brareNoProductId, payId, tid, toMemberId);
	}

	@Override
	public String getGeneratedTransactionID() {
		return generateTransactionID();
	}

	/**
	 * Returns the generated tid right away. With no callback, a success reports productId, tid and
	 * toMemberId rather than the returned VaProduct.
	 */
	@Override
	public String purchaseGameCurrencyProduct(ApiCallback<VaProduct> callback,
			final long productId, final long toMemberId) {
		final String tid = generateTransactionID();
		ApiCallback<VaProduct> finalCallback = callback == null ? new ApiCallbackAdapter<VaProduct>() {

			@Override
			public void onError(Throwable e) {
				delegate.onPurchaseGameCurrencyProductFail(productId, tid, toMemberId, e);

			}

			@Override
			public void onSuccess(VaProduct result) {
				delegate.onPurchaseGameCurrencyProduct(productId, tid, toMemberId);

			}
		} : callback;
		PPCore.getInstance().purchaseGameCurrencyProduct(finalCallback, productId, tid, toMemberId);
		return tid;
	}

	/**
	 * Requests a page of missions. With no callback, it goes to onListMissions or
	 * onListMissionsFail.
	 */
	@Override
	public void listMissions(ApiCallback<PagingList<Mission>> callback,
			PagingParam paging) {
		
		ApiCallback<PagingList<Mission>> finalCallback = callback == null ? new ApiCallbackAdapter<PagingList<Mission>>() {

			@Override
			public void onError(Throwable e) {
				delegate.onListMissionsFail(e);
			}

			@Override
			public void onSuccess(PagingList<Mission> result) {
				delegate.onListMissions(result);
			}
		} : callback;
		PPCore.getInstance().listMissions(finalCallback, paging);
	}

	/**
	 * null is stored as an empty EnumSet, so UIHelper never holds null. A given set is stored by
	 * reference and replaces the previous one.
	 */
	@Override
	public void showToastBanner(EnumSet<ToastBannerType> bannerType) {
		if(bannerType == null){
			UIHelper.showedToastBanner = EnumSet.noneOf(ToastBannerType.class);
		}
		else{
			UIHelper.showedToastBanner = bannerType;
		}
	}

	/**
	 * When logged out, svc, bundle and reqCode are packed into SnsPostingParams under action
	 * 1122005. They are replayed after login, or reported through onPostMessageFail if the silent
	 * login fails. When logged in, the posting screen starts for a result with the service name
	 * and the bundle.
	 */
	@Override
	public void openMessagePosting(Activity act, SnsService svc, SnsBundle bundle, int reqCode) {
		if (!PPCore.getInstance().isLoggedIn()) {
			SnsPostingParams params = new SnsPostingParams();
			params.setSvc(svc);
			params.setBundle(bundle);
			params.setReqCode(reqCode);
			autoLogin(act, -1, 1122005, params);
		} else {
			Intent intent = new Intent(act, SnsPostingController.class);
			intent.putExtra("svc", svc.name());
			intent.putExtra("bundle", bundle);

			act.startActivityForResult(intent, reqCode);
		}
	}

	/**
	 * With no callback, productId is captured so the delegate gets it with the Boolean result or
	 * the error.
	 */
	@Override
	public void firstPurchaseOfNonconsumable(final long productId, ApiCallback<Boolean> callback) {
		ApiCallback<Boolean> finalCallback = callback == null ? new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				delegate.onFirstPurchaseOfNonconsumableFail(productId, e);
			}

			@Override
			public void onSuccess(Boolean result) {
				delegate.onFirstPurchaseOfNonconsumable(productId, result);
			}

		} : callback;
		PPCore.getInstance().firstPurchaseOfNonconsumable(productId, finalCallback);
	}

	/**
	 * Sends regiId through PPCore.registerC2DM. With no callback, a failure reports only regiId
	 * and not the error.
	 */
	@Override
	public void registerDeviceTokenToPushServer(final String regiId,
			ApiCallback<Boolean> callback) {
		ApiCallback<Boolean> finalCallback = callback == null ? new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				delegate.onRegisterDeviceTokenToPushServerFail(regiId);
			}

			@Override
			public void onSuccess(Boolean result) {
				delegate.onRegisterDeviceTokenToPushServer();
			}

		} : callback;
		PPCore.getInstance().registerC2DM(regiId, finalCallback);
	}

	/**
	 * The local GCMRegistrar.unregister runs only in the fallback success path, so a caller who
	 * passes a callback must unregister locally on their own.
	 */
	@Override
	public void unregisterDeviceTokenToPushServer(ApiCallback<Boolean> callback) {
		ApiCallback<Boolean> finalCallback = callback == null ? new ApiCallbackAdapter<Boolean>() {
			@Override
			public void onError(Throwable e) {
				delegate.onUnregisterDeviceTokenToPushServerFail();
			}

			@Override
			public void onSuccess(Boolean result) {
				GCMRegistrar.unregister(PPCore.getInstance().getCtx());
				delegate.onUnregisterDeviceTokenToPushServer();
			}

		} : callback;
		PPCore.getInstance().unRegisterC2DM(finalCallback);
	}

	/**
	 * An empty sender id only logs. On API level ICE_CREAM_SANDWICH_MR1 and below, a Google
	 * account must be present on the device before registration goes ahead. Newer levels skip the
	 * account check.
	 */
	@Override
	public void startGCMService(final Context context) {
		if (TextUtils.isEmpty(PPCore.getInstance().getConfig().optionalConfig.gcmSenderId)) {
			Log.v("pplus", "GCM: senderID is null");
		} else {
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				boolean isSetGoogleAccount = false;

				AccountManager am = AccountManager.get(context);
				Account[] accounts = am.getAccounts();
				for (Account account : accounts) {
				    // Accounts are matched by their type, compared without regard to case.
				    if (account.type.equalsIgnoreCase("com.google")) {
				    	isSetGoogleAccount = true;
				    	break;
				    }
				}
				if (!isSetGoogleAccount) {
					Log.v("pplus", "GCM: this device is not set google account");
					return;
				} else {
					doGCMService(context);
				}
			} else {
				doGCMService(context);
			}
		}
	}

	/**
	 * Checks the sender id again, because this method is public and can be called directly. If GCM
	 * has no registration id yet, it registers with the sender id. Otherwise it sends the existing
	 * id to the push server with a null callback, so the delegate hears the outcome.
	 */
	public void doGCMService(final Context context) {
		if (TextUtils.isEmpty(PPCore.getInstance().getConfig().optionalConfig.gcmSenderId)) {
			Log.v("pplus", "GCM: if you want use GCM, set Sender ID");
		} else {
			try {
				// checkDevice throws UnsupportedOperationException and checkManifest throws
				// IllegalStateException. The catches below log a hint for each of these.
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				final String regId = GCMRegistrar.getRegistrationId(context);
				Utility.Log.d("pplus", "reg ID." + regId);
				// An empty registration id means GCM has none stored yet. The registration is
				// started here, and its result is not returned to this method.
				if (regId.equals("")) {
					String senderID = PPCore.getInstance().getConfig().optionalConfig.gcmSenderId;
					GCMRegistrar.register(context, senderID);
				} else {
					Log.v("pplus", "GCM: Already registered");
					registerDeviceTokenToPushServer(GCMRegistrar.getRegistrationId(context), null);
				}
			} catch (UnsupportedOperationException e) {
				Log.v("pplus", "GCM: Check Device");
			} catch (IllegalStateException e) {
				Log.v("pplus", "GCM: Check Manifest");
			} catch (Throwable e) {
				Log.v("pplus", "GCM: do you include GCM jar to the project classpath?");
			}
		}
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Returns false without opening anything when logged out, and true once the nickname screen
	 * has been started.
	 */
	@Override
	public boolean openChangeNickname(Activity act) {
		boolean result;
		if (!PPCore.getInstance().isLoggedIn()) {
			result = false;
		} else {
			UIHelper.openChangeNicknameAct(act);
			result = true;
		}
		return result;
	}

	/**
	 * The Long that PPCore returns on success is not passed on by the fallback, which only signals
	 * completion.
	 */
	@Override
	public boolean registerPhoneContacts(ApiCallback<Long> callback) {
		ApiCallback<Long> finalCallback = callback == null ? new ApiCallbackAdapter<Long>() {
			@Override
			public void onError(Throwable e) {
				delegate.onRegisterPhoneContactsFail(e);
			}

			@Override
			public void onSuccess(Long result) {
				delegate.onRegisterPhoneContacts();
			}
		} : callback;
		return PPCore.getInstance().registerPhoneContacts(finalCallback);
	}
	
	/**
	 * Sends an arbitrary request to path through PPCore. With no callback, path is captured so the
	 * delegate gets it with the String response or the error.
	 */
	@Override
	public void requestAPI(final String path, String method, boolean accessToken,
			Map<String, Object> param, ApiCallback<String> callback) {
		ApiCallback<String> finalCallback = callback == null ? new ApiCallbackAdapter<String>() {
			@Override
			public void onError(Throwable e) {
				delegate.onRequestAPIFail(path, e);
			}

			@Override
			public void onSuccess(String result) {
				delegate.onRequestAPI(path, result);
			}
		} : callback;
		PPCore.getInstance().requestAPI(path, method, accessToken, param, finalCallback);
	}

	/**
	 * Handled entirely by the CoverViewManager created in the constructor.
	 */
	@Override
	public void setPopupBannerVisible(final Activity act, boolean visible) {
		coverViewManager.setPopupBannerVisible(act, visible);
	}

	@Override
	public void setExternalSessionId(String sessionId) {
		PPCore.getInstance().setExternalSessionId(sessionId);
	}

	@Override
	public void setExternalSessionId(PPPlatformCode platform, String sessionId) {
		PPCore.getInstance().setExternalSessionId(platform, sessionId);
	}

	@Override
	public Bitmap getContactsProfileImage(String profileImageId) {
		return PPCore.getInstance().getContactsProfileImage(profileImageId);
	}

	/**
	 * Opens the EULA view with the contacts-terms title and URL taken from string resources.
	 */
	@Override
	public void openContactsTerms(Activity act) {
		UIHelper.showEula(act, new EulaLinkItem(ResourceUtil.get_string("pp_terms_of_contacts"), ResourceUtil.get_string("pp_eula_contacts_url")));
	}

	/**
	 * Static and needs no instance, so it can be called before init. The value goes straight to
	 * PPCore.
	 */
	public static void setRequestTimeout(int timeout) {
		PPCore.setRequestTimeout(timeout);
	}

}

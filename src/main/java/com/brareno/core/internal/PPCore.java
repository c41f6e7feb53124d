/*
 * Holds the single client of the platform API. init builds it and fetches banners and PG codes;
 * each public call turns its arguments into key/value pairs and passes them through fetch, run and
 * start. start drops duplicates by a key built from method, path and params, posts onPrepare and
 * queues a job on RequestProcessor.EXECUTOR. The worker merges app credentials, udid and access
 * token into the params, executes the request and parses the answer, and Posted brings the outcome
 * back to the init handler. Login state lives in rawLoginResult, written by the login hooks,
 * AutoLogin and logout, and read by isLoggedIn, which gates every auth call.
 */
package com.brareno.core.internal;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPPlatformCode;
import com.brareno.core.PPStatusListener;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.AutologinCallback;
import com.brareno.core.internal.model.CoverViewWrapper;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.internal.model.ProductModel;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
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
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Client of the platform API and keeper of the login. Requests run on a background thread; the
 * callback gets onPrepare, then onSuccess or onError, on the init handler. A method returning false
 * sent nothing and calls nothing (not logged in). An identical request still in flight gets
 * onAlreadyRunning instead.
 */
public final class PPCore {

	/** Connection and socket timeout of API requests in ms; also the payment pages' load timeout. */
	public static int HTTP_TIMEOUT = 20000;
	/**
	 * UUID_FILE is the private file getUdid reads and writes; SESSION is the key in the
	 * brareno.core preferences that holds the server session autoLogin sends back.
	 */
	private static final String UUID_FILE = "brareno.uuid", SESSION = "session";
	/**
	 * volatile, so getInstance and isLoggable on any thread see the instance that init published
	 * without taking the lock.
	 */
	private static volatile PPCore instance;

	/** Answer of a login; session is sent again by the next autoLogin. */
	public static class LoginResult {
		public String accessToken;
		public String session;
		public Member member;
		public List<SnsService> snsServices;
	}

	/**
	 * Turns an answer body into the result; any exception it throws becomes onError in run.
	 */
	private interface Parser<T> {
		T parse(String body) throws Exception;
	}

	final Context ctx;
	private final PPConfig config;
	private final Handler handler;
	private PPStatusListener listener;
	/**
	 * Set true only by LogoutCallback after a server logout, and reset by any non-null
	 * setRawLoginResult; package access lets LogoutCallback reach it.
	 */
	final AtomicBoolean intentionalLogout = new AtomicBoolean();
	/**
	 * Keys of requests in flight: added in start on the caller's thread and removed in Posted.end
	 * on the handler thread, hence a synchronized set.
	 */
	private final Set<String> running = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Written on the handler thread by the login hooks and read from any thread; readers copy it
	 * to a local once, so token and member come from the same result.
	 */
	private volatile LoginResult rawLoginResult;
	/**
	 * SNS services connected at the last login; setRawLoginResult replaces the whole set, so it
	 * can diff the old against the new.
	 */
	private Set<SnsService> sns = EnumSet.noneOf(SnsService.class);
	private List<AppBanner> banners;
	/**
	 * Starts empty, and refresh replaces a null answer with an empty list, which is why getPgCodes
	 * never returns null.
	 */
	private List<String> pgCodes = new ArrayList<String>();
	/**
	 * Set by the setters and read when requests are built: areaName by postScore, sessionExtra and
	 * externalSessionId by autoLogin, mopAppId by mopCheckOut.
	 */
	private String areaName, sessionExtra, externalSessionId, mopAppId;
	private PPPlatformCode externalPlatform;

	private PPCore(Context ctx, PPConfig config, Handler handler, PPStatusListener listener) {
		this.ctx = ctx;
		this.config = config;
		this.handler = handler;
		this.listener = listener;
	}

	/** Replaces the instance; the promotion banners and PG codes are fetched at once. */
	public static synchronized void init(Context ctx, PPConfig config, Handler handler, PPStatusListener listener) {
		// Requests already running keep the old instance's Posted, handler and in-flight set, so
		// they still finish on the old handler.
		instance = new PPCore(ctx, config, handler, listener);
		instance.refresh();
	}

	public static PPCore getInstance() {
		PPCore c = instance;
		if (c == null)
			throw new IllegalStateException("PPCore is not initialized");
		return c;
	}

	/** Before init the level is WARN, OptionalConfig's default. */
	public static boolean isLoggable(LogLevel level) {
		PPCore c = instance;
		// Worked example: with a configured WARN (5), INFO (4) gives 4 >= 5, so false; ERROR (6)
		// gives true.
		return level.logLevel >= (c == null ? LogLevel.WARN : c.config.optionalConfig.logLevel).logLevel;
	}

	public static void setRequestTimeout(int timeout) {
		// HTTP_TIMEOUT is static, so the new value applies to every instance.
		HTTP_TIMEOUT = timeout;
	}

	public PPConfig getConfig() {
		return config;
	}

	public Context getCtx() {
		return ctx;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setStatusListener(PPStatusListener l) {
		listener = l;
	}

	SharedPreferences getSharedPref() {
		// Every caller opens the same preferences name, so the stored session and the unregister
		// wipe act on one store.
		return ctx.getSharedPreferences("brareno.core", Context.MODE_PRIVATE);
	}

	// ---- login state

	public Member getLoginMember() {
		LoginResult r = rawLoginResult;
		return r == null ? null : r.member;
	}

	public String getAccessToken() {
		LoginResult r = rawLoginResult;
		return r == null ? null : r.accessToken;
	}

	public boolean isLoggedIn() {
		// Needs both token and member; a login result whose member is null counts as logged out.
		return getAccessToken() != null && getLoginMember() != null;
	}

	public boolean isIntentionalLogout() {
		return intentionalLogout.get();
	}

	public boolean isRequireAdultAuth() {
		Member m = getLoginMember();
		// True only when the config demands adult auth and a logged-in member's flag is not Y;
		// when logged out it is always false.
		return config.adultAuthRequired && m != null && m.getAdultAuthYn() != YN.Y;
	}

	/**
	 * Makes r the login (null: logged out), keeps its session for the next autoLogin and reports SNS
	 * connections that changed.
	 */
	void setRawLoginResult(LoginResult r) {
		rawLoginResult = r;
		// Only a real login clears the flag; the logout path sets it after clearing the login.
		if (r != null)
			intentionalLogout.set(false);
		SharedPreferences.Editor e = getSharedPref().edit();
		(r == null || r.session == null ? e.remove(SESSION) : e.putString(SESSION, r.session)).commit();
		// Worked example: before {A}, now {B}; the listener hears (A, false) and then (B, true).
		// An unchanged set reports nothing. With no listener sns is still replaced.
		Set<SnsService> now = EnumSet.noneOf(SnsService.class);
		if (r != null && r.snsServices != null)
			now.addAll(r.snsServices);
		for (SnsService s : SnsService.values())
			if (listener != null && now.contains(s) != sns.contains(s))
				listener.onSnsConnectStatusChanged(s, now.contains(s));
		sns = now;
	}

	/** Clears the login and its stored session and tells the status listener. */
	void onLogout() {
		// Clearing through setRawLoginResult also removes the stored session and reports every
		// connected SNS as disconnected before onLogout.
		setRawLoginResult(null);
		if (listener != null)
			listener.onLogout();
	}

	public void autoLogin(AutologinCallback cb, String sdkVersion) {
		// Calls run directly with an identity parser, so AutoLogin reads result_code itself. Null
		// fields, such as a missing stored session, are dropped by merge. AutoLogin ignores
		// onPrepare and onAlreadyRunning, so a second call made while one is in flight gets no
		// answer.
		run(RequestFactory.AUTO_LOGIN.method, RequestFactory.AUTO_LOGIN.path, Util.newMap("session", getSharedPref().getString(SESSION, null),
				"external_session_id", externalSessionId, "platform_code", externalPlatform, "session_extra", sessionExtra,
				"sdk_version", sdkVersion), true, new AutoLogin(cb), null, b -> b);
	}

	/** Ends the session on the server; then LogoutCallback clears the login. */
	public boolean logout(ApiCallback<Boolean> cb) {
		// Returns false and never calls cb when not logged in.
		return auth(RequestFactory.LOGOUT, new LogoutCallback(this, cb));
	}

	public void login(String email, String passwd, ApiCallback<Member> cb) {
		// The signedIn hook runs on the handler before cb, so cb already sees isLoggedIn true;
		// ToMember passes cb only the member.
		fetch(RequestFactory.LOGIN, new ToMember(cb), this::signedIn, "email", email, "passwd", passwd);
	}

	/** Signs in with a token from the SNS sign-in page; snsCd is an SnsService name or PMANG. */
	public void snsLogin(String snsCd, String token, String secret, ApiCallback<Member> cb) {
		fetch(RequestFactory.SNS_LOGIN, new ToMember(cb), this::signedIn, "sns_cd", snsCd, "token", token, "secret", secret);
	}

	/** Registers a member (the anonymous member of this session becomes it) and signs it in. */
	public void register(String email, String passwd, String nickname, ApiCallback<RegisterResult> cb) {
		// The parsed RegisterResult goes to signedIn as a LoginResult, then reaches cb whole.
		fetch(RequestFactory.REGISTER, cb, this::signedIn, "email", email, "passwd", passwd, "nickname", nickname);
	}

	/** Moves this session's member into the account given by email and passwd or by an SNS token, and signs in as it. */
	public void mergeMember(String email, String passwd, String snsCd, String token, String secret, ApiCallback<Member> cb) {
		fetch(RequestFactory.MERGE_MEMBER, new ToMember(cb), this::signedIn, "email", email, "passwd", passwd, "sns_cd", snsCd,
				"token", token, "secret", secret);
	}

	public void resetPassword(String email, ApiCallback<Boolean> cb) {
		request(RequestFactory.RESET_PASSWORD, cb, "email", email);
	}

	public void updateOptionalInfo(String feeling, ApiCallback<Boolean> cb) {
		request(RequestFactory.OPTIONAL_INFO, cb, "feeling", feeling);
	}

	/** On success the login member takes the nickname and the status listener hears of it. */
	public boolean changeNickname(String nickname, ApiCallback<Boolean> cb) {
		if (!isLoggedIn())
			return false;
		fetch(RequestFactory.NICKNAME, cb, r -> {
			// Changes the cached Member in place, so getLoginMember shows the new nickname before
			// cb runs.
			getLoginMember().setNickname(nickname);
			if (listener != null)
				listener.onNicknameChanged(nickname);
		}, "nickname", nickname);
		return true;
	}

	private void signedIn(LoginResult r) {
		setRawLoginResult(r);
		// Refetches banners and PG codes once the new token is in place.
		refresh();
	}

	/** Hands a login's member to a callback of Member. */
	static final class ToMember extends ConvertingApiCallback<LoginResult, Member> {
		ToMember(ApiCallback<Member> target) {
			super(target);
		}

		@Override
		protected Member convert(LoginResult r) {
			return r.member;
		}
	}

	public void setSessionExtraString(String value) {
		sessionExtra = value;
	}

	public void setExternalSessionId(String sessionId) {
		// Clears the platform to null along with setting the id.
		setExternalSessionId(null, sessionId);
	}

	public void setExternalSessionId(PPPlatformCode platform, String sessionId) {
		// Both are kept until replaced and sent with every later autoLogin.
		externalPlatform = platform;
		externalSessionId = sessionId;
	}

	public boolean getMemberAppInfo(ApiCallback<MemberAppInfo> cb) {
		return auth(RequestFactory.MEMBER_APP_INFO, cb);
	}

	// ---- leaderboards and achievements

	public void getLeaderboards(ApiCallback<List<LeaderboardMenu>> cb, String lbId) {
		request(RequestFactory.LEADERBOARDS, cb, "lb_id", lbId);
	}

	private Object[] board(LeaderboardParam p, Object... more) {
		// Leaderboard fields come first, then the extra pairs. Worked example: board(p, "size",
		// 10) yields 12 elements; null values among them are dropped later by merge.
		List<Object> kv = Util.newList((Object) "leaderboard_id", p.getBoardSrl(), "app_id", p.getAppId(), "event_srl", p.getEventSrl(),
				"period_srl", p.getPeriodSrl(), "addr", p.getAddr());
		Collections.addAll(kv, more);
		return kv.toArray();
	}

	public boolean listLeaderboardRankInFriends(ApiCallback<Scores> cb, LeaderboardParam p, PagingParam paging) {
		// The paging start is sent under the name "page".
		return auth(RequestFactory.RANKS_FRIENDS, cb, board(p, "page", paging.getStart(), "size", paging.getSize()));
	}

	public void listLeaderboardRankInGlobal(ApiCallback<Scores> cb, LeaderboardParam p, PagingParam paging) {
		request(RequestFactory.RANKS_GLOBAL, cb, board(p, "page", paging.getStart(), "size", paging.getSize()));
	}

	public boolean listLeaderboardRankForMeInFriends(ApiCallback<List<Ranker>> cb, LeaderboardParam p, long size) {
		return auth(RequestFactory.RANKS_FRIENDS_ME, cb, board(p, "size", size));
	}

	public boolean listLeaderboardRankForMeInGlobal(ApiCallback<List<Ranker>> cb, LeaderboardParam p, long size) {
		return auth(RequestFactory.RANKS_GLOBAL_ME, cb, board(p, "size", size));
	}

	public boolean postScore(ScorePostParam p, ApiCallback<ScorePostResult> cb) {
		// A null areaName is dropped by merge, so no area is sent.
		return auth(RequestFactory.POST_SCORE, cb, "leaderboard_id", p.boardSrl, "score", p.score, "area", areaName);
	}

	public void getAchievements(ApiCallback<List<Achievement>> cb, long appId) {
		request(RequestFactory.ACHIEVEMENTS, cb, "app_id", appId);
	}

	public boolean postAchievement(long achievementId, Achievement.Status status, ApiCallback<Achievement> cb) {
		return auth(RequestFactory.POST_ACHIEVEMENT, cb, "achievement_id", achievementId, "status", status);
	}

	// ---- friends, members, area

	/** ownerId below 0: the logged-in member's friends. */
	public boolean getGameFriendList(ApiCallback<PagingList<Friend>> cb, int ownerId, PagingParam paging) {
		// The null is dropped by merge, so no member_id reaches the server at all.
		return auth(RequestFactory.FRIENDS, cb, "member_id", ownerId < 0 ? null : ownerId, "page", paging.getStart(), "size", paging.getSize());
	}

	public boolean listMembers(long[] memberIds, ApiCallback<List<MemberInfo>> cb) {
		return auth(RequestFactory.LIST_MEMBERS, cb, "member_ids", memberIds);
	}

	public boolean searchMembers(ApiCallback<PagingList<MemberInfo>> cb, String keyword, String option, PagingParam paging, long appId, int friend) {
		return auth(RequestFactory.SEARCH_MEMBERS, cb, "keyword", keyword, "option", option, "page", paging.getStart(), "size", paging.getSize(),
				"search_app_id", appId, "friend", friend);
	}

	/** Sends the phone book's numbers; the answer is how many belong to members. */
	public boolean registerPhoneContacts(ApiCallback<Long> cb) {
		if (!isLoggedIn())
			return false;
		List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
		// Runs on the calling thread. The projection order matches getLong(0), getString(1) and
		// getString(2).
		try (Cursor c = ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null)) {
			// A null cursor leaves the list empty, and the empty list is still sent. The Phone
			// table has one row per number, so a contact with two numbers gives two entries.
			while (c != null && c.moveToNext())
				contacts.add(Util.newMap("contact_id", c.getLong(0), "name", c.getString(1), "phone", c.getString(2)));
		}
		request(RequestFactory.REGISTER_CONTACTS, cb, "contacts", contacts);
		return true;
	}

	/** The photo of the phone contact with that id, or null. */
	public Bitmap getContactsProfileImage(String profileImageId) {
		// Long.parseLong throws NumberFormatException for a non-numeric id before any stream is
		// opened.
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(profileImageId)));
		try {
			return in == null ? null : BitmapFactory.decodeStream(in);
		} finally {
			// Closes the stream on both the return path and the exception path.
			Util.closeQuietly(in);
		}
	}

	/** Kept for score posts; a logged-in member's area is also stored on the server. */
	public void setAreaName(String name) {
		areaName = name;
		if (isLoggedIn())
			request(RequestFactory.SET_AREA, new ApiCallbackAdapter<Boolean>(), "area", name);
	}

	public String getAreaName() {
		return areaName;
	}

	public void listDistrict(ApiCallback<List<District>> cb) {
		request(RequestFactory.DISTRICTS, cb);
	}

	public void listCounty(ApiCallback<List<District>> cb, long districtId) {
		request(RequestFactory.COUNTIES, cb, "district_id", districtId);
	}

	// ---- storage

	public boolean saveValueToStorage(String key, String data, Storage.StorageType type, ApiCallback<Boolean> cb) {
		return auth(RequestFactory.STORAGE_SAVE, cb, "type", type, "key", key, "data", data);
	}

	public boolean getValueFromStorage(Storage.StorageType type, long id, String key, ApiCallback<Storage> cb) {
		return auth(RequestFactory.STORAGE_GET, cb, "type", type, "key", key, "id", id);
	}

	public boolean listKeysFromStorage(Storage.StorageType type, ApiCallback<List<String>> cb) {
		return auth(RequestFactory.STORAGE_KEYS, cb, "type", type);
	}

	// ---- quests, notices, missions

	public boolean getQuest(long questId, ApiCallback<Quest> cb) {
		return auth(RequestFactory.QUEST, cb, "quest_id", questId);
	}

	public boolean listQuestgroups(ApiCallback<List<QuestGroup>> cb) {
		return auth(RequestFactory.QUESTGROUPS, cb);
	}

	public boolean listQuests(Long questgroupId, QuestRepeatType repeatType, QuestCompleteType completeType, ApiCallback<List<Quest>> cb) {
		return auth(RequestFactory.QUESTS, cb, "questgroup_id", questgroupId, "repeat_type", repeatType, "complete_type", completeType);
	}

	public boolean completeQuest(long questId, QuestCompleteType type, long amount, String gameAuth, ApiCallback<Quest> cb) {
		return auth(RequestFactory.COMPLETE_QUEST, cb, "quest_id", questId, "complete_type", type, "amount", amount, "game_auth", gameAuth);
	}

	public boolean completeQuests(long[] questIds, QuestCompleteType type, long amount, String gameAuth, ApiCallback<List<Quest>> cb) {
		return auth(RequestFactory.COMPLETE_QUESTS, cb, "quest_ids", questIds, "complete_type", type, "amount", amount, "game_auth", gameAuth);
	}

	public void listNotices(ApiCallback<PagingList<Notice>> cb, PagingParam paging) {
		request(RequestFactory.NOTICES, cb, "page", paging.getStart(), "size", paging.getSize());
	}

	/** id "@recent" is the newest notice. */
	public void getNotice(ApiCallback<Notice> cb, String id) {
		request(RequestFactory.NOTICE, cb, "notice_id", id);
	}

	public void listMissions(ApiCallback<PagingList<Mission>> cb, PagingParam paging) {
		request(RequestFactory.MISSIONS, cb, "page", paging.getStart(), "size", paging.getSize());
	}

	// ---- banners, cover view, app checks

	/** Cached by init, login and listPromotionBanners; null before the first answer. */
	public List<AppBanner> getPromotionBannerList() {
		return banners;
	}

	public void listPromotionBanners(ApiCallback<List<AppBanner>> cb) {
		// The hook stores the list before cb runs, so getPromotionBannerList is current inside cb.
		fetch(RequestFactory.BANNERS, cb, r -> banners = r);
	}

	private void refresh() {
		// Both requests use adapters that ignore the outcome; only the hooks matter.
		listPromotionBanners(new ApiCallbackAdapter<List<AppBanner>>());
		fetch(RequestFactory.PG_CODES, new ApiCallbackAdapter<List<String>>(), r -> pgCodes = r == null ? new ArrayList<String>() : r);
	}

	public void getPopupBanner(String bannerType, ApiCallback<CoverViewWrapper> cb) {
		request(RequestFactory.COVER_VIEW, cb, "banner_type", bannerType);
	}

	public void listCrackApps(ApiCallback<List<App>> cb) {
		request(RequestFactory.CRACK_APPS, cb);
	}

	// ---- products, inventory, purchases

	public void listProducts(ApiCallback<List<AppProduct>> cb) {
		request(RequestFactory.PRODUCTS, cb);
	}

	public void listProductsByCategory(String category, ApiCallback<List<AppProduct>> cb) {
		request(RequestFactory.PRODUCTS, cb, "category", category);
	}

	public void getProduct(long productId, ApiCallback<AppProduct> cb) {
		request(RequestFactory.GET_PRODUCT, cb, "product_id", productId);
	}

	public boolean listInventoryItems(ApiCallback<Map<String, List<PurchaseResultLog>>> cb) {
		return auth(RequestFactory.INVENTORY, cb);
	}

	public boolean listInventoryItemsByType(ProductLifeType type, ApiCallback<List<PurchaseResultLog>> cb) {
		return auth(RequestFactory.INVENTORY_BY_TYPE, cb, "life_type", type);
	}

	public boolean consumeProduct(long productId, long buyId, ApiCallback<PurchaseResultLog> cb) {
		return auth(RequestFactory.CONSUME, cb, "product_id", productId, "buy_id", buyId);
	}

	public void purchaseProductsSingleId(long accountId, long productId, int amount, String tid, String gameAuth,
			ApiCallback<List<PurchaseResultLog>> cb) {
		request(RequestFactory.PURCHASE_LIST, cb, "account_id", accountId, "product_id", productId, "amount", amount, "tid", tid, "game_auth", gameAuth);
	}

	public void purchaseProductsSingleId(long accountId, long productId, String tid, String gameAuth, ApiCallback<PurchaseResultLog> cb) {
		request(RequestFactory.PURCHASE, cb, "account_id", accountId, "product_id", productId, "tid", tid, "game_auth", gameAuth);
	}

	public void purchaseProductsMultiId(long accountId, long[] productIds, String tid, String gameAuth, ApiCallback<List<PurchaseResultLog>> cb) {
		request(RequestFactory.PURCHASE_LIST, cb, "account_id", accountId, "product_ids", productIds, "tid", tid, "game_auth", gameAuth);
	}

	public void firstPurchaseOfNonconsumable(long productId, ApiCallback<Boolean> cb) {
		request(RequestFactory.FIRST_PURCHASE, cb, "product_id", productId);
	}

	public void registerProductOfTstore(ApiCallback<AppProduct> cb, String tstoreAppId, String productId, String payId, String tid) {
		request(RequestFactory.TSTORE_PRODUCT, cb, "tstore_app_id", tstoreAppId, "product_id", productId, "pay_id", payId, "tid", tid);
	}

	public void registerGameCurrencyProductOfTstore(ApiCallback<VaProduct> cb, String tstoreAppId, String productId, String payId, String tid,
			long toMemberId) {
		request(RequestFactory.TSTORE_VAPRODUCT, cb, "tstore_app_id", tstoreAppId, "product_id", productId, "pay_id", payId, "tid", tid,
				"to_member_id", toMemberId);
	}

	/** A T-store or Olleh market purchase (store: the configured PG); time is epoch ms as text. */
	public void verifyStore(String inappId, String transactionId, String time, String applicationId, String gameAuth, ApiCallback<ProductModel> cb) {
		// store is taken from the configured PG, not from the caller.
		request(RequestFactory.VERIFY_STORE, cb, "store", config.optionalConfig.pg, "inapp_id", inappId, "transaction_id", transactionId, "time", time,
				"application_id", applicationId, "game_auth", gameAuth);
	}

	public void payFinalize(ApiCallback<Boolean> cb, String transactionId) {
		request(RequestFactory.PAY_FINALIZE, cb, "transaction_id", transactionId);
	}

	public void setMopAppId(String mopAppId) {
		this.mopAppId = mopAppId;
	}

	public void mopCheckOut(long productId, String payType, String tid, String mopTrxId, String isSecondService, String gameAuth,
			ApiCallback<Boolean> cb) {
		request(RequestFactory.MOP_CHECKOUT, cb, "product_id", productId, "pay_type", payType, "tid", tid, "mop_trx_id", mopTrxId,
				"is_second_service", isSecondService, "game_auth", gameAuth, "mop_app_id", mopAppId);
	}

	public void checkFirstPayment(ApiCallback<PaymentRequestInfo> cb, long productId, boolean isApp, String payMethod) {
		// isApp picks "app", otherwise "vcash"; the currency comes from the configured target
		// country.
		request(RequestFactory.CHECK_FIRST_PAYMENT, cb, "product_id", productId, "product_type", isApp ? "app" : "vcash", "pay_type", payMethod,
				"currency", config.targetCountry.currency);
	}

	/** Pays with the member's stored payment info, unlocked by its password. */
	public void processIdPayment(ApiCallback<ProductBase> cb, String productType, long productId, String passwd, String tid, String gameAuth,
			long toMemberId) {
		request(RequestFactory.ID_PAYMENT, cb, "product_type", productType, "product_id", productId, "passwd", passwd, "tid", tid, "game_auth",
				gameAuth, "to_member_id", toMemberId);
	}

	/** Never null. */
	public List<String> getPgCodes() {
		return pgCodes;
	}

	public void getGoogleIAPRequestInfo(String storeInAppId, String tid, ApiCallback<GoogleIAPRequest> cb) {
		request(RequestFactory.GOOGLE_IAP_REQUEST, cb, "store_inapp_id", storeInAppId, "tid", tid);
	}

	public void registerProductOfGooglePlayMarket(String signedData, String signature, String gameAuth, ApiCallback<List<GoogleIAPResult>> cb) {
		request(RequestFactory.GOOGLE_IAP_PURCHASES, cb, "signed_data", signedData, "signature", signature, "game_auth", gameAuth);
	}

	// ---- game currency, transactions

	public void listGameCurrencyProducts(ApiCallback<List<VaProduct>> cb) {
		request(RequestFactory.VA_PRODUCTS, cb);
	}

	public void listGameCurrencyProductsByCategory(String category, ApiCallback<List<VaProduct>> cb) {
		request(RequestFactory.VA_PRODUCTS, cb, "category", category);
	}

	public void getVaProduct(long productId, ApiCallback<VaProduct> cb) {
		request(RequestFactory.VA_PRODUCT_GET, cb, "product_id", productId);
	}

	public void purchaseGameCurrencyProduct(ApiCallback<VaProduct> cb, long productId, String tid, long toMemberId) {
		request(RequestFactory.VA_PURCHASE, cb, "product_id", productId, "tid", tid, "to_member_id", toMemberId);
	}

	public boolean deductAccount(ApiCallback<VaAccount> cb, long accountId, long cash, long point, long mileage, String useReason) {
		return auth(RequestFactory.DEDUCT_ACCOUNT, cb, "account_id", accountId, "cash", cash, "point", point, "mileage", mileage, "use_reason",
				useReason);
	}

	public boolean listAccounts(ApiCallback<List<VaAccount>> cb) {
		return auth(RequestFactory.ACCOUNTS, cb);
	}

	public boolean listGameCurrencyProductTransactions(long accountId, PagingParam paging, ApiCallback<PagingList<VaChargeHistory>> cb) {
		return auth(RequestFactory.ACCOUNT_HISTORY, cb, "account_id", accountId, "page", paging.getStart(), "size", paging.getSize());
	}

	public boolean listTransactions(ApiCallback<List<Payment>> cb) {
		return auth(RequestFactory.TRANSACTIONS, cb);
	}

	public boolean listIncompleteTransactions(ApiCallback<List<Payment>> cb) {
		return auth(RequestFactory.INCOMPLETE_TRANSACTIONS, cb);
	}

	public boolean completeTransaction(ApiCallback<Boolean> cb, String transactionId, String gameAuth) {
		return auth(RequestFactory.COMPLETE_TRANSACTION, cb, "transaction_id", transactionId, "game_auth", gameAuth);
	}

	public boolean getTransaction(ApiCallback<Payment> cb, String transactionId) {
		return auth(RequestFactory.TRANSACTION, cb, "transaction_id", transactionId);
	}

	// ---- push, device, SNS

	public void registerC2DM(String regId, ApiCallback<Boolean> cb) {
		request(RequestFactory.REGISTER_C2DM, cb, "reg_id", regId);
	}

	public void unRegisterC2DM(ApiCallback<Boolean> cb) {
		request(RequestFactory.UNREGISTER_C2DM, cb);
	}

	/** Once the server accepted it, UnregisterDeviceHandler wipes the stored session and the device uuid. */
	public boolean unregisterDevice(ApiCallback<Boolean> cb) {
		if (!isLoggedIn())
			return false;
		// Uses start with a custom task instead of run, so the response handler can wipe local
		// state before success. The key holds no params, so concurrent unregister calls collapse
		// into one.
		start(RequestFactory.UNREGISTER_DEVICE.name(), cb, null, p -> new UnregisterDeviceTask(this, p));
		return true;
	}

	/** The device uuid, kept in the private file brareno.uuid; a new one is made when it is missing. */
	public synchronized String getUdid() {
		// Only the file's first line is the id.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(ctx.openFileInput(UUID_FILE), StandardCharsets.UTF_8))) {
			return in.readLine();
		} catch (IOException missing) {
			String id = UUID.randomUUID().toString();
			try (FileOutputStream out = ctx.openFileOutput(UUID_FILE, Context.MODE_PRIVATE)) {
				out.write(id.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// merge calls getUdid on the worker, so there this exception ends in run's catch
				// and reaches onError.
				throw new IllegalStateException(e);
			}
			return id;
		}
	}

	/** "" when unknown or not permitted. */
	public String getPhoneNumber() {
		try {
			String n = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
			// getLine1Number may return null, which is mapped to "" as well.
			return n == null ? "" : n;
		} catch (SecurityException e) {
			return "";
		}
	}

	public boolean isSnsConnected(SnsService svc) {
		return sns.contains(svc);
	}

	/** false also when svc is not connected for the member. */
	public boolean writeOnSns(ApiCallback<Boolean> cb, SnsService svc, String msg) {
		// Short-circuits: when svc is not connected, auth is never called and cb hears nothing.
		return isSnsConnected(svc) && auth(RequestFactory.SNS_POST, cb, "service", svc, "message", msg);
	}

	// ---- raw and composite requests

	/** The whole answer body (the envelope) as text. */
	public void requestAPI(String path, String httpMethod, boolean withAccessToken, Map<String, Object> params, ApiCallback<String> cb) {
		// valueOf throws IllegalArgumentException on the caller's thread for an unknown method
		// name, before onPrepare; the identity parser passes the body through.
		run(HttpMethod.valueOf(httpMethod.toUpperCase(Locale.US)), path, params, withAccessToken, cb, null, b -> b);
	}

	/**
	 * Sends the items as one request; each item carries the common params and its filled path.
	 * extraParams (may be null) go to the composite request itself. Any failed item fails the whole.
	 */
	public void executeCompositeReq(ApiCallback<Map<String, CompositeRespItem>> cb, CompositeUrlRequest req, Map<String, Object> extraParams) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (CompositeReqItem i : req.getReqItems()) {
			// Each item gets its own full copy of credentials, udid and token.
			Map<String, Object> p = merge(i.params, true);
			items.add(Util.newMap("req_id", i.reqId, "path", RequestProcessor.fillPath(i.req.path, p), "params", p));
		}
		Map<String, Object> params = Util.newMap("method", req.method, "items", items);
		if (extraParams != null)
			params.putAll(extraParams);
		// The composite request is always sent with the token when logged in.
		run(RequestFactory.COMPOSITE.method, RequestFactory.COMPOSITE.path, params, true, cb, null, b -> {
			// The answer's data object holds one entry per reqId.
			JsonObject data = (JsonObject) RequestProcessor.parse(b, JsonObject.class);
			Map<String, CompositeRespItem> result = new LinkedHashMap<String, CompositeRespItem>();
			// LinkedHashMap keeps request order. Each entry is parsed with its own item's type,
			// and a repeated reqId overwrites the earlier one.
			for (CompositeReqItem i : req.getReqItems())
				result.put(i.reqId, new CompositeRespItem(RequestProcessor.parse(data.get(i.reqId), i.req.type)));
			return result;
		});
	}

	// ---- request machinery

	private <T> boolean auth(RequestFactory rf, ApiCallback<T> cb, Object... kv) {
		if (!isLoggedIn())
			return false;
		request(rf, cb, kv);
		return true;
	}

	private <T> void request(RequestFactory rf, ApiCallback<T> cb, Object... kv) {
		fetch(rf, cb, null, kv);
	}

	/** hook sees the result on the handler thread before the callback. */
	@SuppressWarnings("unchecked")
	private <T> void fetch(RequestFactory rf, ApiCallback<T> cb, Consumer<T> hook, Object... kv) {
		// Util.newMap takes alternating keys and values. The cast is unchecked, so rf.type must
		// produce the T that cb expects.
		run(rf.method, rf.path, Util.newMap(kv), true, cb, hook, b -> (T) RequestProcessor.parse(b, rf.type));
	}

	private <T> void run(HttpMethod m, String path, Map<String, Object> params, boolean token, ApiCallback<T> cb, Consumer<T> hook, Parser<T> parser) {
		// The key is built before merge, so token and udid are not part of it. Worked example: two
		// listNotices calls with the same paging while the first runs leave the second with
		// onAlreadyRunning only; a different page runs both.
		start(m + " " + path + " " + Util.getGson().toJson(params), cb, hook, p -> () -> {
			try {
				// Runs entirely on the worker: build (merge), execute with the BODY handler,
				// parse.
				p.onSuccess(parser.parse(RequestProcessor.execute(newRequest(m, path, params, token), RequestProcessor.BODY)));
			} catch (Exception e) {
				// Any exception, parse errors included, goes through failure and reaches onError,
				// which also ends the in-flight entry.
				p.onError(RequestProcessor.failure(e));
			}
		});
	}

	private <T> void start(String key, ApiCallback<T> cb, Consumer<T> hook, Function<ApiCallback<T>, Runnable> job) {
		Posted<T> p = new Posted<T>(key, cb, hook);
		// add returns false when the key is already present; the duplicate never touches the first
		// request's entry.
		if (!running.add(key)) {
			p.onAlreadyRunning();
			return;
		}
		// onPrepare is posted before the job is queued, and the handler runs posts in order, so
		// the caller sees onPrepare before the outcome.
		p.onPrepare();
		// job.apply(p) binds the job to this Posted, so every result the worker produces goes back
		// through the handler.
		RequestProcessor.EXECUTOR.execute(job.apply(p));
	}

	/** App credentials, udid and (when logged in and wanted) access_token, then the non-null params. */
	private Map<String, Object> merge(Map<String, Object> params, boolean token) {
		// Copies the config map so config itself is untouched; insertion order puts the
		// credentials first.
		Map<String, Object> m = new LinkedHashMap<String, Object>(config.toMap());
		// getUdid may create the uuid file on this first use.
		m.put("udid", getUdid());
		// The token is added only when asked for and a login exists.
		if (token && getAccessToken() != null)
			m.put("access_token", getAccessToken());
		if (params != null)
			for (Map.Entry<String, Object> e : params.entrySet())
				if (e.getValue() != null)
					m.put(e.getKey(), e.getValue());
		return m;
	}

	HttpUriRequest newRequest(HttpMethod m, String path, Map<String, Object> params, boolean token) throws IOException {
		// The host is chosen by the configured target server.
		return RequestProcessor.newRequest(RequestProcessor.ApiHost.getHostByApiServer(config.targetServer), m, path, merge(params, token));
	}

	/** Delivers to the wrapped callback on the init handler; a result or an error ends the in-flight entry. */
	final class Posted<T> extends WrappedApiCallback<T> {
		final String key;
		final Consumer<T> hook;

		Posted(String key, ApiCallback<T> cb, Consumer<T> hook) {
			super(cb);
			this.key = key;
			this.hook = hook;
		}

		@Override
		public void onPrepare() {
			// onPrepare and onAlreadyRunning leave the in-flight set alone, since a duplicate's
			// key belongs to the first request.
			handler.post(getOriginal()::onPrepare);
		}

		@Override
		public void onAlreadyRunning() {
			handler.post(getOriginal()::onAlreadyRunning);
		}

		@Override
		public void onSuccess(T result) {
			end(() -> {
				// The hook runs first, so state such as the login or the banners is updated before
				// the caller hears of it.
				if (hook != null)
					hook.accept(result);
				getOriginal().onSuccess(result);
			});
		}

		@Override
		public void onError(Throwable e) {
			end(() -> getOriginal().onError(e));
		}

		private void end(Runnable r) {
			handler.post(() -> {
				// The key is removed before the callback, so the callback may reissue the same
				// request at once. A repeat sent from another thread before this post runs still
				// gets onAlreadyRunning.
				running.remove(key);
				r.run();
			});
		}
	}

	/**
	 * Reads the answer of POST /v1/session/auto: "000" (or 111 with the login as data) logs in;
	 * 112 and 116 carry email, nickname and profile_img_url in error_params.
	 */
	final class AutoLogin extends ApiCallbackAdapter<String> {
		final AutologinCallback cb;

		AutoLogin(AutologinCallback cb) {
			this.cb = cb;
		}

		@Override
		public void onSuccess(String body) {
			ErrorCode code;
			LoginResult r;
			HashMap<String, String> p;
			try {
				JsonObject o = JsonParser.parseString(body).getAsJsonObject();
				// A missing result_code or malformed JSON throws a RuntimeException here.
				code = ErrorCode.getErrorCode(o.get("result_code").getAsString());
				// An absent data or error_params field leaves r or p null.
				r = Util.getGson().fromJson(o.get("data"), LoginResult.class);
				p = Util.getGson().fromJson(o.get("error_params"), RequestProcessor.ERROR_PARAMS);
			} catch (RuntimeException e) {
				// A body that cannot be read is reported as a RequestFailException, not an
				// ApiFailException.
				cb.onFail(new RequestFailException(e.toString(), e));
				return;
			}
			// API_ERR_AUTH_ADULT still logs the member in, but it is routed to the adult-auth
			// branches below.
			if (r != null && r.member != null && (code == ErrorCode.API_OK || code == ErrorCode.API_ERR_AUTH_ADULT)) {
				setRawLoginResult(r);
				refresh();
				// API_OK also ends up below when the config demands adult auth and the member's
				// flag is not Y.
				if (code == ErrorCode.API_OK && !isRequireAdultAuth())
					cb.onLoginSuccess(r.member);
				else if (Util.isSpecialCase(config.appId) && "PMANG".equals(r.member.getRegPath()))
					cb.onFailedToCertifyAdultPmang();
				else
					cb.onAdultAuthRequired(r.member);
			} else if (p != null && code == ErrorCode.API_ERR_AUTH_NEED_PASSWORD) {
				cb.onPasswdNeeded(p.get("email"), p.get("nickname"), p.get("profile_img_url"));
			} else if (p != null && code == ErrorCode.API_ERR_AUTH_ACCOUNT_MERGE_REQUIRE) {
				cb.onMemberMergeNeeded(p.get("email"), p.get("nickname"), p.get("profile_img_url"));
			} else {
				// Everything else lands here, API_OK without a member included; a null code
				// becomes API_ERR_UNKNOWN in the constructor.
				cb.onFail(new ApiFailException(code, p));
			}
		}

		@Override
		public void onError(Throwable e) {
			// Transport and HTTP failures from run arrive here already mapped by
			// RequestProcessor.failure.
			cb.onFail(e);
		}
	}

	/**
	 * Wraps logout's callback; logout delivers its events on the init handler.
	 */
	static final class LogoutCallback extends WrappedApiCallback<Boolean> {
		final PPCore core;

		LogoutCallback(PPCore core, ApiCallback callback) {
			super(callback);
			this.core = core;
		}

		@Override
		public final void onSuccess(Boolean result) {
			// Login result is cleared before the caller is notified; intentionalLogout is set before
			// onLogout runs.
			PPCore.getInstance().setRawLoginResult(null);
			this.getOriginal().onSuccess(result);
			this.core.intentionalLogout.set(true);
			// The login is already null, so this second clear reports no SNS change; it then tells
			// the listener of the logout.
			this.core.onLogout();
		}
	}

	/**
	 * Unregisters the device on a worker thread; UnregisterDeviceHandler handles the answer. callback
	 * delivers on the init handler.
	 */
	static final class UnregisterDeviceTask implements Runnable {
		final PPCore core;
		final ApiCallback<Boolean> callback;

		UnregisterDeviceTask(PPCore core, ApiCallback<Boolean> callback) {
			this.core = core;
			this.callback = callback;
		}

		@Override
		public void run() {
			try {
				// Null params mean only credentials, udid and token are sent; the handler runs on
				// this worker thread.
				RequestProcessor.execute(core.newRequest(RequestFactory.UNREGISTER_DEVICE.method, RequestFactory.UNREGISTER_DEVICE.path, null, true),
						new UnregisterDeviceHandler(this));
			} catch (Exception e) {
				// Also catches the HttpResponseException the handler throws; callback is the
				// Posted from start, so delivery still happens on the handler.
				callback.onError(RequestProcessor.failure(e));
			}
		}
	}

	static final class UnregisterDeviceHandler implements ResponseHandler<String> {
		final UnregisterDeviceTask task;

		UnregisterDeviceHandler(UnregisterDeviceTask task) {
			this.task = task;
		}

		// Clears the local device state once the server has accepted the unregister request.
		@Override
		public final String handleResponse(HttpResponse response) throws HttpResponseException {
			// An HTTP error status throws, and UnregisterDeviceTask reports it as an error with the local
			// state kept. Prefs are committed synchronously and the uuid file deleted before the
			// callback, so the callback sees cleared state.
			RequestProcessor.entity(response);
			SharedPreferences.Editor editor = this.task.core.getSharedPref().edit();
			// Removes every key in brareno.core, the session included, so the next autoLogin sends
			// none.
			editor.clear();
			editor.commit();
			// The same file as UUID_FILE, so the next getUdid creates a fresh id.
			this.task.core.ctx.deleteFile("brareno.uuid");
			Log.w("pplus", "succeeded unregister device");
			// Goes through Posted, which ends the in-flight entry and delivers on the init
			// handler.
			this.task.callback.onSuccess(Boolean.valueOf(true));
			return null;
		}
	}
}

/*
 * A catalogue of API endpoints as enum constants. Each fixes the HTTP method, a path template and
 * the reflective type Gson reads the answer's data into. A caller passes a constant's method and
 * path with a param map to RequestProcessor.newRequest, sends it, then parses the body with the
 * constant's type. Constants that share a path differ in method, placeholder names or expected
 * data shape, so the caller must pick the one matching the params it sends and the answer it
 * expects.
 */
package com.brareno.core.internal.request;

import static com.brareno.core.internal.request.HttpMethod.DELETE;
import static com.brareno.core.internal.request.HttpMethod.GET;
import static com.brareno.core.internal.request.HttpMethod.POST;
import static com.brareno.core.internal.request.HttpMethod.PUT;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.CoverViewWrapper;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.model.ProductModel;
import com.brareno.core.internal.model.RegisterResult;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.MemberAppInfo;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.Payment;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.Storage;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.GoogleIAPRequest;
import com.brareno.core.model.purchase.GoogleIAPResult;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Every API request: HTTP method, path template ({x} is filled from the param x) and the type the
 * envelope's data is read as. Constants may share a path.
 */
public enum RequestFactory {
	/**
	 * The login variants read their data as PPCore.LoginResult. Only REGISTER uses the
	 * RegisterResult subclass, which exposes the member.
	 */
	AUTO_LOGIN(POST, "/v1/session/auto", PPCore.LoginResult.class),
	LOGOUT(DELETE, "/v1/session", Boolean.class),
	LOGIN(POST, "/v1/session", PPCore.LoginResult.class),
	SNS_LOGIN(POST, "/v1/session/sns", PPCore.LoginResult.class),
	REGISTER(POST, "/v1/members", RegisterResult.class),
	MERGE_MEMBER(POST, "/v1/members/merge", PPCore.LoginResult.class),
	RESET_PASSWORD(POST, "/v1/members/password/reset", Boolean.class),
	OPTIONAL_INFO(PUT, "/v1/members/@me", Boolean.class),
	NICKNAME(PUT, "/v1/members/@me/nickname", Boolean.class),
	MEMBER_APP_INFO(GET, "/v1/members/@me/appinfo", MemberAppInfo.class),
	/**
	 * The udid param fills the path. Because this is a DELETE, it is also repeated in the query
	 * string.
	 */
	UNREGISTER_DEVICE(DELETE, "/v1/devices/{udid}", Boolean.class),
	REGISTER_C2DM(POST, "/v1/devices/push", Boolean.class),
	UNREGISTER_C2DM(DELETE, "/v1/devices/push", Boolean.class),
	/**
	 * list(...) reads data as a plain JSON array. paging(...) on the next line reads it into a
	 * PagingList of the element type instead.
	 */
	LIST_MEMBERS(GET, "/v1/members", list(MemberInfo.class)),
	SEARCH_MEMBERS(GET, "/v1/members/search", paging(MemberInfo.class)),
	FRIENDS(GET, "/v1/friends", paging(Friend.class)),
	MSG_COUNT(GET, "/v1/friends/{friend_id}/messages/count", Integer.class),
	REGISTER_CONTACTS(POST, "/v1/contacts", Long.class),
	DISTRICTS(GET, "/v1/districts", list(District.class)),
	COUNTIES(GET, "/v1/districts/{district_id}/counties", list(District.class)),
	SET_AREA(PUT, "/v1/members/@me/area", Boolean.class),
	LEADERBOARDS(GET, "/v1/apps/{app_id}/leaderboards", list(LeaderboardMenu.class)),
	/**
	 * Global and friends rankings both answer with Scores. The /me variants return only a list of
	 * Ranker entries.
	 */
	RANKS_GLOBAL(GET, "/v1/leaderboards/{leaderboard_id}/ranks/global", Scores.class),
	RANKS_FRIENDS(GET, "/v1/leaderboards/{leaderboard_id}/ranks/friends", Scores.class),
	RANKS_GLOBAL_ME(GET, "/v1/leaderboards/{leaderboard_id}/ranks/global/me", list(Ranker.class)),
	RANKS_FRIENDS_ME(GET, "/v1/leaderboards/{leaderboard_id}/ranks/friends/me", list(Ranker.class)),
	POST_SCORE(POST, "/v1/leaderboards/{leaderboard_id}/scores", ScorePostResult.class),
	ACHIEVEMENTS(GET, "/v1/apps/{app_id}/achievements", list(Achievement.class)),
	POST_ACHIEVEMENT(PUT, "/v1/achievements/{achievement_id}", Achievement.class),
	/**
	 * The three storage constants share one base path: PUT and GET use the same two-placeholder
	 * path, and the key listing uses the one-placeholder prefix.
	 */
	STORAGE_SAVE(PUT, "/v1/storage/{type}/{key}", Boolean.class),
	STORAGE_GET(GET, "/v1/storage/{type}/{key}", Storage.class),
	STORAGE_KEYS(GET, "/v1/storage/{type}", list(String.class)),
	QUEST(GET, "/v1/quests/{quest_id}", Quest.class),
	QUESTGROUPS(GET, "/v1/questgroups", list(QuestGroup.class)),
	QUESTS(GET, "/v1/quests", list(Quest.class)),
	COMPLETE_QUEST(POST, "/v1/quests/{quest_id}/complete", Quest.class),
	COMPLETE_QUESTS(POST, "/v1/quests/complete", list(Quest.class)),
	NOTICES(GET, "/v1/notices", paging(Notice.class)),
	NOTICE(GET, "/v1/notices/{notice_id}", Notice.class),
	MISSIONS(GET, "/v1/missions", paging(Mission.class)),
	BANNERS(GET, "/v1/banners", list(AppBanner.class)),
	COVER_VIEW(GET, "/v1/coverview", CoverViewWrapper.class),
	CRACK_APPS(GET, "/v1/crackapps", list(App.class)),
	APP_INFO(GET, "/v1/apps/{app_id}", App.class),
	PRODUCTS(GET, "/v1/products", list(AppProduct.class)),
	GET_PRODUCT(GET, "/v1/products/{product_id}", AppProduct.class),
	GET_PRODUCT_FROM_GOOGLEAID(GET, "/v1/googleplay/products/{store_id}", ProductBase.class),
	/**
	 * FIRST_PURCHASE and PURCHASABLE_PRODUCT send the same request but read the id from different
	 * param names. Filled params are also sent as query params, so the query key differs too.
	 */
	FIRST_PURCHASE(GET, "/v1/products/{product_id}/first_purchase", Boolean.class),
	/** true while a non-consumable is not owned yet: the first-purchase check under the caller's param name. */
	PURCHASABLE_PRODUCT(GET, "/v1/products/{productId}/first_purchase", Boolean.class),
	/**
	 * Data is an object whose string keys each map to a list of purchase logs. It is built with
	 * getParameterized because a nested generic type can't be written as a class literal.
	 */
	INVENTORY(GET, "/v1/inventory", TypeToken.getParameterized(Map.class, String.class, list(PurchaseResultLog.class)).getType()),
	/**
	 * Same path as INVENTORY, but data is read as one flat list, so the caller must pick the
	 * constant whose shape it expects.
	 */
	INVENTORY_BY_TYPE(GET, "/v1/inventory", list(PurchaseResultLog.class)),
	/**
	 * product_id fills the path and is also sent in the JSON body, since a POST body carries the
	 * whole param map.
	 */
	CONSUME(POST, "/v1/inventory/{product_id}/consume", PurchaseResultLog.class),
	/** One item, no amount param: one PurchaseResultLog. */
	PURCHASE(POST, "/v1/purchases", PurchaseResultLog.class),
	/** amount or product_ids param: a list. */
	PURCHASE_LIST(POST, "/v1/purchases", list(PurchaseResultLog.class)),
	VA_PRODUCTS(GET, "/v1/vaproducts", list(VaProduct.class)),
	VA_PRODUCT_GET(GET, "/v1/vaproducts/{product_id}", VaProduct.class),
	VA_PURCHASE(POST, "/v1/vaproducts/{product_id}/purchase", VaProduct.class),
	ACCOUNTS(GET, "/v1/accounts", list(VaAccount.class)),
	DEDUCT_ACCOUNT(POST, "/v1/accounts/{account_id}/deduct", VaAccount.class),
	ACCOUNT_HISTORY(GET, "/v1/accounts/{account_id}/history", paging(VaChargeHistory.class)),
	TRANSACTIONS(GET, "/v1/transactions", list(Payment.class)),
	INCOMPLETE_TRANSACTIONS(GET, "/v1/transactions/incomplete", list(Payment.class)),
	TRANSACTION(GET, "/v1/transactions/{transaction_id}", Payment.class),
	COMPLETE_TRANSACTION(POST, "/v1/transactions/{transaction_id}/complete", Boolean.class),
	PAY_FINALIZE(POST, "/v1/payments/finalize", Boolean.class),
	/** The member's stored payment info for a pay type; result null, "EXIST" or "INVALID". */
	INAPP_MEMBER_PAYINFO(GET, "/v1/payments/payinfo", PaymentRequestInfo.class),
	/**
	 * Same request and type as INAPP_MEMBER_PAYINFO. Both read data into PaymentRequestInfo, whose
	 * result field carries the server's answer.
	 */
	CHECK_FIRST_PAYMENT(GET, "/v1/payments/payinfo", PaymentRequestInfo.class),
	ID_PAYMENT(POST, "/v1/payments/id", ProductBase.class),
	MOP_CHECKOUT(POST, "/v1/mop/checkout", Boolean.class),
	TSTORE_PRODUCT(POST, "/v1/tstore/products", AppProduct.class),
	TSTORE_VAPRODUCT(POST, "/v1/tstore/vaproducts", VaProduct.class),
	/**
	 * The two T store verify constants are identical in method, path and type.
	 */
	VERIFY_TSTORE_PAYMENT_OF_APP_PRODUCT_2(GET, "/v1/tstore/verify", Boolean.class),
	VERIFY_TSTORE_PAYMENT_OF_VA_PRODUCT_2(GET, "/v1/tstore/verify", Boolean.class),
	VERIFY_STORE(POST, "/v1/stores/verify", ProductModel.class),
	GOOGLE_IAP_REQUEST(GET, "/v1/googleplay/request", GoogleIAPRequest.class),
	GOOGLE_IAP_PURCHASES(POST, "/v1/googleplay/purchases", list(GoogleIAPResult.class)),
	PG_CODES(GET, "/v1/pgcodes", list(String.class)),
	/** data: one envelope per req_id. */
	COMPOSITE(POST, "/v1/composite", JsonObject.class),
	/**
	 * {service} is filled from the service param, and the JSON body still carries that param as
	 * well.
	 */
	SNS_POST(POST, "/v1/sns/{service}/posts", Boolean.class),
	;

	/**
	 * These public final fields are read directly by callers. type is a reflective Type so it can
	 * hold generic shapes like List<Quest>, which a Class can't express.
	 */
	public final HttpMethod method;
	public final String path;
	public final Type type;

	RequestFactory(HttpMethod method, String path, Type type) {
		this.method = method;
		this.path = path;
		this.type = type;
	}

	/**
	 * Runs while the constants initialise, before any static field of this enum is set, so this
	 * method and paging must not read static fields.
	 */
	private static Type list(Type t) {
		return TypeToken.getParameterized(List.class, t).getType();
	}

	/**
	 * For example, paging(Notice.class) gives PagingList<Notice>, so Gson fills a paged wrapper
	 * instead of a bare array.
	 */
	private static Type paging(Type t) {
		return TypeToken.getParameterized(PagingList.class, t).getType();
	}
}

/*
 * Gives every PPDelegate callback a default that writes one line under the tag "pplus". Success
 * callbacks log the event name and drop their payload. Failure callbacks append the Throwable
 * through string concatenation, which prints "null" when none is given. incompletePurchase logs at
 * warning level, and onPostAchievementStatus is the one default with a visible effect: it queues
 * an achievement toast. A subclass that overrides a method without calling super loses that log
 * line or toast.
 */
package com.brareno.ui;

import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.internal.model.Mission;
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
import com.brareno.core.model.Payment;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.internal.ExtendedToastQueueHelper;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

import java.util.List;
import java.util.Map;

/**
 * The default delegate: every event is only written to the debug log. Games subclass it and override
 * what they want to hear.
 */
public class PPDelegateImpl implements PPDelegate {
	/**
	 * Every default goes through this method, so changing the tag or level here changes all of the
	 * class's log output at once. Parameters named d in several callbacks do not hide it, because
	 * Java looks up method names and variable names separately.
	 */
	private static void d(String msg) {
		Utility.Log.d("pplus", msg);
	}

	/**
	 * The UIType value is joined into the message, so the line shows which value opened or closed,
	 * or "null".
	 */
	@Override public void onBrareNoAppear(UIType type) { d("onBrareNoAppear " + type); }
	@Override public void onBrareNoDisappear(UIType type) { d("onBrareNoDisappear " + type); }
	/**
	 * Logged at warning level with the uuid, unlike the debug lines used everywhere else.
	 */
	@Override public void incompletePurchase(String uuid) { Utility.Log.w("pplus", "incompletePurchase " + uuid); }
	@Override public void onAccountTransform() { d("onAccountTransform"); }
	@Override public void onOpenMessagePostingView() { d("onOpenMessagePostingView"); }
	@Override public void onPostMessage() { d("onPostMessage"); }
	/**
	 * This failure gets an SnsService, an SnsBundle and a boolean but no Throwable, so only the
	 * event name is logged.
	 */
	@Override public void onPostMessageFail(SnsService a, SnsBundle b, boolean c) { d("onPostMessageFail"); }
	/**
	 * The exception is logged; the boolean flag is dropped.
	 */
	@Override public void onLoginFail(boolean a, Throwable e) { d("onLoginFail " + e); }
	/**
	 * A null member is checked before its nickname is read, so onLogin(null) logs "onLogin null"
	 * rather than throwing.
	 */
	@Override public void onLogin(Member member) { d("onLogin " + (member == null ? null : member.getNickname())); }
	@Override public void onPostToSns(SnsService a) { d("onPostToSns"); }
	@Override public void onPostToSnsFail(SnsService a, Throwable e) { d("onPostToSnsFail " + e); }
	/**
	 * District items are Parcelable, so an override can put them straight into an Intent or
	 * Bundle.
	 */
	@Override public void onListArea(List<District> a) { d("onListArea"); }
	@Override public void onListAreaFail(Throwable e) { d("onListAreaFail " + e); }
	/**
	 * Members arrive as MemberInfo lists; the failure keeps the long[] it was given but logs only
	 * the exception.
	 */
	@Override public void onListMembers(List<MemberInfo> a) { d("onListMembers"); }
	@Override public void onListMembersFail(long[] a, Throwable e) { d("onListMembersFail " + e); }
	/**
	 * Friend results are PagingList pages: an override reads isHasMore and getNext to fetch the
	 * following page.
	 */
	@Override public void onListFriend(PagingList<Friend> a) { d("onListFriend"); }
	@Override public void onListFriendFail(Throwable e) { d("onListFriendFail " + e); }
	/**
	 * The search failure gets back the String, SearchMembersOption and two longs it was called
	 * with; none of them is logged.
	 */
	@Override public void onSearchMembersFail(String a, Friend.SearchMembersOption b, long c, long d, Throwable e) { d("onSearchMembersFail " + e); }
	@Override public void onSearchMembers(PagingList<MemberInfo> a) { d("onSearchMembers"); }
	/**
	 * Quest groups and quests arrive as plain Lists; the single-quest callbacks take a long before
	 * the Quest or exception.
	 */
	@Override public void onListQuestgroups(List<QuestGroup> a) { d("onListQuestgroups"); }
	@Override public void onListQuestgroupsFail(Throwable e) { d("onListQuestgroupsFail " + e); }
	@Override public void onListQuests(List<Quest> a) { d("onListQuests"); }
	@Override public void onListQuestsFail(Throwable e) { d("onListQuestsFail " + e); }
	@Override public void onGetQuest(long a, Quest b) { d("onGetQuest"); }
	@Override public void onGetQuestFail(long a, Throwable e) { d("onGetQuestFail " + e); }
	/**
	 * Quest completion callbacks get the QuestCompleteType and long arguments with the resulting
	 * Quest or list; the failures keep those arguments and add the exception.
	 */
	@Override public void onCompleteQuest(long a, QuestCompleteType b, long c, Quest d) { d("onCompleteQuest"); }
	@Override public void onCompleteQuestFail(long a, QuestCompleteType b, long c, Throwable e) { d("onCompleteQuestFail " + e); }
	@Override public void onCompleteQuests(long[] a, QuestCompleteType b, long c, List<Quest> d) { d("onCompleteQuests"); }
	@Override public void onCompleteQuestsFail(long[] a, QuestCompleteType b, long c, Throwable e) { d("onCompleteQuestsFail " + e); }
	/**
	 * Payment results arrive as lists or single records keyed by a String.
	 */
	@Override public void onListIncompleteTransactions(List<Payment> a) { d("onListIncompleteTransactions"); }
	@Override public void onListIncompleteTransactionsFail(Throwable e) { d("onListIncompleteTransactionsFail " + e); }
	@Override public void onListTransactions(List<Payment> a) { d("onListTransactions"); }
	@Override public void onListTransactionsFail(Throwable e) { d("onListTransactionsFail " + e); }
	@Override public void onGetTransaction(String a, Payment b) { d("onGetTransaction"); }
	@Override public void onGetTransactionFail(String a, Throwable e) { d("onGetTransactionFail " + e); }
	/**
	 * The Boolean is boxed and may be null, but the default never reads it.
	 */
	@Override public void onCompleteTransaction(String a, Boolean b) { d("onCompleteTransaction"); }
	@Override public void onCompleteTransactionFail(String a, Throwable e) { d("onCompleteTransactionFail " + e); }
	/**
	 * Also a boxed Boolean, left unread here.
	 */
	@Override public void onFirstPurchaseOfNonconsumable(long a, Boolean b) { d("onFirstPurchaseOfNonconsumable"); }
	@Override public void onFirstPurchaseOfNonconsumableFail(long a, Throwable e) { d("onFirstPurchaseOfNonconsumableFail " + e); }
	/**
	 * Game-currency products arrive as VaProduct, singly or as a list, and the category variants
	 * get their String back with the list.
	 */
	@Override public void onGetGameCurrencyProduct(VaProduct a) { d("onGetGameCurrencyProduct"); }
	@Override public void onGetGameCurrencyProductFail(long a, Throwable e) { d("onGetGameCurrencyProductFail " + e); }
	@Override public void onGetMemberAppInfo(MemberAppInfo a) { d("onGetMemberAppInfo"); }
	@Override public void onGetMemberAppInfoFail(Throwable e) { d("onGetMemberAppInfoFail " + e); }
	@Override public void onListGameCurrencyProducts(List<VaProduct> a) { d("onListGameCurrencyProducts"); }
	@Override public void onListGameCurrencyProductsFail(Throwable e) { d("onListGameCurrencyProductsFail " + e); }
	@Override public void onListGameCurrencyProductsByCategory(String a, List<VaProduct> b) { d("onListGameCurrencyProductsByCategory"); }
	@Override public void onListGameCurrencyProductsByCategoryFail(String a, Throwable e) { d("onListGameCurrencyProductsByCategoryFail " + e); }
	/**
	 * The purchase success carries only a long, a String and a long, none of them logged.
	 */
	@Override public void onPurchaseGameCurrencyProduct(long a, String b, long c) { d("onPurchaseGameCurrencyProduct"); }
	@Override public void onPurchaseGameCurrencyProductFail(long a, String b, long c, Throwable e) { d("onPurchaseGameCurrencyProductFail " + e); }
	/**
	 * History rows come as a PagingList<VaChargeHistory> and page the same way as friend lists.
	 */
	@Override public void onListGameCurrencyProductTransactions(PagingList<VaChargeHistory> a) { d("onListGameCurrencyProductTransactions"); }
	@Override public void onListGameCurrencyProductTransactionsFail(Throwable e) { d("onListGameCurrencyProductTransactionsFail " + e); }
	/**
	 * Account callbacks carry VaAccount records whose balances are text.
	 */
	@Override public void onListAccounts(List<VaAccount> a) { d("onListAccounts"); }
	@Override public void onListAccountsFail(Throwable e) { d("onListAccountsFail " + e); }
	@Override public void onDeductAccount(VaAccount a) { d("onDeductAccount"); }
	/**
	 * The deduction failure keeps four longs and a String besides the exception; only the
	 * exception is logged.
	 */
	@Override public void onDeductAccountFail(long a, long b, long c, long d, String f, Throwable e) { d("onDeductAccountFail " + e); }
	/**
	 * Consuming hands back the PurchaseResultLog of the used item, with its remainCount.
	 */
	@Override public void onConsumeProduct(PurchaseResultLog a) { d("onConsumeProduct"); }
	@Override public void onConsumeProductFail(long a, Throwable e) { d("onConsumeProductFail " + e); }
	/**
	 * Inventory arrives grouped in a Map from String keys to item lists, or as one flat list in
	 * the by-type variant.
	 */
	@Override public void onListInventoryItems(Map<String, List<PurchaseResultLog>> a) { d("onListInventoryItems"); }
	@Override public void onListInventoryItemsFail(Throwable e) { d("onListInventoryItemsFail " + e); }
	@Override public void onListInventoryItemsByType(List<PurchaseResultLog> a) { d("onListInventoryItemsByType"); }
	@Override public void onListInventoryItemsByTypeFail(Throwable e) { d("onListInventoryItemsByTypeFail " + e); }
	/**
	 * onPurchase gets two Strings, a long and a boolean; its failure keeps a String and a long
	 * with the exception.
	 */
	@Override public void onPurchase(String a, String b, long c, boolean d) { d("onPurchase"); }
	@Override public void onPurchaseFail(String a, long b, Throwable e) { d("onPurchaseFail " + e); }
	/**
	 * App product callbacks mirror the game-currency ones, with AppProduct in place of VaProduct.
	 */
	@Override public void onListProductsFail(Throwable e) { d("onListProductsFail " + e); }
	@Override public void onListProducts(List<AppProduct> a) { d("onListProducts"); }
	@Override public void onListProductsByCategory(String a, List<AppProduct> b) { d("onListProductsByCategory"); }
	@Override public void onListProductsByCategoryFail(String a, Throwable e) { d("onListProductsByCategoryFail " + e); }
	@Override public void onGetProductFail(long a, Throwable e) { d("onGetProductFail " + e); }
	@Override public void onGetProduct(AppProduct a) { d("onGetProduct"); }
	/**
	 * Banner and achievement lists reach an override as AppBanner and Achievement objects.
	 */
	@Override public void onListPromotionBanners(List<AppBanner> a) { d("onListPromotionBanners"); }
	@Override public void onListPromotionBannersFail(Throwable e) { d("onListPromotionBannersFail " + e); }
	@Override public void onListAchievement(List<Achievement> a) { d("onListAchievement"); }
	@Override public void onListAchievementFail(Throwable e) { d("onListAchievementFail " + e); }
	@Override public void onClosePromotionBanner() { d("onClosePromotionBanner"); }
	/** Shows the achievement toast banner (see PP.showToastBanner and PP.updateToastBannerDisplayState). */
	@Override public void onPostAchievementStatus(Achievement achievement) {
		// The done text is chosen when doneYn is Y and the unlock text otherwise, a null doneYn
		// included; it is then formatted with the title. A null achievement throws
		// NullPointerException here.
		String s = ResourceUtil.getResource().getString(ResourceUtil.get_string(achievement.getDoneYn() == YN.Y ? "pp_noti_achv_post_done" : "pp_noti_achv_post_unlock"), achievement.getTitle());
		// Handed to the shared toast helper under the achievement type constant rather than
		// logged.
		ExtendedToastQueueHelper.getInstance().showToast(PP.TOASTBANNER_TYPE_ACHIEVEMENT, s);
	}
	@Override public void onPostAchievementStatusFail(long a, Throwable e) { d("onPostAchievementStatusFail " + e); }
	@Override public void onPopupBannerTouched() { d("onPopupBannerTouched"); }
	/**
	 * An override must null-check both ScorePostResult fields before unboxing them.
	 */
	@Override public void onSubmitScore(ScorePostResult a) { d("onSubmitScore"); }
	@Override public void onSubmitScoreFail(long a, Throwable e) { d("onSubmitScoreFail " + e); }
	/**
	 * The ForMe variants return the LeaderboardParam with a List<Ranker>; the full rankings come
	 * as Scores, a PagingList of Ranker.
	 */
	@Override public void onListLeaderboardRankForMeInGlobal(LeaderboardParam a, List<Ranker> b) { d("onListLeaderboardRankForMeInGlobal"); }
	@Override public void onListLeaderboardRankForMeInGlobalFail(LeaderboardParam a, Throwable e) { d("onListLeaderboardRankForMeInGlobalFail " + e); }
	@Override public void onListLeaderboardRankForMeInFriends(LeaderboardParam a, List<Ranker> b) { d("onListLeaderboardRankForMeInFriends"); }
	@Override public void onListLeaderboardRankForMeInFriendsFail(LeaderboardParam a, Throwable e) { d("onListLeaderboardRankForMeInFriendsFail " + e); }
	@Override public void onListLeaderboardRankInGlobal(Scores a) { d("onListLeaderboardRankInGlobal"); }
	/**
	 * Failures return the LeaderboardParam, so an override can repeat the same query.
	 */
	@Override public void onListLeaderboardRankInGlobalFail(LeaderboardParam a, Throwable e) { d("onListLeaderboardRankInGlobalFail " + e); }
	@Override public void onListLeaderboardRankInFriends(Scores a) { d("onListLeaderboardRankInFriends"); }
	@Override public void onListLeaderboardRankInFriendsFail(LeaderboardParam a, Throwable e) { d("onListLeaderboardRankInFriendsFail " + e); }
	@Override public void onListLeaderboard(List<LeaderboardMenu> a) { d("onListLeaderboard"); }
	@Override public void onListLeaderboardFail(Throwable e) { d("onListLeaderboardFail " + e); }
	/**
	 * The first adult check failure takes no arguments; only the authentication failure carries an
	 * exception.
	 */
	@Override public void onFailedToCertifyAdultPmang() { d("onFailedToCertifyAdultPmang"); }
	@Override public void onFailedAdultAuthentication(Throwable e) { d("onFailedAdultAuthentication " + e); }
	/**
	 * Storage callbacks receive the StorageType together with a long and String arguments.
	 */
	@Override public void onGetValueFromStorage(Storage.StorageType a, long b, String c, String d) { d("onGetValueFromStorage"); }
	@Override public void onGetValueFromStorageFail(Storage.StorageType a, long b, String c, Throwable e) { d("onGetValueFromStorageFail " + e); }
	/**
	 * Key listing delivers a List<String>; its failure keeps only the StorageType and the
	 * exception.
	 */
	@Override public void onListKeysFromStorage(List<String> a) { d("onListKeysFromStorage"); }
	@Override public void onListKeysFromStorageFail(Storage.StorageType a, Throwable e) { d("onListKeysFromStorageFail " + e); }
	@Override public void onSaveValueToStorage(Storage.StorageType a, String b) { d("onSaveValueToStorage"); }
	@Override public void onSaveValueToStorageFail(Storage.StorageType a, String b, String c, Throwable e) { d("onSaveValueToStorageFail " + e); }
	/**
	 * Generic API calls hand back two Strings on success, or a String and the exception.
	 */
	@Override public void onRequestAPI(String a, String b) { d("onRequestAPI"); }
	@Override public void onRequestAPIFail(String a, Throwable e) { d("onRequestAPIFail " + e); }
	@Override public void onRegisterDeviceTokenToPushServer() { d("onRegisterDeviceTokenToPushServer"); }
	/**
	 * The token registration failure carries only a String and the unregistration failure carries
	 * nothing, so neither logs an exception.
	 */
	@Override public void onRegisterDeviceTokenToPushServerFail(String a) { d("onRegisterDeviceTokenToPushServerFail"); }
	@Override public void onUnregisterDeviceTokenToPushServer() { d("onUnregisterDeviceTokenToPushServer"); }
	@Override public void onUnregisterDeviceTokenToPushServerFail() { d("onUnregisterDeviceTokenToPushServerFail"); }
	/**
	 * The boolean given on device unregistration is ignored by the default.
	 */
	@Override public void onUnregisterDevice(boolean a) { d("onUnregisterDevice"); }
	@Override public void onUnregisterDeviceFail(Throwable e) { d("onUnregisterDeviceFail " + e); }
	@Override public void onRegisterPhoneContacts() { d("onRegisterPhoneContacts"); }
	@Override public void onRegisterPhoneContactsFail(Throwable e) { d("onRegisterPhoneContactsFail " + e); }
	/**
	 * Takes two Strings and has no failure counterpart.
	 */
	@Override public void queryPurchaseProperties(String a, String b) { d("queryPurchaseProperties"); }
	/**
	 * Profile change events carry a Member, the new nickname String, or nothing in the image case.
	 */
	@Override public void onMemberInfoChanged(Member a) { d("onMemberInfoChanged"); }
	@Override public void onNicknameChanged(String a) { d("onNicknameChanged"); }
	@Override public void onProfileImageChanged() { d("onProfileImageChanged"); }
	/**
	 * Notices come singly or as a PagingList<Notice>; missions come as a PagingList<Mission>.
	 */
	@Override public void onGetNotice(Notice a) { d("onGetNotice"); }
	@Override public void onGetNoticeFail(long a, Throwable e) { d("onGetNoticeFail " + e); }
	@Override public void onListNotices(PagingList<Notice> a) { d("onListNotices"); }
	@Override public void onListNoticesFail(Throwable e) { d("onListNoticesFail " + e); }
	@Override public void onListMissions(PagingList<Mission> a) { d("onListMissions"); }
	@Override public void onListMissionsFail(Throwable e) { d("onListMissionsFail " + e); }
	/**
	 * Each restored product arrives as a ProductBase, so an override can use instanceof to tell
	 * AppProduct from VaProduct.
	 */
	@Override public void onCompleteRestoredTransaction(ProductBase a) { d("onCompleteRestoredTransaction"); }
	@Override public void onRestoreCompletedPurchases() { d("onRestoreCompletedPurchases"); }
	@Override public void onRestoreCompletedPurchasesFail(Throwable e) { d("onRestoreCompletedPurchasesFail " + e); }
	/**
	 * Both purchase variants return PurchaseResultLog lists; their failures keep the call's ids,
	 * counts and Strings besides the exception.
	 */
	@Override public void onPurchaseProductsMultiId(List<PurchaseResultLog> a) { d("onPurchaseProductsMultiId"); }
	@Override public void onPurchaseProductsMultiIdFail(long a, long[] b, String c, Throwable e) { d("onPurchaseProductsMultiIdFail " + e); }
	@Override public void onPurchaseProductsSingleId(List<PurchaseResultLog> a) { d("onPurchaseProductsSingleId"); }
	@Override public void onPurchaseProductsSingleIdFail(long a, long b, int c, String d, String f, Throwable e) { d("onPurchaseProductsSingleIdFail " + e); }
	/**
	 * Logout and SNS connection changes have no failure counterparts; the SNS event gets the
	 * service and a boolean.
	 */
	@Override public void onLogout() { d("onLogout"); }
	@Override public void onSnsConnectStatusChanged(SnsService a, boolean b) { d("onSnsConnectStatusChanged"); }
}

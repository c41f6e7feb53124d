package com.brareno.ui;

import com.brareno.core.PPStatusListener;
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
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;

import java.util.List;
import java.util.Map;

/**
 * <code>PPDelegate</code> receives callbacks of BrareNo SDK events.
 */
public interface PPDelegate extends PPStatusListener {

    /**
     * Called when brareno UI is visible to user
     *
     * @param type UIType
     */
    public void onBrareNoAppear(UIType type);

    /**
     * Called when brareno UI is invisible from user
     *
     * @param type UIType
     */
    public void onBrareNoDisappear(UIType type);

    /**
     * Called for an incomplete purchase.
     */
    void incompletePurchase(final String uuid);

    /**
     * Occurs when account has been transformed.
     */
    void onAccountTransform();

    /**
     * Occurs when user opens message posting dialog.
     */
    void onOpenMessagePostingView();

    /**
     * Occurs when user posts message to SNS.
     */
    void onPostMessage();

    /**
     * Occurs when posting to SNS fails.
     */
    void onPostMessageFail(SnsService service, SnsBundle bundle, boolean willRetry);

    /**
     * Called when login failed.
     */
    public void onLoginFail(boolean unrecoverable, Throwable throwable);

    /**
     * Called when login has succeeded.
     *
     * @param member logged in member
     */
    public void onLogin(Member member);

    /**
     * Callbacks come in success/fail pairs. Most Fail variants carry the Throwable plus some
     * request arguments, so a handler can tell which call failed without keeping its own state.
     */
    public void onPostToSns(SnsService service);

    public void onPostToSnsFail(SnsService service, Throwable throwable);

    /**
     * PP.listArea returns void. Apart from its ApiCallback, this pair is the only signal of that
     * request's outcome.
     */
    public void onListArea(List<District> districts);

    public void onListAreaFail(Throwable throwable);

    /**
     * Only the failure callback echoes memberIds. On success, results must be matched to the
     * request by the members themselves.
     */
    public void onListMembers(List<MemberInfo> members);

    public void onListMembersFail(long[] memberIds, Throwable throwable);

    public void onListFriend(PagingList<Friend> memberInfoList);

    public void onListFriendFail(Throwable throwable);

    /**
     * The failure carries keyword, option, start and size but not appId or includeFriends.
     */
    public void onSearchMembersFail(String keyword, Friend.SearchMembersOption option, long start, long size, Throwable throwable);

    public void onSearchMembers(PagingList<MemberInfo> members);

    public void onListQuestgroups(List<QuestGroup> groups);

    public void onListQuestgroupsFail(Throwable throwable);

    public void onListQuests(List<Quest> quests);

    public void onListQuestsFail(Throwable throwable);

    /**
     * Both outcomes carry questId, so concurrent getQuest calls can be told apart.
     */
    public void onGetQuest(long questId, Quest quest);

    public void onGetQuestFail(long questId, Throwable throwable);

    /**
     * Echoes filter and value from completeQuest alongside the resulting quest.
     */
    public void onCompleteQuest(long questId, QuestCompleteType filter, long value, Quest quest);

    public void onCompleteQuestFail(long questId, QuestCompleteType filter, long value, Throwable throwable);

    /**
     * questIds is the array that was given to PP.completeQuests.
     */
    public void onCompleteQuests(long[] questIds, QuestCompleteType filter, long value, List<Quest> quests);

    public void onCompleteQuestsFail(long[] questIds, QuestCompleteType filter, long value, Throwable throwable);

    public void onListIncompleteTransactions(List<Payment> payments);

    public void onListIncompleteTransactionsFail(Throwable throwable);

    public void onListTransactions(List<Payment> payments);

    public void onListTransactionsFail(Throwable throwable);

    /**
     * Keyed by the transaction id that was passed to PP.getTransaction.
     */
    public void onGetTransaction(String transactionId, Payment payment);

    public void onGetTransactionFail(String transactionId, Throwable throwable);

    /**
     * isSuccess is a boxed Boolean. Unboxing a null value throws NullPointerException, so compare
     * with Boolean.TRUE.
     */
    public void onCompleteTransaction(String platformItemId, Boolean isSuccess);

    public void onCompleteTransactionFail(String platformItemId, Throwable throwable);

    /**
     * checkPurchased is boxed as well, so the same null caution applies before unboxing.
     */
    public void onFirstPurchaseOfNonconsumable(long productId, Boolean checkPurchased);

    public void onFirstPurchaseOfNonconsumableFail(long productId, Throwable throwable);

    public void onGetGameCurrencyProduct(VaProduct product);

    public void onGetGameCurrencyProductFail(long productId, Throwable throwable);

    public void onGetMemberAppInfo(MemberAppInfo memberAppInfo);

    public void onGetMemberAppInfoFail(Throwable throwable);

    public void onListGameCurrencyProducts(List<VaProduct> products);

    public void onListGameCurrencyProductsFail(Throwable throwable);

    public void onListGameCurrencyProductsByCategory(String category, List<VaProduct> products);

    public void onListGameCurrencyProductsByCategoryFail(String category, Throwable throwable);

    /**
     * Both outcomes echo productId and toMemberId from PP.purchaseGameCurrencyProduct, with the
     * transaction id it returned.
     */
    public void onPurchaseGameCurrencyProduct(long productId, String transactionId, long toMemberId);

    public void onPurchaseGameCurrencyProductFail(long productId, String transactionId, long toMemberId, Throwable throwable);

    public void onListGameCurrencyProductTransactions(PagingList<VaChargeHistory> chargeHistoryPagingList);

    public void onListGameCurrencyProductTransactionsFail(Throwable throwable);

    public void onListAccounts(List<VaAccount> accounts);

    public void onListAccountsFail(Throwable throwable);

    public void onDeductAccount(VaAccount account);

    /**
     * Echoes every argument of PP.deductAccount.
     */
    public void onDeductAccountFail(long accountId, long cash, long point, long mileage, String useReason, Throwable throwable);

    public void onConsumeProduct(PurchaseResultLog purchaseResultLog);

    /**
     * @param productId id of the product whose purchase was going to be consumed
     */
    public void onConsumeProductFail(long productId, Throwable throwable);

    /**
     * @param purchaseResultLogList purchase information grouped by key
     */
    public void onListInventoryItems(Map<String, List<PurchaseResultLog>> purchaseResultLogList);

    public void onListInventoryItemsFail(Throwable throwable);

    /**
     * @param purchaseResultLogList list of purchase information return value of api
     */
    public void onListInventoryItemsByType(List<PurchaseResultLog> purchaseResultLogList);

    public void onListInventoryItemsByTypeFail(Throwable throwable);

    /**
     * purchaseTime is in milliseconds since the epoch.
     */
    public void onPurchase(String inAppId, String transactionId, long purchaseTime, boolean isRestored);

    /**
     * The failure carries the in-app id and purchase time but no transaction id.
     */
    void onPurchaseFail(String inAppId, long purchaseTime, Throwable throwable);

    public void onListProductsFail(Throwable throwable);

    public void onListProducts(List<AppProduct> productInfoList);

    public void onListProductsByCategory(String category, List<AppProduct> productInfoList);

    public void onListProductsByCategoryFail(String category, Throwable throwable);

    public void onGetProductFail(long productId, Throwable throwable);

    public void onGetProduct(AppProduct product);

    /**
     * @param bannerInfoList return value of api
     */
    public void onListPromotionBanners(List<AppBanner> bannerInfoList);

    public void onListPromotionBannersFail(Throwable throwable);

    public void onListAchievement(List<Achievement> achievementInfoList);

    public void onListAchievementFail(Throwable throwable);

    public void onClosePromotionBanner();

    public void onPostAchievementStatus(Achievement achievementInfo);

    public void onPostAchievementStatusFail(long achievementId, Throwable throwable);

    public void onPopupBannerTouched();

    public void onSubmitScore(ScorePostResult postResult);

    /**
     * Only the leaderboard id is echoed, not the whole ScorePostParam.
     */
    public void onSubmitScoreFail(long leaderboardId, Throwable throwable);

    /**
     * The rank-for-me callbacks echo the LeaderboardParam on both outcomes. The paged rank
     * callbacks echo it only on failure.
     */
    public void onListLeaderboardRankForMeInGlobal(LeaderboardParam leaderboardParam, List<Ranker> rank);

    public void onListLeaderboardRankForMeInGlobalFail(LeaderboardParam leaderboardParam, Throwable throwable);

    public void onListLeaderboardRankForMeInFriends(LeaderboardParam leaderboardParam, List<Ranker> rank);

    public void onListLeaderboardRankForMeInFriendsFail(LeaderboardParam leaderboardParam, Throwable throwable);

    public void onListLeaderboardRankInGlobal(Scores scores);

    public void onListLeaderboardRankInGlobalFail(LeaderboardParam leaderboardParam, Throwable throwable);

    public void onListLeaderboardRankInFriends(Scores scores);

    public void onListLeaderboardRankInFriendsFail(LeaderboardParam leaderboardParam, Throwable throwable);

    public void onListLeaderboard(final List<LeaderboardMenu> leaderboardMenuInfoArrayList);

    public void onListLeaderboardFail(Throwable throwable);

    public void onFailedToCertifyAdultPmang();

    public void onFailedAdultAuthentication(final Throwable throwable);

    /**
     * sid is the appId that was passed to PP.getValueFromStorage. The value arrives as a String,
     * not as the Storage object the ApiCallback receives.
     */
    void onGetValueFromStorage(final Storage.StorageType storageType, final long sid, final String key, final String value);

    void onGetValueFromStorageFail(final Storage.StorageType storageType, final long sid, final String key, final Throwable throwable);

    void onListKeysFromStorage(final List<String> storageList);

    void onListKeysFromStorageFail(Storage.StorageType storageType, Throwable throwable);

    /**
     * Success carries only the raw response string. The saved key and value are echoed only on
     * failure.
     */
    void onSaveValueToStorage(final Storage.StorageType storageType, final String httpEntity);

    void onSaveValueToStorageFail(final Storage.StorageType storageType, final String key, final String value, final Throwable throwable);

    /**
     * Reports by uri only, without the method or body of PP.requestAPI. Two concurrent calls to
     * the same uri cannot be told apart here.
     */
    public void onRequestAPI(String uri, String httpEntity);

    public void onRequestAPIFail(String uri, Throwable throwable);

    public void onRegisterDeviceTokenToPushServer();

    /**
     * The failure carries the token but no Throwable. The unregister failure below carries nothing
     * at all.
     */
    public void onRegisterDeviceTokenToPushServerFail(String deviceToken);

    public void onUnregisterDeviceTokenToPushServer();

    public void onUnregisterDeviceTokenToPushServerFail();

    /**
     * result unregister device
     */
    void onUnregisterDevice(boolean isUnregistered);

    void onUnregisterDeviceFail(Throwable throwable);

    /**
     * Called when phone contacts have been registered.
     */
    void onRegisterPhoneContacts();

    /**
     * Called when registering phone contacts failed.
     */
    void onRegisterPhoneContactsFail(Throwable throwable);

    public void queryPurchaseProperties(String inAppId, String transactionId);


    /**
     * Called when member info changed
     */
    @Override
    void onMemberInfoChanged(Member member);

    /**
     * Called when you change nickname
     */
    @Override
    void onNicknameChanged(String nickname);

    /**
     * Called when you change profile image
     */
    @Override
    void onProfileImageChanged();

    /**
     * Called when you success get notice from server
     */
    void onGetNotice(Notice notice);

    /**
     * Called when you fail to get notice
     */
    void onGetNoticeFail(long id, Throwable throwable);

    /**
     * Called when you success list notices from server
     *
     * @param pagingInfo has list of notices and paging parameter
     */
    void onListNotices(PagingList<Notice> pagingInfo);

    /**
     * Called when you fail to get list of notices
     */
    void onListNoticesFail(Throwable throwable);

    /**
     * Called when you success list missions from server
     *
     * @param pagingInfo has list of missions and paging parameter
     */
    void onListMissions(PagingList<Mission> pagingInfo);

    /**
     * Called when you fail to get list of missions
     */
    void onListMissionsFail(Throwable throwable);

    /**
     * Called when a restored transaction has completed.
     */
    void onCompleteRestoredTransaction(ProductBase product);

    /**
     * Called when completed purchases have been restored.
     */
    void onRestoreCompletedPurchases();

    void onRestoreCompletedPurchasesFail(Throwable throwable);

    void onPurchaseProductsMultiId(List<PurchaseResultLog> purchaseResultLog);

    /**
     * Echoes accountId, productIds and gameAuth from PP.purchaseProductsMultiId.
     */
    void onPurchaseProductsMultiIdFail(long accountId, long[] productIds, String gameAuth, Throwable throwable);

    void onPurchaseProductsSingleId(List<PurchaseResultLog> purchaseResultLog);

    /**
     * Echoes the arguments of PP.purchaseProductsSingleId, with the transaction id it returned put
     * before gameAuth.
     */
    void onPurchaseProductsSingleIdFail(long accountId, long productId, int amount, String transactionId, String gameAuth, Throwable throwable);

    /**
     * Passed to onBrareNoAppear and onBrareNoDisappear to name the SDK screen whose visibility
     * changed.
     */
    public static enum UIType {
        DASHBOARD,
        LEADERBOARD,
        ACHIEVEMENT,
        PAYMENT
    }
}

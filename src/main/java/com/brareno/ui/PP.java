package com.brareno.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.brareno.core.ApiCallback;
import com.brareno.core.PPPlatformCode;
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
import com.brareno.ui.activity.BrareNoMain;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Entry point of BrareNo SDK
 */
public interface PP {
  /**
   * Request code for openSignUp when the caller has none of its own. Results must be matched
   * against whichever code was actually passed. Android treats a negative request code as "no
   * result expected", so keep this value non-negative.
   */
  int DEFAULT_SIGNUP_REQ_CODE = 456;
  /**
   * These result codes are compared by value in onActivityResult. They must stay distinct from
   * each other and from Activity.RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1).
   */
  int RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION = 1123900;
  int RESULT_CODE_ERR_MOBILE_GAMEAUTH = 1123901;
  int RESULT_CODE_NOT_DELIVERED = 1123905;
  /**
   * This is a success-style code outside the result-code run that starts at 1123900. A handler
   * that checks only for RESULT_OK will not see it as success.
   */
  int RESULT_OK_ALREADY_PURCHASED = 1123899;
  /**
   * Bundle key for the exception of a failed sign-up. Writers and readers of that bundle must use
   * this exact string.
   */
  String SIGNUP_FAIL_BUNDLE_KEY_EXCEPTION = "exception";
  /**
   * Values for the state argument of updateToastBannerDisplayState. The method takes a plain int,
   * so nothing stops other numbers being passed.
   */
  int TOASTBANNER_DISPLAY_STATE_POSTPONE = 1;
  int TOASTBANNER_DISPLAY_STATE_SHOW = 0;
  /**
   * Value for the type argument of updateToastBannerDisplayState. showToastBanner selects banners
   * through the ToastBannerType enum instead of this int.
   */
  int TOASTBANNER_TYPE_ACHIEVEMENT = 2;

  /**
   * Retry login with current session. Retries with the last used session from last successful login.
   *
   * @see #setExternalSessionId(String)
   */
  public void autoLogin();

  /**
   * Returns void, so whether the handler was reached is seen only through the handler itself.
   * reqCode is the request code of the login screen it may open.
   */
  public void handleAutoLoginResult(Activity parent, AutoLoginResultHandler handler, int reqCode);


  /**
   * Chosen together with the asset path in setBgImage and read back through getBgImageTileMode.
   */
  public enum BgTileMode {
    Tile, Stretch
  }

  /**
   * Sets background image
   *
   * @param assetPath asset resource path to the image
   * @param tileMode how image will be drawn in background
   */
  public void setBgImage(String assetPath, BgTileMode tileMode);

  /**
   * @see #setBgImage(String, BgTileMode)
   */
  public String getBgImageAssetPath();

  /**
   * @see #setBgImage(String, BgTileMode)
   */
  public BgTileMode getBgImageTileMode();

  /**
   * Open BrareNo dashboard
   *
   * @param parent BrareNo dashboard will be opened from this activity.
   */
  public void openDashboard(Activity parent);

  /**
   * @see #openDashboard(Activity)
   */
  public void openDashboard(Activity parent, BrareNoMain.TabId open);

  /**
   * BrareNo Leaderboard
   *
   * @param parent BrareNo leaderboard will be opened from this activity.
   */
  public void openLeaderboard(Activity parent);

  /**
   * BrareNo Leaderboard
   *
   * @param parent        BrareNo leaderboard will be opened from this activity.
   * @param leaderboardId id of the leaderboard to open
   */
  public void openLeaderboard(Activity parent, long leaderboardId);

  /**
   * BrareNo Achievement
   *
   * @param parent BrareNo achievement will be opened from this activity.
   */
  public void openAchievement(Activity parent);

  /**
   * Opens the nickname change screen.
   */
  public boolean openChangeNickname(Activity parent);

  /**
   * Displays terms of contacts information.
   */
  public void openContactsTerms(final Activity parent);

  /**
   * Sign up
   *
   * @param reqCodeStartSignUp request code of the sign up
   */
  public void openSignUp(Activity parent, int reqCodeStartSignUp);


  /**
   * Registers phone contacts to get friend recommendation list.
   *
   * @param callback     onSuccess will give users registered count.
   * @return return false If API is not prepared, call failed.
   * @see #openContactsTerms(Activity)
   *
   */
  public boolean registerPhoneContacts(final ApiCallback<Long> callback);

  /**
   * Posts message to given SNS service
   *
   * @param service SNS service
   * @param body    text to be posted
   * @return return false If API is not prepared, call failed.
   */
  public boolean postToSns(SnsService service, String body, ApiCallback<SnsService> callback);

  /**
   * Whether the given SNS service is connected.
   */
  public boolean isSnsConnected(SnsService service);

  /**
   * Shows SNS posting dialog.
   */
  public void openMessagePosting(Activity parent, SnsService service, SnsBundle bundle, int resultRequestCode);

  /**
   * Event for registering in-app purchase.
   *
   * @param parent activity object
   * @param productId product id registered to BrareNo
   */
  String openPurchase(final Activity parent, final long productId, String inAppId,
                      ProductBase.ProductType productType, String gameAuthKey,
                      int requestCode, long toMemberId);

  /**
   * Restores completed purchases.
   */
  public void restoreCompletedPurchases();

  /**
   * Keys are strings and values are untyped. Each value must be of the type its key expects,
   * because the compiler checks nothing here.
   */
  public void initializePurchase(final Map<String, Object> purchaseProps);

  /**
   * Event for registering in-app purchase by using given extra string.
   *
   * @param parent activity object
   * @param productId product id registered to BrareNo
   */
  String openPurchaseProduct(final Activity parent, final long productId, final String gameAuthKey, final int requestCode);

  /**
   * Event for in-app purchasing of a single product.
   *
   * @param amount an amount of product
   * @param callback define callback is executed when user have completed purchase or error occurred by {@link ApiCallback} API layer
   */
  public String purchaseProductsSingleId(final long accountId, final long productId, final int amount, final String gameAuth ,final ApiCallback<List<PurchaseResultLog>> callback);

  /**
   * Event to purchase multiple products.
   *
   * @param callback define callback is executed when user have completed purchase or error occurred by {@link ApiCallback} API layer
   */
  public String purchaseProductsMultiId(final long accountId, final long[] productIds, final String gameAuth,final ApiCallback<List<PurchaseResultLog>> callback);


  /**
   * Event for in-app purchase.
   *
   * @param parent activity object
   * @param sku product sku
   */
  void purchase(final Activity parent, final String sku);
  /**
   * Identifies the purchase by a String id. consumeProduct, by contrast, takes a long purchaseId.
   */
  public void finishPurchase(final String transactionId);

  /**
   * Opens In-game currency purchase dialog.
   */
  String openPurchaseGameCurrencyProduct(final Activity parent, final long productId, final int requestCode);


  /**
   * Get value of storage
   */
  public boolean getValueFromStorage(Storage.StorageType storageType, long appId, String key, ApiCallback<Storage> callback);

  /**
   * Get keys in the storage
   */
  public boolean listKeysFromStorage(Storage.StorageType storageType, ApiCallback<List<String>> callback);

  /**
   * Save value to the storage
   */
  public boolean saveValueToStorage(Storage.StorageType storageType, String key, String value, ApiCallback<Boolean> callback);

  /**
   * Search members
   *
   * @param keyword a name keyword
   * @param option  option for search
   * @param start   start offset
   * @param size    the maximum number of search result
   * @param appId   id of the app to search in
   * @param includeFriends whether friends are included
   */
  public boolean searchMembers(String keyword, Friend.SearchMembersOption option,
                               long start, long size, long appId, boolean includeFriends,
                               ApiCallback<PagingList<MemberInfo>> callback);

  /**
   * List members information
   */
  public boolean listMembers(long[] memberIds, ApiCallback<List<MemberInfo>> callback);

  /**
   * List friends
   */
  public boolean listFriend(final PagingParam paging, final ApiCallback<PagingList<Friend>> callback);


  /**
   * List Area information
   *
   * @param districtId a district id.
   */
  public void listArea(long districtId, ApiCallback<List<District>> callback);

  /**
   * In-App quest. List quest groups
   */
  public boolean listQuestgroups(final ApiCallback<List<QuestGroup>> callback);

  /**
   * In-App quest. Gets quest list.
   *
   * @param groupId  (optional) filters by group id
   * @param status   (optional) filters by status
   */
  public boolean listQuests(Long groupId, QuestRepeatType status, QuestCompleteType filter, ApiCallback<List<Quest>> callback);


  /**
   * In-App quest. Gets a quest
   */
  public boolean getQuest(long id, ApiCallback<Quest> callback);


  /**
   * In-App quest. Complete a clientside quest
   */
  public boolean completeQuest(long id, QuestCompleteType filter, long value, String data, ApiCallback<Quest> callback);


  /**
   * In-App quest. Complete list of quests
   */
  public boolean completeQuests(long[] ids, QuestCompleteType filter, long value,
                                String data, ApiCallback<List<Quest>> callback);

  /**
   * Returns generated transaction id
   */
  public String getGeneratedTransactionID();

  /**
   * List completed transactions
   */
  public boolean listTransactions(ApiCallback<List<Payment>> listener);

  /**
   * List incomplete transactions.
   */
  public boolean listIncompleteTransactions(ApiCallback<List<Payment>> listener);

  /**
   * Get the transaction information.
   */
  public boolean getTransaction(ApiCallback<Payment> listener, String transactionId);

  /**
   * Complete the transaction.
   *
   * @param platformItemId purchased item product id
   * @param uuid           a key of purchase
   */
  public boolean completeTransaction(ApiCallback<Boolean> listener, String platformItemId, String uuid);

  /**
   * Checks whether this is the first purchase of a nonconsumable product.
   */
  public void firstPurchaseOfNonconsumable(long productId, ApiCallback<Boolean> listener);

  /**
   * Get information of product
   */
  public void getProduct(final long productId, final ApiCallback<AppProduct> listener);

  /**
   * List products for in-app purchasing.
   */
  public void listProducts(ApiCallback<List<AppProduct>> listener);

  /**
   * List products by category for in-app purchasing.
   */
  public void listProductsByCategory(final String category, ApiCallback<List<AppProduct>> listener);

  /**
   * Opens promotion text banner.
   */
  public boolean openPromotionTextBanner(String promotionTextView, Activity parent);

  /**
   * Opens promotion banner.
   */
  public boolean openPromotionBanner(String promotionView, Activity parent);

  /**
   * Shows or hides the popup banner on the activity.
   *
   * @param enable true to show banner, false to hide.
   */
  public void setPopupBannerVisible(Activity parent, boolean enable);

  /**
   * Get list of promotion banners.
   */
  public void listPromotionBanners(ApiCallback<List<AppBanner>> listener);

  /**
   * List achievements status for current member.
   *
   * @param listener listener to get achievement list.
   */
  public void listAchievement(ApiCallback<List<Achievement>> listener);

  /**
   * Report achievement status.
   */
  public boolean postAchievementStatus(long id, Achievement.Status state, ApiCallback<Achievement> listener);

  /**
   * Submit score.
   *
   * @return true if API is executed. Or false If API is not prepared.
   */
  public boolean submitScore(ScorePostParam param, ApiCallback<ScorePostResult> listener);

  /**
   * Returns void, unlike the boolean list calls whose false means the API is not prepared. The
   * caller cannot tell here whether the request was issued, and the outcome arrives only through
   * listener and the delegate.
   */
  public void listLeaderboard(final String lbId, final ApiCallback<List<LeaderboardMenu>> listener);

  /**
   * List leaderboard ranking among friends.
   */
  public boolean listLeaderboardRankInFriends(LeaderboardParam boardParam, final PagingParam paging, final ApiCallback<Scores> apiCallback);

  /**
   * List leaderboard of me
   */
  public boolean listLeaderboardRankForMeInFriends(LeaderboardParam boardParam, long size, final ApiCallback<List<Ranker>> callback);

  /**
   * List leaderboard ranking for global.
   */
  public void listLeaderboardRankInGlobal(LeaderboardParam boardParam, final PagingParam paging, final ApiCallback<Scores> apiCallback);

  /**
   * List leaderboard of me
   */
  public boolean listLeaderboardRankForMeInGlobal(LeaderboardParam boardParam, long size, final ApiCallback<List<Ranker>> callback);


  /**
   * Get game currency product.
   */
  public void getGameCurrencyProduct(final long productId, final ApiCallback<VaProduct> listener);

  /**
   * List game currency products by category.
   */
  public void listGameCurrencyProductsByCategory(final String category, final ApiCallback<List<VaProduct>> listener);

  /**
   * List game currency products.
   */
  public void listGameCurrencyProducts(final ApiCallback<List<VaProduct>> listener);

  /**
   * Purchases game currency product.
   */
  public String purchaseGameCurrencyProduct(final ApiCallback<VaProduct> callback, final long productId, final long toMemberId);

  /**
   * List game currency product transactions.
   */
  public boolean listGameCurrencyProductTransactions(final long accountId, PagingParam params, final ApiCallback<PagingList<VaChargeHistory>> listener);

  /**
   * List virtual accounts.
   */
  public boolean listAccounts(final ApiCallback<List<VaAccount>> callback);

  /**
   * Deducts amount from a virtual account.
   *
   * @param accountId accountId pre-defined account identifier
   * @param cash    cash to deduct
   * @param point   points to deduct
   * @param mileage mileage to deduct
   * @param useReason reason for the deduction
   * @see ApiCallback
   */
  public boolean deductAccount(final long accountId, final long cash, final long point, final long mileage, final String useReason,
                               final ApiCallback<VaAccount> callback);

  /**
   * Deliver in-app purchase
   *
   * @param productId  id of product
   * @param purchaseId id of purchase
   */
  public boolean consumeProduct(final long productId, final long purchaseId, ApiCallback<PurchaseResultLog> callback);

  /**
   * Get List of inventory item.
   */
  public boolean listInventoryItems(final ApiCallback<Map<String, List<PurchaseResultLog>>> callback);

  /**
   * Call to list inventory item by product type
   */
  public boolean listInventoryItemsByType(ProductLifeType lifeType, final ApiCallback<List<PurchaseResultLog>> callback);

  /**
   * Notice
   */
  public void getNotice(ApiCallback<Notice> callback, long id);

  /**
   * List notices
   */
  public void listNotices(ApiCallback<PagingList<Notice>> callback, PagingParam pagingParam);

  /**
   * List missions
   */
  public void listMissions(ApiCallback<PagingList<Mission>> callback, PagingParam pagingParam);

  /**
   * Plain setter with no callback.
   */
  public void setSessionExtraString(String value);

  /**
   * Both arguments are strings. PPDelegate.queryPurchaseProperties likewise delivers a pair of
   * strings.
   */
  public void setPurchaseProperties(String transactionId, String gameAuth);

  /**
   * Displays toast banner
   */
  void showToastBanner(EnumSet<ToastBannerType> toastBannerTypes);

  /**
   * Starts the GCM service.
   */
  void startGCMService(Context context);

  /**
   * Sets Mop Application ID
   */
  public void setMopAppId(String appId);

  /**
   * The location is a free-form string, and the signature enforces no format.
   */
  public void setLocation(String location);

  /**
   * Shows or hides the SDK version.
   */
  public void displaySDKVersion(boolean bShow);

  /**
   * register device token to BrareNo push server
   */
  public void registerDeviceTokenToPushServer(String deviceToken, final ApiCallback<Boolean> callback);

  /**
   * unregister device token to BrareNo push server
   */
  public void unregisterDeviceTokenToPushServer(final ApiCallback<Boolean> callback);

  /**
   * Retrieve member info
   */
  public Member getMemberInfo();

  /**
   * If user already login
   */
  public boolean isLogin();

  /**
   * Get member application information
   */
  public boolean getMemberAppInfo(ApiCallback<MemberAppInfo> callback);

  /**
   * Get profile image of specified contact of brareno server.
   */
  Bitmap getContactsProfileImage(final String contactId);

  /**
   * Update toastBanner type state.
   */
  void updateToastBannerDisplayState(int type, int state);

  /**
   * Sets the delegate receiving all callbacks.
   */
  public void setDelegate(PPDelegate delegate);

  /**
   * Read counterpart of setDelegate.
   */
  public PPDelegate getDelegate();

  /**
   * Unregister device to brareno server.
   */
  public boolean unregisterDevice(ApiCallback<Boolean> callback);


  /**
   * Sets external session id for the given platform.
   */
  void setExternalSessionId(PPPlatformCode platformCode, String sessionId);

  /**
   * Sets external session id.
   */
  public void setExternalSessionId(String sessionId);

  /**
   * Register game currency product to TSTORE.
   */
  void registerGameCurrencyProductOfTstore(final ApiCallback<VaProduct> apiCallback, final String tstoreAppId, final String productId, final String payId, final String tid, final long toMemberId);

  /**
   * Register product to TSTORE.
   */
  void registerProductOfTstore(final ApiCallback<AppProduct> apiCallback, final String tstoreAppId, final String productId, final String payId, final String tid);

  /**
   * Generic request for endpoints without a dedicated method. Body values are untyped and the
   * response is a raw String, so callers parse it themselves. The delegate reports the outcome
   * keyed only by uri.
   */
  void requestAPI(final String uri, final String method, boolean isRequiredHeader,
                  final Map<String, Object> bodyParam, final ApiCallback<String> apiCallback);
}

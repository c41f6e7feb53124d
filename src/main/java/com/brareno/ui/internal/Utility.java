/*
 * Static helpers for the UI layer: list height and dp sizing, attribute and format-string text,
 * relative "last played" and rank-ratio labels, dialog background theming, and a Log wrapper that
 * checks the log level. Most of the code keeps store purchases alive across failures in the app's
 * private SharedPreferences. The T store path saves each new purchase as a salted SHA-1–signed
 * JSON record and then sends a composite verify-plus-product request. When the server answers, it
 * deletes that record and replays the next stored record that belongs to the logged-in member. A
 * second path keeps signed string maps under a preference key chosen from the configured PG, and
 * checkUnfinishedTransaction walks them to query the store again or drop bad entries. Most calls
 * read the PPCore and PPImpl singletons, so the core must be initialized, and the purchase paths
 * need a logged-in member.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.brareno.core.ApiCallback;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.RequestFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.Member;
import com.brareno.core.model.Payment;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    /**
     * Name of the private preference file behind every getPref/setPref call in this class.
     */
    private final static String KEY_SHARED_PREF = "pp_shared";
    /**
     * Preference key holding one JSON object that maps each T store transaction id to its signed
     * record.
     */
    private final static String KEY_SHARED_TRANSACTION = "transaction";

    /**
     * Field names inside each stored T store record; getPutData writes them and
     * loadTransactionAndRegister reads the same names back.
     */
    private final static String KEY_PRODUCT_ID = "product_id";
    private final static String KEY_PRODUCT_TYPE = "product_type";
    private final static String KEY_MEMBER_ID = "member_id";
    private final static String KEY_APP_ID = "application_id";
    private final static String KEY_TIME_STAMP = "time_stamp";
    private final static String KEY_TID = "tid";
    private final static String KEY_CURRENT_TIME = "currentTime";
    private final static String KEY_GAMEAUTH = "gameAuth";
    private final static String KEY_HASH = "hash";
    // Salt appended to locally stored transaction data before hashing
    private final static String KEY_PRIVATE = "<transaction-hash-salt>";

    /**
     * Request ids that key both the composite request items and the response map, so the lookups
     * in onSuccess must use these same constants.
     */
    static final String reqIdAppProductInfo = "appproductinfo";
    static final String reqIdVaProductInfo = "vaproductinfo";
    static final String reqIdVerifyTStore = "verifyTstore";

    /**
     * Eleven days and one day in milliseconds (86,400,000 ms per day), the thresholds used by
     * getLastPlayedTxt.
     */
    static final long elevenDayInMilliSeconds = 86400000L * 11;
    static final long oneDayInMilliSeconds = 86400000L;

    /**
     * Sets the ListView's layout height to the sum of its rows and dividers, so the list can sit
     * inside a scrolling parent at full height. With isRowHasSameHeight, only one header row and
     * one content row are measured and then multiplied, which avoids inflating every row. Does
     * nothing when the list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean isRowHasSameHeight) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        int totalHeight = 0;
        if (isRowHasSameHeight) {
            // Header rows come first in the adapter, so the first content row sits at the index
            // equal to the header count.
            int contentRowStartIdx = listView.getHeaderViewsCount();
            int cotentRowCount = listAdapter.getCount() - contentRowStartIdx;

            // Headers are assumed to share the height of the header at index 0.
            if (listView.getHeaderViewsCount() > 0) {
                totalHeight += getListViewRowHeight(listAdapter.getView(0, null, listView))
                        * listView.getHeaderViewsCount();
            }
            // Example: 12 adapter rows with 2 headers, a 40 px header, a 60 px content row and a 1
            // px divider give 40*2 + 60*10 + 1*11 = 691 px.
            totalHeight += getListViewRowHeight(listAdapter.getView(contentRowStartIdx, null, listView))
                    * cotentRowCount + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        } else {
            // Variable-height mode measures every row, so the cost grows with the adapter size.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                totalHeight += getListViewRowHeight(listAdapter.getView(i, null, listView));
            }
            // N rows have N-1 dividers between them.
            totalHeight += (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        }

        // Changing the height in place and then calling setLayoutParams and requestLayout makes
        // the new height take effect on the next layout pass.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Measures a freshly inflated row that has not been laid out yet. Rows created without layout
     * params get MATCH_PARENT width and either their current height or WRAP_CONTENT before
     * measuring.
     */
    private static int getListViewRowHeight(View listItem) {

        if (listItem.getLayoutParams() == null) {
            int height = listItem.getHeight();
            if (height < 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }

        // measure(0, 0) passes an UNSPECIFIED spec for both sides, so the row reports its natural
        // size.
        listItem.measure(0, 0);
        return listItem.getMeasuredHeight();
    }

    /**
     * Cached display density; -1 means it has not been read yet.
     */
    private static float dpToPxRatio = -1;

    /**
     * Converts dp to whole pixels by rounding dp * density, e.g. 12.5 dp at density 2.0 gives 25
     * px.
     */
    public static int convertDpToPx(float dp, Resources r) {
        // Density is read only on the first call; later calls ignore the Resources argument and
        // reuse the cached value.
        if (dpToPxRatio < 0) {
            DisplayMetrics metrics = r.getDisplayMetrics();
            dpToPxRatio = metrics.density;
        }

        int px = Math.round(dp * dpToPxRatio);
        if (PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d("pplus", "dp" + dp + "-> px" + px);
        }
        return px;
    }

    static final int TEST_CASE_CODE = 0;
    public static long NEW_TEST_CASE = 0;

    /**
     * Reads an android-namespace attribute as text. A resource reference is resolved through
     * Resources, and a literal value is returned as written.
     */
    public static String getString(Resources res, AttributeSet attrs, String attrName) {
        String text;
        // A default of -1 tells the caller that the attribute is not a resource reference, which
        // the next check relies on.
        int textResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", attrName, -1);

        if (textResId == -1) {
            text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", attrName);
        } else {
            try {
                text = res.getString(textResId);
            } catch (NotFoundException e) {
                // When the string is missing for the current configuration, the resource entry
                // name is shown so the view still has text.
                text = res.getResourceEntryName(textResId);
                if (PPCore.isLoggable(LogLevel.DEBUG)) {
                    Log.d("pplus", "resource not found. need localization?" + text);
                }
            }
        }
        return text;
    }

    private final static String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    /**
     * Returns the string for resId, or its entry name when the string cannot be found for the
     * current configuration.
     */
    public static String getResourceSafely(Resources res, int resId) {
        String val;
        try {
            val = res.getString(resId);
        } catch (NotFoundException e) {
            val = res.getResourceEntryName(resId);
        }
        return val;
    }

    /**
     * Formats a TextView using its original text as the template. The template is cached in the
     * view's tag on the first call, so later calls format from the template and not from text that
     * was already formatted. The tag must be empty or a String.
     */
    public static void applyFormatArg(TextView view, Object... formatArgs) {
        String format = (String) view.getTag();
        if (format == null) {
            view.setTag(view.getText().toString());
            format = view.getText().toString();
        }
        view.setText(String.format(format, formatArgs));
    }


    /**
     * Same template caching as applyFormatArg, but the single argument is shortened with "... "
     * when the result would not fit on one line.
     */
    public static void applyFormatArgWithEllipsize(TextView view, String formatArg) {
        String format = (String) view.getTag();
        if (format == null) {
            view.setTag(view.getText().toString());
            format = view.getText().toString();
        }
        view.setText(ellipsizeCustom(view, format, formatArg));
    }

    /**
     * Returns the date's locale string, or the localized "not found" text when the date is null.
     */
    public static String getDateStr(Date date) {
        String dateStr = null;
        if (date == null) {
            dateStr = PPCore.getInstance().getCtx().getResources().getString(ResourceUtil.get_string("pp_not_found"));
        } else {
            dateStr = date.toLocaleString();

        }
        return dateStr;
    }

    /**
     * True when the default locale's language code equals Korean's.
     */
    public static boolean isKoreanLocale() {
        Locale defaultLocale = Locale.getDefault();
        String language = defaultLocale.getLanguage();
        return language.equals(Locale.KOREAN.getLanguage());
    }

    private static final String ellipStr = "... ";

    /**
     * Fills the template's single %s with argStr and, if the text is wider than the view, cuts
     * argStr so that the cut argument plus "... " plus the fixed template text fit. The view must
     * already be measured; before layout its measured width is 0.
     */
    public static String ellipsizeCustom(TextView tv, String patternStr, String argStr) {

        // The template without %s is used only to measure the width of its fixed text.
        String patternText = patternStr.replaceAll("%s", "");
        String totalStr = String.format(patternStr, argStr);

        int totalStrCount = totalStr.length();

        // Usable width is the measured width minus the left and right padding.
        float tvWriteSize = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        // breakText returns how many characters of the full string fit in that width.
        int strCount = tv.getPaint().breakText(totalStr, true, tvWriteSize, null);

        if (strCount < totalStrCount) {
            // Width reserved for the ellipsis and the fixed template text.
            float ellipAndPattenWidth = tv.getPaint().measureText(ellipStr + patternText);
            // Example: with 200 px usable and 80 px taken by "... " plus the fixed text, as many
            // argument characters as fit in 120 px are kept.
            int crossCount = tv.getPaint().breakText(argStr, true, tvWriteSize - ellipAndPattenWidth, null);
            String ellipArg = argStr.substring(0, crossCount) + ellipStr;
            totalStr = String.format(patternStr, ellipArg);
        }


        return totalStr;
    }

    /**
     * Builds a "last played" label. A null date counts as today. Logins more than 11 days old, or
     * 11 or more calendar days back, show a formatted date. Otherwise the label is today,
     * yesterday or "n days ago", counted from local midnight.
     */
    public static String getLastPlayedTxt(Date lastLoginDt) {
        String lastPlayedStr;

        Resources r = PPCore.getInstance().getCtx().getResources();
        if (lastLoginDt == null)
        {

            lastPlayedStr = r.getString(ResourceUtil.get_string("pp_lastplay_today"));
        } else {
            Calendar cal = Calendar.getInstance();
            long lastLoginTime = lastLoginDt.getTime();
            // A quick check on raw elapsed time skips the calendar maths for old logins.
            if (cal.getTimeInMillis() - lastLoginTime > elevenDayInMilliSeconds) {
                lastPlayedStr = android.text.format.DateFormat.format(
                        r.getString(ResourceUtil.get_string("pp_message_format_date")), lastLoginDt).toString();
            } else {
                // Moves the calendar to today's midnight (hour, minute, second) so the days are
                // counted by calendar day and not by 24-hour spans.
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                long todayStartTime = cal.getTimeInMillis();

                if (lastLoginTime >= todayStartTime)
                {
                    lastPlayedStr = r.getString(ResourceUtil.get_string("pp_lastplay_today"));
                } else
                {
                    // Any time from the start of yesterday up to midnight counts as yesterday.
                    if (lastLoginTime >= (todayStartTime - oneDayInMilliSeconds)) {
                        lastPlayedStr = r.getString(ResourceUtil.get_string("pp_lastplay_yesterday"));
                    } else {
                        // Example: a login 2.5 days before today's midnight gives (int) 2.5 + 1 =
                        // 3 days ago.
                        int dayDIff = (int) ((todayStartTime - lastLoginTime) / oneDayInMilliSeconds) + 1;
                        // Rounding can still reach 11 days even after the elapsed-time check, so a
                        // formatted date is used here as well.
                        if (dayDIff >= 11) {
                            lastPlayedStr = android.text.format.DateFormat.format(
                                    r.getString(ResourceUtil.get_string("pp_message_format_date")), lastLoginDt)
                                    .toString();
                        } else {
                            lastPlayedStr = r.getString(ResourceUtil.get_string("pp_lastplay_ndaysago"), dayDIff);
                        }
                    }
                }

            }
        }
        return lastPlayedStr;
    }

    /**
     * Picks the "top" label for ratios up to 50 percent and the "bottom" label above that, or the
     * no-rank text when rank is 0.
     */
    public static String getRatioTitle(long rank, long totalPlayers, Resources r) {
        String ratioTitle;
        if (rank == 0) {
            ratioTitle = r.getString(ResourceUtil.get_string("pp_rank_not_exist_compare"));
        } else {
            int realRatio = getAbsRatio(rank, totalPlayers);

            if (realRatio <= 50) {
                ratioTitle = r.getString(ResourceUtil.get_string("pp_position_top"));
            } else {
                ratioTitle = r.getString(ResourceUtil.get_string("pp_position_bottom"));
            }
        }
        return ratioTitle;
    }

    /**
     * Turns a rank into the percentage shown next to the getRatioTitle label. Up to 50 it is the
     * ratio itself, above 50 it is measured from the bottom, and it is never below 1.
     */
    public static int convertRankToRatio(long rank, long totalPlayers) {
        int ratioShown;
        // A rank of 0 means no rank, shown as 1.
        if (rank == 0) {
            ratioShown = 1;
        } else {
            int realRatio = getAbsRatio(rank, totalPlayers);

            if (realRatio <= 50) {
                ratioShown = realRatio;
            } else {
                // Example: rank 90 of 100 gives 90, shown as bottom 10; rank 100 of 100 gives 0,
                // which is raised to 1.
                ratioShown = 100 - realRatio;
                if (ratioShown == 0) {
                    ratioShown = 1;
                }
            }
        }

        return ratioShown;
    }

    /**
     * Returns ceil(100 * myRank / totalPlayers), e.g. rank 3 of 7 gives 42.86, which is rounded up
     * to 43.
     */
    public static int getAbsRatio(long myRank, long totalPlayers) {
        // A total of 0 is treated as 1 so the division stays finite.
        if (totalPlayers == 0) {
            totalPlayers = 1;
        }

        double ratio = (double) (100 * myRank) / (double) totalPlayers;
        ratio = Math.ceil(ratio);
        return (int) ratio;
    }

    /**
     * Falls back to the localized "district unknown" text when the core has no area name.
     */
    public static String getAreaNameTxt(Resources r) {
        String areaName = PPCore.getInstance().getAreaName();
        if (areaName == null) {
            areaName = r.getString(ResourceUtil.get_string("pp_district_unknown"));
        }
        return areaName;
    }

    public static BitmapDrawable getBitmapDrawable(int resId, Resources res) {
        return new BitmapDrawable(BitmapFactory.decodeResource(res, resId));
    }

    /**
     * Returns the big profile image size as a square {width, height} in pixels.
     */
    public static int[] getBigProfileImageCoord(Resources res) {
        int customImgCoordSize = res.getDimensionPixelSize(ResourceUtil.get_dimen("pp_img_profile_big"));
        return new int[] { customImgCoordSize, customImgCoordSize };
    }

    /**
     * A count of 0 is shown as quantity 1; other counts are cast to int.
     */
    public static int getPPQuantity(long itemCount) {

        return itemCount == 0 ? 1 : (int) itemCount;
    }

    /**
     * Chooses the dialog theme from whether a background asset is configured, so it belongs before
     * the activity inflates its content. With an asset, the full-screen dialog theme is applied
     * and the asset becomes the window background, repeated on both axes in Tile mode.
     */
    public static void setBackground(Activity act) {
        final String bgImagePath = PPImpl.getInstance().getBgImageAssetPath();

        if (bgImagePath != null) {
            act.setTheme(ResourceUtil.get_style("pp_dialog_full"));
            try {
                // Any failure while loading or applying the image is caught below and logged, and
                // the full-screen theme stays set without the image.
                BitmapDrawable bgDrawable = Utility.loadImgToAsset(act, bgImagePath);
                if (PPImpl.getInstance().getBgImageTileMode() == PP.BgTileMode.Tile) {
                    bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                act.getWindow().setBackgroundDrawable(bgDrawable);
            } catch (Throwable e) {
                Log.w("pplus_ui", "set dialog background failed", e);
            }
        } else {
            act.setTheme(ResourceUtil.get_style("pp_dialog"));
        }
    }

    /**
     * Decodes an image from the app's assets into a BitmapDrawable. Returns null when the asset
     * cannot be opened.
     */
    public static BitmapDrawable loadImgToAsset(Context context, String assetPathName) {

        AssetManager assetMgr = context.getAssets();
        InputStream is = null;
        try {
            is = assetMgr.open(assetPathName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
        // The stream is closed only after decoding has read it.
        Util.closeQuietly(is);
        return drawable;
    }

    /**
     * True only when the server answers HTTP 200. Other status codes, malformed URLs and I/O
     * errors all give false.
     */
    public static boolean checkHttpConnection(String addr) {

        try {
            URL url = new URL(addr.toString());

            URLConnection urlCon = url.openConnection();

            HttpURLConnection httpCon = (HttpURLConnection) urlCon;

            if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return true;
            }

        } catch (MalformedURLException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /**
     * Verifies a T store purchase with the server and fetches its product. A new purchase is saved
     * locally first, so it can be replayed if the request fails. On success the local record is
     * removed, the payment is finalized, the product is passed to the callback, and the next
     * stored transaction is tried.
     */
    public static void sendRegisterTStoreItem(final Context ctx, final String applicationId, final long productIdentifier,
                                              final ProductBase.ProductType productType, final String transactionIdentifier, final String currentTime,
                                              final String gameAuth, final boolean isRestoreData, final ApiCallbackAdapter callback) {

        final String productId = String.valueOf(productIdentifier);
        // Restored transactions already have a stored record, so saving is skipped to avoid
        // rewriting it with a new time stamp and hash.
        if (!isRestoreData) {
            saveTransactionInLocal(ctx, applicationId, productIdentifier, productType, transactionIdentifier, currentTime,
                    gameAuth);
        }

        // Both items run as one composite GET. The first verifies the payment, and the second
        // loads the product details that are returned to callers.
        CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);
        // APP products use the app verify endpoint and GET_PRODUCT; every other type is sent as
        // "vcash" with the VA endpoints.
        if (ProductBase.ProductType.APP == productType) {
            compReq.addReqItem(new CompositeReqItem(reqIdVerifyTStore, RequestFactory.VERIFY_TSTORE_PAYMENT_OF_APP_PRODUCT_2,
                    Util.newMap("access_token", PPCore.getInstance().getAccessToken(), "tstoreAppId", applicationId,
                            "productType", "app", "productId", productIdentifier, "tid", transactionIdentifier, "tm",
                            currentTime, "gameAuth", gameAuth)));
            compReq.addReqItem(new CompositeReqItem(reqIdAppProductInfo, RequestFactory.GET_PRODUCT,
                    Util.newMap("app_id", PPCore.getInstance().getConfig().appId, "product_id", productIdentifier)));
        } else {
            compReq.addReqItem(new CompositeReqItem(reqIdVerifyTStore, RequestFactory.VERIFY_TSTORE_PAYMENT_OF_VA_PRODUCT_2,
                    Util.newMap("access_token", PPCore.getInstance().getAccessToken(), "tstoreAppId", applicationId,
                            "productType", "vcash", "productId", productIdentifier, "tid", transactionIdentifier, "tm",
                            currentTime, "gameAuth", gameAuth)));
            compReq.addReqItem(new CompositeReqItem(reqIdVaProductInfo, RequestFactory.VA_PRODUCT_GET,
                    Util.newMap("app_id", PPCore.getInstance().getConfig().appId, "product_id", productIdentifier)));
        }

        PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // On error the stored record is kept, so doUnFinishedTstoreTransaction can send it
                // again later.
                if (callback != null) {
                    callback.onError(e);
                }
                Log.e("pplus", "error while do sendRegisterTStoreItem .. ", e);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, CompositeRespItem> result) {
                super.onSuccess(result);
                // The server has answered, so the local record is dropped and the payment
                // finalized before any callback runs.
                hasReceiveResponseFromPP(ctx, transactionIdentifier);

                if (ProductBase.ProductType.APP == productType) {
                    AppProduct appProduct = (AppProduct) result.get(reqIdAppProductInfo).getResultObject();
                    if (callback != null) {
                        callback.onSuccess(appProduct);
                    }
                    // Replays started from stored data also notify the purchase delegate that the
                    // transaction was restored.
                    if (isRestoreData) {
                        PPImpl.getInstance().getDelegate().onCompleteRestoredTransaction(appProduct);
                    }
                } else {
                    VaProduct vaProduct = (VaProduct) result.get(reqIdVaProductInfo).getResultObject();
                    if (callback != null) {
                        callback.onSuccess(vaProduct);
                    }
                    if (isRestoreData) {
                        PPImpl.getInstance().getDelegate().onCompleteRestoredTransaction(vaProduct);
                    }
                }
                // The record just handled is gone from preferences, so this run picks up the next
                // pending record for the current member, if any.
                doUnFinishedTstoreTransaction(PPImpl.getInstance().getMemberInfo());
            }
        }, compReq, null);
    }

    /**
     * Replays one stored T store record that belongs to the given member. It must run after login;
     * with a null member it only logs.
     */
    public static void doUnFinishedTstoreTransaction(Member member) {
        if (member == null) {
            Log.e("pplus", "user not logged in. plz call PPImpl.initializePurchase after user is logged in.");
            return;
        }

        String storedTransaction = getPref(PPCore.getInstance().getCtx(), KEY_SHARED_TRANSACTION);

        if (storedTransaction != null) {
            try {
                JSONObject transactionData = new JSONObject(storedTransaction);

                // An empty JSON object means nothing is pending.
                if (transactionData.length() > 0) {
                    Iterator<String> iter = transactionData.keys();
                    loadTransactionAndRegister(transactionData, iter, member);
                }
            } catch (JSONException e) {
                Log.e("pplus", "doUnFinishedTstoreTransaction has JSONException..", e);
            }
        }
    }

    /**
     * Walks the stored records with the shared iterator and handles the first one whose member id
     * matches. The next record is handled only after that one succeeds and sendRegisterTStoreItem
     * calls back into doUnFinishedTstoreTransaction.
     */
    private static void loadTransactionAndRegister(JSONObject transactionData, Iterator<String> iter, Member nowMemberInfo) {
        try {
            if (iter.hasNext()) {
                JSONObject putData = transactionData.getJSONObject(iter.next());
                long memberId = putData.getLong(KEY_MEMBER_ID);

                // Records of other members are skipped and kept, and the walk continues by
                // recursion with the next key.
                if (memberId != nowMemberInfo.getMemberId()) {
                    Log.i("pplus",
                            "member id maching was failed. this member not relative with this Transaction. check another...");
                    loadTransactionAndRegister(transactionData, iter, nowMemberInfo);
                } else {
                    String applicationId = (String) putData.get(KEY_APP_ID);
                    String transactionIdentifier = (String) putData.get(KEY_TID);
                    String currentTime = (String) putData.get(KEY_CURRENT_TIME);
                    String gameAuth = (String) putData.get(KEY_GAMEAUTH);
                    // The product type is read back with valueOf, so the stored value must be the
                    // enum constant's name.
                    ProductBase.ProductType productType = ProductBase.ProductType.valueOf((String) putData.get(KEY_PRODUCT_TYPE));
                    long stamp = putData.getLong(KEY_TIME_STAMP);
                    long productIdentifier = putData.getLong(KEY_PRODUCT_ID);

                    String hash = (String) putData.get(KEY_HASH);

                    // Rebuilds the signed string in exactly the field order and separators used by
                    // getPutData; any change to either side breaks the match.
                    StringBuilder sb = new StringBuilder();
                    sb.append(memberId);
                    sb.append('|');
                    sb.append(applicationId);
                    sb.append('|');
                    sb.append(productIdentifier);
                    sb.append('|');
                    sb.append(productType);
                    sb.append('|');
                    sb.append(transactionIdentifier);
                    sb.append('|');
                    sb.append(currentTime);
                    sb.append('|');
                    sb.append(gameAuth);
                    sb.append('|');
                    sb.append(stamp);
                    sb.append('|');
                    sb.append(KEY_PRIVATE);

                    String originalCheckValue = sb.toString();
                    // Only a record whose recomputed hash equals the stored one is sent. On a
                    // mismatch nothing is sent and this call ends.
                    if (getSHA1(originalCheckValue).equals(hash)) {
                        // Sent as restore data with no callback, so it is not saved again and the
                        // delegate is told when it completes.
                        sendRegisterTStoreItem(PPCore.getInstance().getCtx(), applicationId, productIdentifier, productType,
                                transactionIdentifier, currentTime, gameAuth, true, null);
                    }
                }
            }
        } catch (JSONException e) {
            Log.e("pplus", "loadTransactionAndRegister has JSONException..", e);
        }
    }

    /**
     * Called once the server has answered for a transaction. Removes its record from the stored
     * JSON and asks the core to finalize the payment.
     */
    public static void hasReceiveResponseFromPP(Context ctx, String transactionIdentifier) {
        String prefTransaction = getPref(ctx, KEY_SHARED_TRANSACTION);
        if (prefTransaction != null) {
            try {
                JSONObject data = new JSONObject(prefTransaction);
                if (data != null)
                    data.remove(transactionIdentifier);
                // The whole object is written back, even when the id was not present.
                setPref(ctx, KEY_SHARED_TRANSACTION, data.toString());
            } catch (JSONException e) {
                Log.e("pplus", "hasReceiveResponseFromPP has JSONError. ", e);
            }
        }

        // The finalize callbacks are empty, so its result does not affect this flow.
        PPCore.getInstance().payFinalize(new ApiCallbackAdapter<Boolean>() {

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onSuccess(Boolean result) {

            }
        }, transactionIdentifier);
    }

    /**
     * Adds or replaces the signed record for transactionIdentifier in the stored JSON object.
     * Nothing is written when no member is logged in.
     */
    private static void saveTransactionInLocal(Context ctx, String applicationId, long productIdentifier,
                                               ProductBase.ProductType productType, String transactionIdentifier, String currentTime, String gameAuth) {
        try {
            JSONObject putData = getPutData(applicationId, productIdentifier, productType, transactionIdentifier, currentTime,
                    gameAuth);
            if (putData != null) {

                JSONObject data;
                String prefTransaction = getPref(ctx, KEY_SHARED_TRANSACTION);
                // With nothing stored yet, a new object is created; otherwise the record is merged
                // into the existing one, and a repeated id overwrites its old record.
                if (prefTransaction == null) {
                    data = new JSONObject();
                    data.put(transactionIdentifier, putData);
                } else {
                    data = new JSONObject(prefTransaction);
                    data.put(transactionIdentifier, putData);
                }

                // The write uses commit, so the record is on disk before the verify request is
                // built.
                setPref(ctx, KEY_SHARED_TRANSACTION, data.toString());
            } else {
                Log.e("pplus", "user not logged in. plz call PPImpl.initializePurchase after user is logged in.");
            }
        } catch (JSONException e) {
            Log.e("pplus", "saveTransactionInLocal has JSONError. ", e);
        }
    }

    /**
     * Builds the record for one transaction: member, app, product, type, tid, time, game auth, a
     * millisecond stamp, and a SHA-1 over those values joined by '|' with the salt added at the
     * end. Returns null when no member is logged in or JSON fails.
     */
    private static JSONObject getPutData(String applicationId, long productIdentifier, ProductBase.ProductType productType,
                                         String transactionIdentifier, String currentTime, String gameAuth) {
        try {
            if (PPImpl.getInstance().getMemberInfo() == null) {
                return null;
            }
            long memberId = PPImpl.getInstance().getMemberInfo().getMemberId();
            // The stamp is part of the hash, so saving the same transaction twice produces two
            // different hashes.
            long stamp = System.currentTimeMillis();

            StringBuilder sb = new StringBuilder();
            sb.append(memberId);
            sb.append('|');
            sb.append(applicationId);
            sb.append('|');
            sb.append(productIdentifier);
            sb.append('|');
            sb.append(productType);
            sb.append('|');
            sb.append(transactionIdentifier);
            sb.append('|');
            sb.append(currentTime);
            sb.append('|');
            sb.append(gameAuth);
            sb.append('|');
            sb.append(stamp);
            sb.append('|');
            sb.append(KEY_PRIVATE);

            String checkValue = sb.toString();

            JSONObject putData = new JSONObject();
            putData.put(KEY_MEMBER_ID, memberId);
            putData.put(KEY_APP_ID, applicationId);
            putData.put(KEY_PRODUCT_ID, productIdentifier);
            putData.put(KEY_PRODUCT_TYPE, productType);
            putData.put(KEY_TID, transactionIdentifier);
            putData.put(KEY_CURRENT_TIME, currentTime);
            putData.put(KEY_GAMEAUTH, gameAuth);
            putData.put(KEY_TIME_STAMP, stamp);
            putData.put(KEY_HASH, getSHA1(checkValue));

            return putData;
        } catch (JSONException e) {
            Log.e("pplus", "getPutData has JSONError. ", e);
            return null;
        }
    }

    /**
     * commit writes synchronously and blocks the calling thread until the preference file is
     * saved.
     */
    private static void setPref(Context ctx, String key, String value) {
        SharedPreferences.Editor pref = getSharedPref(ctx).edit();
        pref.putString(key, value);
        pref.commit();
    }

    private static String getPref(Context ctx, String key) {
        return getSharedPref(ctx).getString(key, null);
    }

    /**
     * All reads and writes in this class go to the same private preference file.
     */
    private static SharedPreferences getSharedPref(Context ctx) {
        return ctx.getSharedPreferences(KEY_SHARED_PREF, Activity.MODE_PRIVATE);
    }

    /**
     * Returns the SHA-1 of data as lowercase hex, or null if the SHA1 algorithm is unavailable.
     */
    private static String getSHA1(String data) {
        String sha = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset; the signing side and the checking side
            // both run on the same device.
            digest.update(data.getBytes());
            byte messageDigest[] = digest.digest();
            // Signum 1 makes the digest an unsigned number, so toString(16) drops any leading zero
            // digits.
            BigInteger number = new BigInteger(1, messageDigest);
            sha = number.toString(16);
            while (sha.length() < 32) {
                sha = "0" + sha;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return sha;
    }

    // Logs the message and then deliberately throws a NullPointerException
    private static void makeCrash(String message) {
        Log.e("pplus", message);
        String nullMessage = null;
        nullMessage.equals(message);
    }

    /**
     * Keys of the signed transaction maps used by generateTransaction, checkHash and
     * checkUnfinishedTransaction.
     */
    public static final String TOKENKEY_APP_ID = "app_id";
    public static final String TOKENKEY_MEMBER_ID = "member_id";
    public static final String TOKENKEY_PRIVATE_KEY = "private";
    /**
     * Mixed into the hashed JSON under TOKENKEY_PRIVATE_KEY and removed before the map is returned
     * or stored.
     */
    public static final String TOKENKEY_PRIVATE_VALUE = "<token-hash-private-value>";
    public static final String TOKENKEY_TIME_STAMP = "time_stamp";
    public static final String TOKENKEY_HASH = "hash";
    public static final String TOKENKEY_TID = "tid";
    public static final String TOKENKEY_INAPP_ID = "inapp_id";

    public static final String TOKENKEY_APPLICATION_ID = "application_id";
    public static final String TOKENKEY_CURRENT_TIME = "current_time";
    /**
     * Preference keys for the per-store transaction maps, chosen by sharedPreferenceName.
     */
    public static final String TOKENKEY_SHARED_TSTORE_TRANSACTION = "new_transaction";
    public static final String TOKENKEY_SHARED_OLLEH_TRANSACTION = "olleh_transaction";

    /**
     * Returns a sorted copy of the POST fields with the app id, member id, time stamp and hash
     * added. The hash is the SHA-1 of the Gson JSON of all those fields plus the private entry.
     * Needs a logged-in member.
     */
    public static TreeMap<String, String> generateTransaction(Map<String, String> jsonForPost) {
        // A TreeMap keeps the keys sorted, so Gson writes them in a fixed order and checkHash can
        // rebuild the same JSON.
        TreeMap<String, String> hashToSave = new TreeMap<String, String>(jsonForPost);
        String app_id = "" + PPCore.getInstance().getConfig().appId;
        String member_id = "" + PPImpl.getInstance().getMemberInfo().getMemberId();
        String time_stamp = "" + System.currentTimeMillis();

        hashToSave.put(TOKENKEY_APP_ID, app_id);
        hashToSave.put(TOKENKEY_MEMBER_ID, member_id);
        hashToSave.put(TOKENKEY_TIME_STAMP, time_stamp);
        hashToSave.put(TOKENKEY_PRIVATE_KEY, TOKENKEY_PRIVATE_VALUE);
        String temp = Util.getGson().toJson(hashToSave);
        String hash = getSHA1(temp);

        hashToSave.put(TOKENKEY_HASH, hash);
        // The private entry is removed once the hash is computed, so it is never returned or
        // stored.
        hashToSave.remove(TOKENKEY_PRIVATE_KEY);

        return hashToSave;
    }

    /**
     * Read-modify-write of the whole transaction map under the current PG's key; an entry with the
     * same key is replaced.
     */
    public static void saveTransaction(String key, TreeMap<String, String> data) {
        if (PPCore.isLoggable(LogLevel.INFO)) {
            Log.i("pplus", "saveTransaction!");
        }

        TreeMap<String, TreeMap<String, String>> map = getTransactionListMap();
        map.put(key, data);

        String jsonString = Util.getGson().toJson(map);

        String sharedKey = sharedPreferenceName();
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, sharedKey, jsonString);
    }

    /**
     * Same read-modify-write as saveTransaction, dropping the entry for key.
     */
    public static void removeTransaction(String key) {
        if (PPCore.isLoggable(LogLevel.INFO)) {
            Log.i("pplus", "removeTransaction!");
        }

        TreeMap<String, TreeMap<String, String>> map = getTransactionListMap();
        map.remove(key);

        String jsonString = Util.getGson().toJson(map);

        String sharedKey = sharedPreferenceName();
        Context ctx = PPCore.getInstance().getCtx();
        setPref(ctx, sharedKey, jsonString);
    }

    /**
     * Maps the configured PG to its preference key: TSTORE and OLLEHMARKET have their own keys,
     * and any other PG gives null.
     */
    public static String sharedPreferenceName() {
        PPConfig config = PPCore.getInstance().getConfig();
        PPConfig.PG pg = config.optionalConfig.pg;
        String result = null;
        switch (pg) {
            case TSTORE:
                result = TOKENKEY_SHARED_TSTORE_TRANSACTION;
                break;

            case OLLEHMARKET:
                result = TOKENKEY_SHARED_OLLEH_TRANSACTION;
                break;
        }
        return result;
    }

    /**
     * Recomputes the hash of a stored map the same way generateTransaction does: add the private
     * entry, take the hash out, then serialize the sorted map. The map is changed while this runs,
     * and its original contents are put back before returning.
     */
    public static boolean checkHash(TreeMap<String, String> transactionMap) {
        transactionMap.put(Utility.TOKENKEY_PRIVATE_KEY, Utility.TOKENKEY_PRIVATE_VALUE);
        String prevHash = transactionMap.get(Utility.TOKENKEY_HASH);

        // The hash was computed before the hash field existed, so it must be left out of the JSON
        // being checked.
        transactionMap.remove(Utility.TOKENKEY_HASH);
        String hashTarget = Util.getGson().toJson(transactionMap);
        String hash = Utility.getSHA1(hashTarget);

        boolean retval = false;
        if (prevHash.equals(hash) == true) {
            retval = true;
        } else {
            android.util.Log.d("pplus", "[check] data is not consistent");
        }
        // Restores the caller's map: private entry gone, original hash back.
        transactionMap.remove(Utility.TOKENKEY_PRIVATE_KEY);
        transactionMap.put(Utility.TOKENKEY_HASH, prevHash);

        return retval;
    }

    /**
     * Loads the map of transaction id to signed map for the current PG. Missing or empty data
     * gives an empty map.
     */
    public static TreeMap<String, TreeMap<String, String>> getTransactionListMap() {
        String key = sharedPreferenceName();
        Context ctx = PPCore.getInstance().getCtx();
        String data = getPref(ctx, key);

        TreeMap<String, TreeMap<String, String>> map = null;
        // Strings shorter than 10 characters, such as "{}", cannot hold an entry and are treated
        // as empty without parsing.
        if (data == null || data.length() < 10) {
            map = new TreeMap<String, TreeMap<String, String>>();
        } else {

            Type type = new TypeToken<TreeMap<String, TreeMap<String, String>>>() {
            }.getType();
            map = Util.getGson().fromJson(data, type);

            // Gson can return null, for example for the JSON "null". Such data is reset to "{}" in
            // preferences.
            if (map == null || map.size() == 0) {
                if (PPCore.isLoggable(LogLevel.INFO)) {
                    Log.d("pplus", "[check] data is null or size is 0");
                }
                setPref(ctx, key, "{}");
                map = new TreeMap<String, TreeMap<String, String>>();
            }
        }

        return map;
    }

    /**
     * Returns the signed map for tid, or null. An entry that exists but is empty is also deleted
     * from preferences.
     */
    public static TreeMap<String, String> getTransactionMap(String tid) {
        TreeMap<String, TreeMap<String, String>> transactionList = getTransactionListMap();
        TreeMap<String, String> transactionMap = transactionList.get(tid);
        if (transactionMap != null && transactionMap.size() == 0) {
            removeTransaction(tid);
            transactionMap = null;
        }

        return transactionMap;
    }

    /**
     * For T store and olleh market, checks stored transactions of the current app and member. A
     * null transactionID checks every entry; otherwise only the matching one is checked and the
     * loop stops after it. Entries whose key differs from their stored tid, or whose hash fails,
     * are deleted; valid ones are passed to the delegate to query the store again.
     */
    public static void checkUnfinishedTransaction(String transactionID) {
        PPConfig.PG pg = PPCore.getInstance().getConfig().optionalConfig.pg;

        if (pg == PPConfig.PG.TSTORE || pg == PPConfig.PG.OLLEHMARKET) {
            TreeMap<String, TreeMap<String, String>> transactionList = getTransactionListMap();
            if (transactionList.size() == 0) {
                return;
            } else {
                if (PPCore.isLoggable(LogLevel.INFO)) {
                    Log.d("pplus", "[check] data " + transactionList.size());
                }
            }

            // Without a logged-in member no entry can be matched, so everything stays stored.
            Member member = PPImpl.getInstance().getMemberInfo();
            if (member == null) {
                return;
            }

            String appId = "" + PPCore.getInstance().getConfig().appId;
            String memberId = "" + member.getMemberId();

            // The loop walks a freshly parsed copy. removeTransaction reads and writes the
            // preferences itself, so deleting an entry does not disturb this iterator.
            Iterator<String> iter = transactionList.keySet().iterator();
            while (iter.hasNext()) {
                String tidForKey = iter.next();

                if (transactionID == null) {

                    TreeMap<String, String> transactionMap = transactionList.get(tidForKey);
                    String appIdForContent = transactionMap.get(TOKENKEY_APP_ID);
                    String memberIdForContent = transactionMap.get(TOKENKEY_MEMBER_ID);
                    String tidForContent = transactionMap.get(TOKENKEY_TID);
                    String inappForContent = transactionMap.get(TOKENKEY_INAPP_ID);

                    // Entries of another app or member are skipped and left stored.
                    if (!appId.equals(appIdForContent) || !memberId.equals(memberIdForContent)) {
                        continue;
                    }

                    if (tidForKey.equals(tidForContent) == false || checkHash(transactionMap) == false) {
                        if (PPCore.isLoggable(LogLevel.INFO)) {
                            android.util.Log.d("pplus", "[check] warning");
                        }
                        removeTransaction(tidForKey);
                        continue;
                    }

                    if (PPCore.getInstance().getConfig().optionalConfig.pg == PPConfig.PG.GOOGLEPLAY) {
                        retryCounter = 0;
                        verifyGoogleExtraPayment(transactionMap);
                    } else {
                        // Asks the delegate to query the store for this in-app item and
                        // transaction.
                        PPImpl.getInstance().getDelegate().queryPurchaseProperties(inappForContent, tidForContent);
                    }

                } else {
                    // With a target id, every other entry is skipped without being checked.
                    if (transactionID.equals(tidForKey) == false) {
                        continue;
                    }

                    TreeMap<String, String> transactionMap = transactionList.get(tidForKey);
                    String appIdForContent = transactionMap.get(TOKENKEY_APP_ID);
                    String memberIdForContent = transactionMap.get(TOKENKEY_MEMBER_ID);
                    String tidForContent = transactionMap.get(TOKENKEY_TID);
                    String inappForContent = transactionMap.get(TOKENKEY_INAPP_ID);

                    if (!appId.equals(appIdForContent) || !memberId.equals(memberIdForContent)) {
                        continue;
                    }

                    if (tidForKey.equals(tidForContent) == false || checkHash(transactionMap) == false) {
                        if (PPCore.isLoggable(LogLevel.INFO)) {
                            android.util.Log.d("pplus", "[check] warning");
                        }
                        removeTransaction(tidForKey);
                        continue;
                    }

                    PPImpl.getInstance().getDelegate().queryPurchaseProperties(inappForContent, tidForContent);
                    // Only one entry can match the target id, so the scan ends here.
                    break;
                }
            }
        }
    }

    /**
     * Retry count shared by every pending verifyGoogleExtraPayment call in the process, not
     * counted per transaction.
     */
    private static int retryCounter = 0;

    /**
     * Fetches the payment for a stored transaction. A successful status reports the purchase to
     * the delegate, and a "transaction does not exist" error deletes the stored entry.
     */
    private static void verifyGoogleExtraPayment(final TreeMap<String, String> transactionMap) {

        final String tidForContent = transactionMap.get(TOKENKEY_TID);
        final String inappForContent = transactionMap.get(TOKENKEY_INAPP_ID);

        PPImpl.getInstance().getTransaction(new ApiCallback<Payment>() {

            @Override
            public void onError(Throwable e) {
                if (e instanceof ApiFailException) {
                    ApiFailException ae = (ApiFailException) e;
                    ErrorCode errorCode = ae.resultCode;
                    if (errorCode == ErrorCode.API_ERR_TRANSACTION_NOT_EXIST) {
                        Utility.removeTransaction(tidForContent);
                    } else if (e instanceof RequestFailException || e instanceof TimeoutException) {

                        // Retries at most 5 times in total, 30 seconds apart, on the core handler.
                        // The count goes up when a retry is scheduled, not when it runs.
                        if (retryCounter < 5) {
                            PPCore.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("pplus", "retry incomplete transaction");
                                    verifyGoogleExtraPayment(transactionMap);
                                }
                            }, 30000);
                            retryCounter++;
                        }
                    }
                }
            }

            @Override
            public void onSuccess(Payment result) {
                // The status is compared ignoring case, so "success" also counts.
                if (result.getPayStatus().equalsIgnoreCase("SUCCESS")) {
                    // The stored current time is a string and is parsed to a long here; a
                    // non-numeric value throws NumberFormatException.
                    PPImpl.getInstance().getDelegate().onPurchase(inappForContent, tidForContent,
                            Long.parseLong((String) transactionMap.get(TOKENKEY_CURRENT_TIME)), false);
                }
            }

            @Override
            public void onPrepare() {

            }

            @Override
            public void onAlreadyRunning() {

            }

        }, tidForContent);
    }


    /**
     * Sends only the transaction id. isCanceled is null, so no cancel extra is added.
     */
    public static void startBillingServiceForAction(String action, String transaction) {
        startBillingServiceForAction(action, transaction, null, null, null, null);
    }

    /**
     * Sends only the cancel flag.
     */
    public static void startBillingServiceForAction(String action, boolean isCanceled) {
        startBillingServiceForAction(action, null, null, null, null, isCanceled);
    }

    /**
     * Sends signed purchase data with game auth and is_canceled set to false.
     */
    public static void startBillingServiceForAction(String action, String signedData, String signature, String gameAuth) {
        startBillingServiceForAction(action, null, signedData, signature, gameAuth, false);
    }

    /**
     * Starts the Google Play billing service with the given action and whichever extras are
     * present. The service class is loaded by name, so a build without it only logs an error.
     */
    public static void startBillingServiceForAction(String action, String transactionId, String signedData, String signature,
                                                    String gameAuth, Boolean isCanceled) {
        Context context = PPCore.getInstance().getCtx();

        try {
            Class<?> billing = null;
            String className = null;

            className = "com.brareno.ui.billing.googleplay.BillingService";
            billing = Class.forName(className);
            Intent intent = new Intent(context, billing);
            intent.setAction(action);

            if (transactionId != null) {
                intent.putExtra("notification_id", transactionId);
            }
            // Signed data, signature and game auth are added only when both signed data and
            // signature are present.
            if (signedData != null && signature != null) {
                intent.putExtra("inapp_signed_data", signedData);
                intent.putExtra("inapp_signature", signature);
                intent.putExtra("GAMEAUTH", gameAuth);
            }
            // A null Boolean leaves the extra out, so the service can tell "not given" apart from
            // false.
            if (isCanceled != null) {
                intent.putExtra("is_canceled", isCanceled);
            }
            context.startService(intent);

        } catch (ClassNotFoundException e) {
            Log.e(
                    "pplus",
                    "Failed to load GooglePlay payment classes: do you include pp_googlePayment.jar to the project classpath?");
        }

    }

    /**
     * Android log wrappers that print only when PPCore allows the level: e at ERROR, v and d at
     * DEBUG, i at INFO, w at WARN.
     */
    public static class Log {
        public static void e(String tag, String msg) {
            if (PPCore.isLoggable(LogLevel.ERROR)) {
                android.util.Log.e(tag, msg);
            }
        }

        public static void e(String tag, String msg, Throwable e) {
            if (PPCore.isLoggable(LogLevel.ERROR)) {
                android.util.Log.e(tag, msg, e);
            }
        }

        public static void v(String tag, String msg) {
            if (PPCore.isLoggable(LogLevel.DEBUG)) {
                android.util.Log.v(tag, msg);
            }
        }

        public static void d(String tag, String msg) {
            if (PPCore.isLoggable(LogLevel.DEBUG)) {
                android.util.Log.d(tag, msg);
            }
        }

        public static void i(String tag, String msg) {
            if (PPCore.isLoggable(LogLevel.INFO)) {
                android.util.Log.i(tag, msg);
            }
        }

        public static void w(String tag, String msg) {
            if (PPCore.isLoggable(LogLevel.WARN)) {
                android.util.Log.w(tag, msg);
            }
        }

        public static void w(String tag, String msg, Throwable e) {
            if (PPCore.isLoggable(LogLevel.WARN)) {
                android.util.Log.w(tag, msg, e);
            }
        }
    }
}

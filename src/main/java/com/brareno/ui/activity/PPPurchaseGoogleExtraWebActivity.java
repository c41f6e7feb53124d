/*
 * Runs an extra payment flow in a WebView and returns its outcome to the calling activity. The
 * PG_TYPE extra picks a controller, which opens the entry page. The page reports back in two ways:
 * it calls CustomBridge methods, whose query-string data processResult handles on the UI thread,
 * or it navigates to the custom scheme, which ends the activity. currentResultCode, pageType and
 * isLoading are shared by the bridge, the WebViewClient and back handling, and finish() turns
 * currentResultCode into the activity result. Each page load shows a loading dialog with a timeout
 * posted on the shared core handler, and stopLoading must remove that timeout before the activity
 * goes away.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class PPPurchaseGoogleExtraWebActivity extends PPBaseActivity {
    /**
     * Any URL starting with this prefix is taken as a signal from the page rather than a
     * navigation; see shouldOverrideUrlLoading.
     */
    static final String CUSTOM_URL_SCHEME = "brareno";
    PayController controller;
    protected PPConfig.PG pg;
    private int extraPgType;
    private String storeInAppId = "";
    PaymentRequestInfo reqInfo;
    WebView webView = null;

    private final int DIAG_LOADING = 888;
    private final int DIAG_ERROR = 890;

    /**
     * Starts as ERR, so closing before any result arrives reports "cancel" in makeIntentResult.
     */
    ResultCode currentResultCode = ResultCode.ERR;

    final String FIELD_CODE = "code";
    final String FIELD_CMD = "cmd";

    /**
     * True from startLoading until stopLoading or the timeout; shouldOverrideUrlLoading uses it to
     * ignore scheme URLs while a page is still loading.
     */
    final AtomicBoolean isLoading = new AtomicBoolean(false);
    /**
     * Recomputed from the URL fragment each time a page finishes; decides what the back key does.
     */
    PageType pageType = PageType.HOME;

    /**
     * Holds the one pending timeout, so the next startLoading or stopLoading can remove it from
     * the shared handler before posting another.
     */
    AtomicReference<Runnable> timeoutR = new AtomicReference<Runnable>();
    Handler handler = PPCore.getInstance().getHandler();
    /**
     * Kept so finish() can dismiss an alert that is still showing.
     */
    Dialog jsAlert = null;

    /**
     * Builds the dialogs for showDialog ids and returns null for other ids. The error dialog
     * finishes the activity when it is dismissed, so confirming a network error always ends the
     * flow.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog diag = null;
        if (id == DIAG_LOADING) {
            diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading"));
        } else if (id == DIAG_ERROR) {
            diag = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_error_network_diag")), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, ResourceUtil.get_string("pp_confirm"));
            diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PPPurchaseGoogleExtraWebActivity.this.finish();
                }
            });
        }
        return diag;
    }

    protected int getContentViewId() {
        return ResourceUtil.get_layout("pp_payment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());

        setStatusBar(PPImpl.getInstance().getMemberInfo().getNickname());
        setBackground();

        // A missing PG_TYPE extra reads as 0; every value other than PG_TYPE_PAYGATE gets the
        // Mobil controller.
        extraPgType = getIntent().getIntExtra("PG_TYPE", 0);
        storeInAppId = getIntent().getStringExtra("INAPP_ID");
        reqInfo = getIntent().getParcelableExtra("PAYMENT_REQUEST_INFO");

        if (extraPgType == PPPurchaseGoogleChooserActivity.PG_TYPE_PAYGATE) {
            controller = new PPPurchaseGoogleExtraPaygateController(storeInAppId, reqInfo);
        } else {
            controller = new PPPurchaseGoogleExtraMobilController(storeInAppId, reqInfo);
        }
        // initWebView must run before openEntryPage so the entry page loads with the bridge and
        // both clients attached.
        initWebView();
        controller.openEntryPage(webView);

    }

    private void setStatusBar(String nick) {
        ((TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"))).setText(nick);
        findViewById(ResourceUtil.get_id("pp_topstatus_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forces a "cancel" result even if the page already reported a different code.
                currentResultCode = ResultCode.ERR;
                PPPurchaseGoogleExtraWebActivity.this.finish();
            }
        });
    }

    private void setBackground() {
        LinearLayout container = (LinearLayout) findViewById(ResourceUtil.get_id("payment_container"));
        BitmapDrawable bgImage = (BitmapDrawable) getResources().getDrawable(ResourceUtil.get_drawable("pp_bg_pattern"));
        // Tiles the pattern across the container instead of stretching it.
        bgImage.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        container.setBackgroundDrawable(bgImage);
    }

    private void initWebView() {
        webView = (WebView) findViewById(ResourceUtil.get_id("pp_webview_payment"));

        WebSettings websetting = webView.getSettings();

        // JavaScript is required for the bridge and for the goHome and Paygate scripts injected
        // later.
        websetting.setJavaScriptEnabled(true);
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        websetting.setBuiltInZoomControls(false);
        websetting.setSaveFormData(true);
        websetting.setSavePassword(false);
        websetting.setSupportZoom(false);
        websetting.setUserAgent(1);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(ResourceUtil.get_color("pp_activity_bg"));

        webView.setWebViewClient(new PPWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // Shows a page alert as a native confirm dialog; returning true tells the WebView the
            // alert is handled, and the page waits until confirm or cancel is called on result.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                jsAlert = UIHelper.makeConfirmDiag(PPPurchaseGoogleExtraWebActivity.this, message, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        result.confirm();
                    }
                }, ResourceUtil.get_string("pp_confirm"));
                jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                jsAlert.show();
                return true;
            }

            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                Log.d("pplus", String.format("%s(%d) %s", sourceID, lineNumber, message));
            }
        });

        // Exposes CustomBridge to page scripts under the same word as the custom scheme.
        webView.addJavascriptInterface(new CustomBridge(), "brareno");
    }

    /**
     * Parses a URL-encoded query string such as "cmd=loading" or "code=API_OK" and acts on the
     * code it maps to. A cmd field takes priority over code. OK and ERR close the window only when
     * isCloseWindow is true.
     */
    private void processResult(boolean isCloseWindow, String result) {
        Log.d("pplus_temp", "html result:" + result);

        try {
            // If decoding throws, the raw string is parsed unchanged.
            result = URLDecoder.decode(result, "utf-8");
        } catch (Throwable e) {
            if (PPCore.isLoggable(LogLevel.WARN))
                Log.w("pplus", "payment result decode failed", e);
        }

        // UNKNOWN remains the code if parsing throws.
        currentResultCode = ResultCode.UNKNOWN;
        HashMap<String, String> resultParams = new HashMap<String, String>();
        try {
            // The map always has a code entry, ERR unless the page sent its own, so input with
            // neither field resolves to ERR.
            resultParams = generateResultParamMap(result);
            if (resultParams.containsKey(FIELD_CMD)) {
                currentResultCode = ResultCode.getResultCodeByCodeValue(resultParams.get(FIELD_CMD));
                // Trace: "cmd=reload" maps to UNKNOWN because no codeValue is a prefix of
                // "reload"; the page then reloads and nothing else runs.
                if (resultParams.get(FIELD_CMD).equals("reload")) {
                    webView.reload();
                    return;
                }
            } else {
                currentResultCode = ResultCode.getResultCodeByCodeValue(resultParams.get(FIELD_CODE));
            }
        } catch (Throwable e) {
            if (PPCore.isLoggable(LogLevel.WARN))
                Log.w("pplus", "payment result parsing failed", e);
        }

        if (currentResultCode == ResultCode.OK) {
            if (isCloseWindow) {
                finish();
            }
        } else if (currentResultCode == ResultCode.ERR) {
            // ret comes from the code field even when cmd chose ERR; for example, "cmd=ERR" alone
            // gives ret "ERR". If ret contains the already-have-product error name, the result
            // becomes already-purchased and the window stays open.
            String ret = resultParams.get(FIELD_CODE);
            if (ret.contains(ErrorCode.API_ERR_ALREADY_HAVE_PRODUCT.toString())) {
                currentResultCode = ResultCode.RESULT_OK_ALREADY_PURCHASED;
            } else {
                if (isCloseWindow) {
                    finish();
                }
            }
        } else if (currentResultCode == ResultCode.EULA) {
            // EULA and LINK open terms without closing; with EULA left as the code,
            // makeIntentResult adds no result extra.
            openBrareNoPurchaseEULA();
        } else if (currentResultCode == ResultCode.SELECT) {
            currentResultCode = ResultCode.SELECT;
            finish();
        } else if (currentResultCode == ResultCode.LINK) {
            openPaygatePurchaseEULA();
        } else if (currentResultCode == ResultCode.LOADING) {
            // A "loading" code shows the spinner, and onPageFinished returns early while the code
            // stays LOADING. The dialog therefore stays until loadingStop, a later code, or the
            // timeout.
            startLoading();
        } else if (currentResultCode == ResultCode.LOADING_END) {
        } else if (currentResultCode == ResultCode.RESULT_OK_ALREADY_PURCHASED) {
            currentResultCode = ResultCode.RESULT_OK_ALREADY_PURCHASED;
        }
    }

    /**
     * Splits on "&" and then on "=", keeping the first two parts. Example:
     * "code=API_OK&msg=&x=null" yields code=API_OK only. "msg=" splits to length 1 and is skipped,
     * and a literal null value is skipped too. A repeated key keeps its last value.
     */
    private HashMap<String, String> generateResultParamMap(String result) {
        HashMap<String, String> resultParams = new HashMap<String, String>();
        resultParams.put(FIELD_CODE, ResultCode.ERR.codeValue);

        String[] pairs = result.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String[] keyValue = pairs[i].split("=");
            if (keyValue.length == 1) {
                continue;
            }
            if (keyValue[1].equals("null")) {
                continue;
            }
            resultParams.put(keyValue[0], keyValue[1]);
        }
        return resultParams;
    }

    // The page calls these on a bridge thread; each runs its work on the UI thread.
    private class CustomBridge {
        /**
         * This one-argument form never closes the window on OK or ERR.
         */
        public void setData(String result) {
            setData(false, result);
        }

        public void setData(boolean isCloseWindow, String result) {
            runOnUiThread(() -> processResult(isCloseWindow, result));
        }

        public void loadingStart() {
            runOnUiThread(() -> startLoading());
        }

        public void loadingStop() {
            runOnUiThread(() -> {
                stopLoading(null);
                setResult(Activity.RESULT_CANCELED);
            });
        }

        public void close() {
            runOnUiThread(() -> finish());
        }

        public void loadScript(String jsString) {
            // Loads the string as a URL, so a "javascript:" string runs script in the current
            // page.
            runOnUiThread(() -> webView.loadUrl(jsString));
        }
    }

    /**
     * Shows the loading dialog and re-arms a single timeout of PPCore.HTTP_TIMEOUT. When the
     * timeout fires, it stops the load and shows the error dialog, which finishes the activity on
     * dismiss.
     */
    private void startLoading() {
        showDialog(DIAG_LOADING);
        isLoading.set(true);

        if (pageType == PageType.RESULT) {
            // A new load from the result page drops the earlier code, so finishing without a fresh
            // one reports "error" rather than a stale outcome.
            currentResultCode = ResultCode.UNKNOWN;
        }

        // Removing the old runnable before posting keeps at most one timeout pending.
        handler.removeCallbacks(timeoutR.get());
        timeoutR.set(new Runnable() {
            @Override
            public void run() {
                webView.stopLoading();
                isLoading.set(false);
                showError();
            }
        });
        handler.postDelayed(timeoutR.get(), PPCore.HTTP_TIMEOUT);
    }

    /**
     * With a null url, pageType is left unchanged; the bridge stop, finish() and onDestroy call it
     * this way.
     */
    private void stopLoading(String url) {
        webView.stopLoading();

        handler.removeCallbacks(timeoutR.get());
        if (url != null) {
            pageType = getPageType(url);
        }
        isLoading.set(false);

        try {
            // A failure here is only logged, so teardown in finish() and onDestroy continues.
            removeDialog(DIAG_LOADING);
        } catch (Throwable e) {
            Log.w("pplus", "dialog remove failed on stopLoading", e);
        }
    }

    private void showError() {
        // Blanks the page before the error dialog so the failed content is not left behind it.
        webView.loadData("", "text/html", "utf-8");
        removeDialog(DIAG_LOADING);
        showDialog(DIAG_ERROR);
    }

    /**
     * While progress is under 100, back is ignored on HOME and CHECK and closes the activity on
     * TERMS and RESULT. Once loading is done, backType decides: WEB goes back in history, APP
     * closes, NONE does nothing.
     */
    @Override
    public void onBackPressed() {
        // 로딩중이면 멈추도록 한다.
        if (webView.getProgress() < 100) {
            if (!pageType.isCancelable) {
                return;
            } else {
                super.onBackPressed();
                return;
            }
        }

        switch (pageType.backType) {
            case WEB:
                if (webView.canGoBack()) {
                    // terms 페이지의 경우엔 뒤로 가기시 히스토리가 하나만 더 쌓이게
                    // goHome 처리에 따른 작업
                    if (pageType == PageType.TERMS) {
                        // Runs the page's goHome script instead of stepping back through history.
                        webView.loadUrl("javascript:goHome()");
                    } else {
                        webView.goBack();
                    }
                }
                break;
            case APP:
                finish();
                break;
            case NONE:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the pending timeout so it cannot fire against this activity's WebView after
        // destruction.
        stopLoading(null);

        super.onDestroy();
    }

    /**
     * Takes the text after the last "#", upper-cases it and matches it to a PageType name;
     * ".../pay#result" gives RESULT. No "#", a "#" at index 0, or an unknown name keeps the
     * current pageType.
     */
    private PageType getPageType(String url) {
        PageType type = pageType;

        int idx = url.lastIndexOf("#");
        if (idx > 0) {
            String postFix = url.substring(idx + 1).toUpperCase();
            for (PageType p : PageType.values()) {
                if (p.name().equals(postFix)) {
                    type = p;
                }
            }
        }
        return type;
    }

    /**
     * Every exit runs through here: it stops any load, closes a showing alert, then sets the
     * result. SELECT returns result code 1 with no intent. Anything else returns RESULT_OK with an
     * intent, so cancel and error are told apart only by the google_extra_result extra.
     */
    @Override
    public void finish() {
        if (isLoading.get()) {
            stopLoading(null);
        }

        if (jsAlert != null && jsAlert.isShowing()) {
            try {
                jsAlert.dismiss();
            } catch (Throwable e) {
                Log.w("pplus", "js alert close error", e);
            }
        }

        if (currentResultCode.equals(ResultCode.SELECT)) {
            setResult(1);
        } else {
            setResult(Activity.RESULT_OK, makeIntentResult());
        }
        super.finish();
    }

    /**
     * OK gives "success", already-purchased gives "already", ERR gives "cancel", EULA adds no
     * extra, and every other code (UNKNOWN, LOADING and the rest) gives "error".
     */
    private Intent makeIntentResult() {
        Intent i = new Intent();

        if (currentResultCode.equals(ResultCode.OK)) {
            i.putExtra("google_extra_result", "success");
        } else if (currentResultCode.equals(ResultCode.RESULT_OK_ALREADY_PURCHASED)) {
            i.putExtra("google_extra_result", "already");
        } else if (currentResultCode.equals(ResultCode.ERR)) {
            i.putExtra("google_extra_result", "cancel");
        } else if (currentResultCode.equals(ResultCode.EULA)) {
        } else {
            i.putExtra("google_extra_result", "error");
        }
        return i;
    }

    class PPWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 로딩중 jsbridge 통해 호출하면 무시해라
            boolean handled = true;
            Log.d("pplus_temp", "shouldOvv..." + url);
            if (!isLoading.get() || !url.startsWith(CUSTOM_URL_SCHEME)) {
                if (url.startsWith(CUSTOM_URL_SCHEME)) { // brareno 스키마 처리
                    if (currentResultCode == ResultCode.UNKNOWN) {
                        currentResultCode = ResultCode.ERR;
                    }
                    finish();
                } else { // 그 외의 일반 url은 webView 에 전달해라
                    handled = super.shouldOverrideUrlLoading(view, url);
                }
            }
            return handled;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.w("pplus", "err:" + errorCode + "," + failingUrl);
            currentResultCode = ResultCode.ERR;

            // currentResultCode was just set to ERR, so onPageFinished cannot return early here;
            // it clears the loading dialog and timeout before the error dialog shows.
            onPageFinished(view, failingUrl);
            showError();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every navigation restarts the loading dialog and the timeout.
            startLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Leaves the dialog and timeout in place while the page has announced its own loading.
            if (currentResultCode == ResultCode.LOADING) {
                return;
            }

            stopLoading(url);
            if (url != null) {
                String title = webView.getTitle();
                // A page whose title starts with this server error prefix is treated like a
                // network error.
                if (title != null && title.startsWith("Apache Tomcat")) {
                    currentResultCode = ResultCode.ERR;
                    showError();
                }
            }

            if (extraPgType == PPPurchaseGoogleChooserActivity.PG_TYPE_PAYGATE) { // for Paygate
                // After each page loads in the Paygate flow, starts the transaction automatically
                // when the page defines paygate and eula_agree and eula_agree is true.
                webView.loadUrl("javascript:(function(){ if( typeof(paygate) != \"undefined\" && typeof(eula_agree) != \"undefined\" && eula_agree == true) { doTransaction(document.PGIOForm);   } })()");
            }
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends form data without asking the user.
            resend.sendToTarget();
        }
    }

    private enum ResultCode {
        ERR("ERR", Activity.RESULT_CANCELED), ERR_MOBILE_GAMEAUTH("API_ERR_MOBILE_GAMEAUTH", PP.RESULT_CODE_ERR_MOBILE_GAMEAUTH), OK("API_OK", Activity.RESULT_OK), RESULT_OK_ALREADY_PURCHASED("API_ERR_ALREADY_HAVE_PRODUCT",
                PP.RESULT_OK_ALREADY_PURCHASED),
        UNKNOWN("UNKNOWN", PP.RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION), SELECT("select", PPPurchaseGoogleChooserActivity.RESULT_PAYGATE_SELECT), EULA("eula", PPPurchaseGoogleChooserActivity.RESULT_PAYGATE_EULA), LINK("link", PPPurchaseGoogleChooserActivity.RESULT_PAYGATE_LINK), LOADING("loading", PPPurchaseGoogleChooserActivity.RESULT_PAYGATE_LOAD), LOADING_END("loading_end", PPPurchaseGoogleChooserActivity.RESULT_PAYGATE_LOAD_END);

        String codeValue = "";
        int resCode = -1;

        private ResultCode(String codeValue, int resCode) {
            this.codeValue = codeValue;
            this.resCode = resCode;
        }

        /**
         * Matches by prefix in declaration order: "API_OK_1" gives OK, while null or an unmatched
         * value gives UNKNOWN.
         */
        static ResultCode getResultCodeByCodeValue(String codeValue) {
            if (codeValue != null) {
                for (ResultCode code : values()) {
                    if (codeValue.startsWith(code.codeValue)) {
                        return code;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    private void openBrareNoPurchaseEULA() {
        UIHelper.showEula(this, new EulaLinkItem(ResourceUtil.get_string("pp_payment_terms_of_service"), ResourceUtil.get_string("pp_eula_mop_url")));
    }

    private void openPaygatePurchaseEULA() {
        String url = "https://km.paygate.net/pages/viewpage.action?pageId=4719172";
        // Opens the Paygate terms page while this activity stays open.
        UIHelper.openUrl(PPPurchaseGoogleExtraWebActivity.this, url);
    }
    
    
    enum BackType {NONE, APP, WEB}

    /**
     * Names match the upper-cased URL fragment read by getPageType; backType picks the back action
     * after loading, and isCancelable lets back close the activity during loading.
     */
    enum PageType {
        TERMS(BackType.WEB, true), HOME(BackType.APP, false), CHECK(BackType.APP, false), RESULT(BackType.APP, true);

        BackType backType;
        boolean isCancelable;

        PageType(BackType backType, boolean isCancelable) {
            this.backType = backType;
            this.isCancelable = isCancelable;
        }
    }
}

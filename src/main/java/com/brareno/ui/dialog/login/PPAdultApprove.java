package com.brareno.ui.dialog.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PPNoScrollDialog;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.SMSBroadcastReceiver;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PPAdultApprove extends PPNoScrollDialog {
  WebView mWebView = null;
  private String targetUrl = "";
  /**
   * Form body "access_token=<token>" as UTF-8 bytes. It is built once in onCreate and reused by
   * webViewChangeHome.
   */
  private byte[] postData = null;
  Button loginBtn;
  boolean isFirstLoading = true; // 다이얼로그는 처음 로딩시에만 띄운다.
  View viewWeb = null; // 웹뷰
  View viewUrlFail = null; // 네트워크 접속끊겼을때
  /**
   * Most recent native dialog shown for a page alert(); the field is overwritten on each alert.
   */
  Dialog jsAlert = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The shared sign-up button is relabelled, and setListener turns it into a cancel that ends
    // this screen.
    loginBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_loginBtn"));
    loginBtn.setText(ResourceUtil.get_string("pp_adult_otherid_login"));
    LinearLayout ll = (LinearLayout) findViewById(ResourceUtil.get_id("lay_sns_login"));
    ll.setVisibility(View.GONE);

    viewWeb = findViewById(ResourceUtil.get_id("pp_web_layout"));
    viewUrlFail = findViewById(ResourceUtil.get_id("pp_web_fail_layout"));
    setListener();
    // initWebView creates mWebView, so it must run before the background colour is set.
    initWebView();
    mWebView.setBackgroundColor(Color.rgb(40, 40, 40));

    // Read before the page is requested, so onPageFinished can fill it in on the adult_auth2 page.
    phoneNumber = PPCore.getInstance().getPhoneNumber();

    targetUrl = makeURL();
    StringBuffer buffer = new StringBuffer();
    buffer.append("access_token=" + PPCore.getInstance().getAccessToken());
    postData = EncodingUtils.getBytes(buffer.toString(), "utf-8");
    mWebView.postUrl(targetUrl, postData);

    // 인증 SMS를 받으면 페이지의 입력란에 채워 넣는다
    timer = new CountDownTimer(1000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {

      }

      @Override
      public void onFinish() {
        String url = mWebView.getUrl();
        if (null != url) {
          if (url.endsWith("kmc/adult_check")) {
            // receivedSMS is a static field shared with the broadcast receiver. It is emptied
            // after use so the same code is not entered twice.
            if (SMSBroadcastReceiver.receivedSMS.length() > 0) {
              Utility.Log.d("pplus_ui", "SMSBroadcastReceiver.receivedSMS length : "
                  + SMSBroadcastReceiver.receivedSMS.length());
              String javascriptFunc =
                  "javascript:$('#smsNum').val('" + escapeJsString(SMSBroadcastReceiver.receivedSMS) + "')";
              mWebView.loadUrl(javascriptFunc);

              SMSBroadcastReceiver.receivedSMS = "";
            }
          }
        }

        timer.start();
      }
    };
    timer.start();

    // The loading dialog appears 100 ms later and is dismissed by onPageFinished after the first
    // page load.
    mWebView.postDelayed(new Runnable() {

      @Override
      public void run() {
        showDialog(DIAG_LOADING);
      }
    }, 100);
  }

  private CountDownTimer timer;
  private String phoneNumber;

  /**
   * The cancel result sends callers back to their previous step; MemberMergeController, for
   * example, returns to its merge dialog.
   */
  private void setListener() {
    loginBtn.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
      }
    });

    Button btnWebRetry = (Button) findViewById(ResourceUtil.get_id("pp_web_retry_btn"));
    btnWebRetry.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        webViewChangeHome();
      }
    });
  }

  /**
   * Reads the stream line by line and ends every line, including the last, with a newline. An
   * IOException stops reading and returns what was read so far.
   */
  public String convertToString(InputStream inputStream) {
    StringBuffer string = new StringBuffer();
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    String line;
    try {
      while ((line = reader.readLine()) != null) {
        string.append(line + "\n");
      }
    } catch (IOException e) {
    }
    return string.toString();
  }

  // 자바스크립트 문자열 리터럴 안에 넣을 값을 이스케이프한다
  private static String escapeJsString(String value) {
    // Backslashes are doubled before quotes are escaped; in the other order, the backslash added
    // for a quote would itself be doubled. For example, it's becomes it\'s.
    return value.replace("\\", "\\\\").replace("'", "\\'");
  }

  private void initWebView() {
    // Built in code and added to pp_web_layout, which is the same view as viewWeb, so hiding
    // viewWeb hides the page.
    mWebView = new WebView(this);
    LinearLayout llLayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_web_layout"));
    llLayout.addView(mWebView);
    mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    WebSettings websetting = mWebView.getSettings();
    // JavaScript is needed both by the page and by the javascript: URLs that fill #smsNum and
    // #phoneNo.
    websetting.setJavaScriptEnabled(true);
    // No cache and no saved form data or passwords, so every load goes to the server and entered
    // data is not kept.
    websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
    websetting.setBuiltInZoomControls(false);
    websetting.setSaveFormData(false);
    websetting.setSavePassword(false);
    websetting.setSupportZoom(false);

    mWebView.setWebChromeClient(new WebChromeClient() {
      // Returning true tells the WebView the alert is handled here; the page waits until the
      // dialog confirms or cancels the JsResult.
      @Override
      public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        jsAlert =
            UIHelper.makeConfirmDiag(PPAdultApprove.this, message, false,
                new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    result.confirm();
                  }
                }, ResourceUtil.get_string("pp_confirm"));

        jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
          public void onCancel(DialogInterface dialog) {
            result.cancel();
          }
        });
        jsAlert.show();
        return true;
      };

      public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        Log.d("pplus", String.format("%s(%d) %s", sourceID, lineNumber, message));
      };
    }); // WebChromeClient()

    mWebView.setWebViewClient(new WebViewClient() {
      // Returning true stops the WebView from loading the URL itself; only the final else lets the
      // superclass decide.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {

        Utility.Log.d("pplus_ui", "[shouldOverrideUrlLoading] : " + url);
        boolean handled = true;
        if (url.endsWith("AgreePop.html")) {
          UIHelper.openUrl(PPAdultApprove.this, url);
        } else if (url.equals("brareno://link=eula1")) {
          UIHelper.showEula(PPAdultApprove.this, new EulaLinkItem(
              ResourceUtil.get_string("pp_eula"),
              ResourceUtil.get_string("pp_eula_url")));
        } else if (url.equals("brareno://link=eula2")) {
          UIHelper
              .showEula(
                  PPAdultApprove.this,
                  new EulaLinkItem(ResourceUtil
                      .get_string("pp_eula_privacy_non_summary"),
                      ResourceUtil
                          .get_string("pp_eula_privacy_non_summary_url")));
        } else if (url.equals("brareno://link=eula3")) {
          UIHelper.showEula(PPAdultApprove.this, new EulaLinkItem(
              ResourceUtil.get_string("pp_eula_loc_long"),
              ResourceUtil.get_string("pp_eula_loc_url")));
        } else if (url.length() > 21 && url.startsWith("brareno://close")) {
          String prefix = url.substring(0, 20);
          if (prefix.equals("brareno://close=true")) {
            if (url.startsWith("&result=OK", 20)) {
              PPImpl.getInstance().getMemberInfo().setAdultAuthYn(YN.Y);
              setResult(RESULT_OK);
              finish();
            }
          } else if (prefix.equals("brareno://close=fals")) {
            if (url.startsWith("&result=OK", 21)) {
            }
          }
        } else {
          handled = super.shouldOverrideUrlLoading(view, url);
        }

        return handled;
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Utility.Log.d("pplus_ui", "[onPageStarted] : " + url);
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        Utility.Log.d("pplus_ui", "[onPageFinished] : " + url);
        super.onPageFinished(view, url);

        // The phone number is injected once, on the first adult_auth2 page, and then blanked so
        // later loads leave the field alone.
        if (url.contains("kmc/adult_auth2")) {
          if (phoneNumber.length() != 0) {
            String javascriptFunc = "javascript:$('#phoneNo').val('" + escapeJsString(phoneNumber) + "')";
            mWebView.loadUrl(javascriptFunc);
            phoneNumber = "";
          }
        }

        if (isFirstLoading) { // 웹뷰 첫 로딩시에만 다이얼로그 종료
          dismissDialog(DIAG_LOADING);
          isFirstLoading = false;
        }
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        String msg = String.format("errorCode:%d,  description:%s, failingUrl:%s",
            errorCode, description, failingUrl);
        Utility.Log.d("pplus_ui", "[onReceivedError] : " + msg);
        super.onReceivedError(view, errorCode, description, failingUrl);

        // The failure layout replaces the page until the retry button calls webViewChangeHome.
        webViewChangeError();
      }
    }); // ViewWebClient
  }

  /**
   * These overrides supply the content layout, the button layout and the title for this dialog.
   */
  @Override
  protected int getContentId() {
    return ResourceUtil.get_layout("pp_diag_adult_approve");
  }

  @Override
  protected int getButtonId() {
    return ResourceUtil.get_layout("pp_diag_signup_btn");
  }

  @Override
  protected String getDiagTitle() {
    return Utility.getResourceSafely(getResources(), ResourceUtil.get_string("pp_adult_approve"));
  }

  @Override
  protected void onDestroy() {
    // Stops the self-restarting SMS poll, which would otherwise keep reading mWebView after the
    // activity is destroyed.
    timer.cancel();
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // 하드웨어 back키 비활성화
  }

  private void webViewChangeError() {
    viewWeb.setVisibility(View.GONE);
    viewUrlFail.setVisibility(View.VISIBLE);
  }

  private void webViewChangeHome() {
    viewWeb.setVisibility(View.VISIBLE);
    viewUrlFail.setVisibility(View.GONE);
    // Re-posts the original URL and body, so a retry repeats the first request with the same
    // token.
    mWebView.postUrl(targetUrl, postData);
    Utility.Log.d("pplus_ui", "postUrl : " + targetUrl);
  }

  /**
   * REAL_GLOBAL is first redirected to the REAL host. QA then gets plain HTTP and every other host
   * gets HTTPS. HttpHost combines host, scheme port and scheme name into the origin, and the
   * host's urlPrefix and /kmc/adult_auth are appended.
   */
  private String makeURL() {
    RequestProcessor.ApiHost targetHost =
        RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);

    RequestScheme scheme;
    if (targetHost == RequestProcessor.ApiHost.REAL_GLOBAL)
      targetHost = RequestProcessor.ApiHost.REAL;
    if (targetHost == RequestProcessor.ApiHost.QA)
      scheme = RequestScheme.HTTP;
    else
      scheme = RequestScheme.HTTPS;

    HttpHost httpHost = new HttpHost(targetHost.host, scheme.port, scheme.name());

    String adultAuthURL = httpHost.toString() + targetHost.urlPrefix;
    adultAuthURL += "/kmc/adult_auth";
    return adultAuthURL;
  }
}

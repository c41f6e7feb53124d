/*
 * Hosts a payment page in a WebView and turns what the page reports into the activity result.
 * onCreate builds a PaymentRequestInfo from the intent extras and hands it to PaygateController,
 * which loads the entry page. The page then calls the JavaScript bridge, and every call ends in
 * processResult setting resultCode. Every way out (the close button, a custom-scheme link, the
 * bridge's close, a closing setData) goes through finish, the one place the result is set.
 * onDestroy always tells the delegate that the PAYMENT screen is gone.
 */
package com.brareno.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;

import java.net.URLDecoder;

/**
 * The BrareNo payment page (PaygateController) in a WebView. The page reports through the
 * "brareno" bridge as in PPPurchaseGoogleExtraWebActivity: setData("code=API_OK&...") (or
 * "cmd=...") sets the result, close() or a brareno: link closes. Result: RESULT_OK, RESULT_CANCELED
 * (ERR), PP.RESULT_OK_ALREADY_PURCHASED, PP.RESULT_CODE_ERR_MOBILE_GAMEAUTH or
 * PP.RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION (unknown answer).
 */
public class PPPaymentActivity extends PPBaseActivity {
	WebView webView;
	/**
	 * Bridge calls run on a WebView thread while finish reads this on the UI thread, hence
	 * volatile. It starts as RESULT_CANCELED, so a page that never reports counts as cancelled.
	 */
	volatile int resultCode = Activity.RESULT_CANCELED;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_payment"));
		ProductBase.ProductType type = (ProductBase.ProductType) getIntent().getSerializableExtra("PRODUCT_TYPE");
		if (type == null) { // nothing to pay for (a Unity openPurchase may leave the type out)
			finish();
			return;
		}
		PaymentRequestInfo info = new PaymentRequestInfo();
		// Missing numeric extras default to 0.
		info.setProductId(getIntent().getLongExtra("PRODUCT_ID", 0));
		info.setTransactionId(getIntent().getStringExtra("TID"));
		info.setGameAuth(getIntent().getStringExtra("GAMEAUTH"));
		info.setToMemberId(getIntent().getLongExtra("TO_MEMBER_ID", 0));

		((TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"))).setText(PPImpl.getInstance().getMemberInfo().getNickname());
		findViewById(ResourceUtil.get_id("pp_topstatus_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resultCode = Activity.RESULT_CANCELED;
				finish();
			}
		});
		webView = (WebView) findViewById(ResourceUtil.get_id("pp_webview_payment"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(PPPurchaseGoogleExtraWebActivity.CUSTOM_URL_SCHEME)) {
					return false;
				}
				// A custom-scheme link ends the page. An unknown answer left by setData is
				// downgraded to a cancel, while a definite outcome such as RESULT_OK or an
				// already-owned product is kept.
				if (resultCode == PP.RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION) {
					resultCode = Activity.RESULT_CANCELED;
				}
				finish();
				return true;
			}
		});
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void setData(String result) {
				setData(false, result);
			}

			@JavascriptInterface
			public void setData(boolean isCloseWindow, String result) {
				processResult(isCloseWindow, result);
			}

			@JavascriptInterface
			public void close() {
				finish();
			}
		}, "brareno");
		new PaygateController(type, info).openEntryPage(webView);
	}

	void processResult(boolean isCloseWindow, String result) {
		// code starts as ERR, so data without a usable code pair is handled as an error. A
		// decoding failure makes it UNKNOWN, which falls through to the unknown-answer result.
		String code = "ERR", cmd = null;
		try {
			for (String pair : URLDecoder.decode(result, "utf-8").split("&")) {
				// Only the text between the first and second '=' is used as the value.
				// "code=API_OK" gives [code, API_OK]; a pair with no value, or with the text null,
				// is skipped; a later pair with the same key wins.
				String[] kv = pair.split("=");
				if (kv.length > 1 && !kv[1].equals("null")) {
					if (kv[0].equals("code")) code = kv[1];
					else if (kv[0].equals("cmd")) cmd = kv[1];
				}
			}
		} catch (Exception e) {
			code = "UNKNOWN";
		}
		if ("reload".equals(cmd)) {
			// reload only refreshes the page and leaves resultCode as it was. It is posted because
			// the WebView must be driven from the UI thread, not from the bridge's thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					webView.reload();
				}
			});
			return;
		}
		// cmd, when present, outranks code. "cmd=ERR&code=API_ERR_ALREADY_HAVE_PRODUCT" gives v =
		// ERR, but the code test still yields RESULT_OK_ALREADY_PURCHASED; "code=XYZ" matches
		// nothing and gives RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION.
		String v = cmd != null ? cmd : code;
		if (v.startsWith("API_OK")) {
			resultCode = Activity.RESULT_OK;
		} else if (v.startsWith("API_ERR_ALREADY_HAVE_PRODUCT") || v.startsWith("ERR") && code.contains("API_ERR_ALREADY_HAVE_PRODUCT")) {
			resultCode = PP.RESULT_OK_ALREADY_PURCHASED;
		} else if (v.startsWith("API_ERR_MOBILE_GAMEAUTH")) {
			resultCode = PP.RESULT_CODE_ERR_MOBILE_GAMEAUTH;
		} else if (v.startsWith("ERR")) {
			resultCode = Activity.RESULT_CANCELED;
		} else {
			resultCode = PP.RESULT_CODE_DISCONNECTED_PURCHASE_TRANSACTION;
		}
		// as in PPPurchaseGoogleExtraWebActivity, only a plain success or cancel closes the page
		if (isCloseWindow && (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED)) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Setting the result here rather than at each exit returns the latest resultCode,
		// whichever path closed the screen.
		setResult(resultCode);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		PPImpl.getInstance().getDelegate().onBrareNoDisappear(PPDelegate.UIType.PAYMENT);
		super.onDestroy();
	}
}

/*
 * A single call that takes a WebView prepared by its caller and starts the gateway's flow in it.
 */
package com.brareno.ui.activity;

import android.webkit.WebView;

/**
 * Opens a payment gateway's first page in the payment screen's WebView.
 */
public interface PayController {
	void openEntryPage(WebView webView);
}

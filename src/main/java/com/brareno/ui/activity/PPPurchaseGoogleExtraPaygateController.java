/*
 * Opens a paygate payment page in a WebView by POSTing the access token, transaction id, a
 * language code and an optional gameAuth. The target URL depends on the configured server, the
 * product currency and the product type. getProductType classifies the product as "APP" or "VCASH"
 * from its use type.
 */
package com.brareno.ui.activity;

import android.text.TextUtils;
import android.webkit.WebView;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PPPurchaseGoogleExtraPaygateController implements PayController {
	PaymentRequestInfo paymentRequestInfo;
	String storeInAppId;

	public PPPurchaseGoogleExtraPaygateController(String storeInAppId, PaymentRequestInfo paymentRequestInfo) {
		this.paymentRequestInfo = paymentRequestInfo;
		this.storeInAppId = storeInAppId;
	}

	@Override
	public void openEntryPage(WebView webview) {
		StringBuffer postdata = new StringBuffer();
		// The transaction id and language are sent for every product type here, unlike the mobile
		// controller.
		postdata.append("access_token=" + PPCore.getInstance().getAccessToken() + "&tid=" + paymentRequestInfo.getTransactionId() + "&lang=" + getLangCode());

		if (paymentRequestInfo.getGameAuth() != null) {
			postdata.append("&gameAuth=" + paymentRequestInfo.getGameAuth());
		}

		webview.postUrl(makeURL(), EncodingUtils.getBytes(postdata.toString(), "utf-8"));
	}

	private String getLangCode() {
		// JPN maps to "jp" and KOR to "kr"; any other country falls back to "us".
		return PPCore.getInstance().getConfig().targetCountry == PPConfig.Country.JPN ? "jp" :
				(PPCore.getInstance().getConfig().targetCountry == PPConfig.Country.KOR ? "kr" : "us");
	}

	private String makeURL() {
		// REAL_GLOBAL is used as is here, not mapped to REAL; only QA gets plain HTTP.
		RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		RequestScheme scheme = (targetHost == RequestProcessor.ApiHost.QA ? RequestScheme.HTTP : RequestScheme.HTTPS);
		HttpHost host = new HttpHost(targetHost.host, scheme.port, scheme.name());

		// Example: currency "KRW", type APP, product "p1" gives ".../paygate/kr/app/p1/pay#home",
		// while a non-KRW VCASH product gives ".../paygate/vcash/p1/pay#home". The currency match
		// is case-sensitive.
		return paymentRequestInfo.getProduct().getCurrency().equals("KRW") ?
				(getProductType().equalsIgnoreCase("APP") ? host.toString() + targetHost.urlPrefix + "/paygate/kr/app/" + paymentRequestInfo.getProductId() + "/pay#home" : host.toString() + targetHost.urlPrefix + "/paygate/kr/vcash/" + paymentRequestInfo.getProductId() + "/pay#home") :
				(getProductType().equalsIgnoreCase("APP") ? host.toString() + targetHost.urlPrefix + "/paygate/app/" + paymentRequestInfo.getProductId() + "/pay#home" : host.toString() + targetHost.urlPrefix + "/paygate/vcash/" + paymentRequestInfo.getProductId() + "/pay#home");
	}


	/**
	 * Returns "APP" for CONSUMABLE, NONCONSUMABLE or SUBSCRIPTION in any case, otherwise "VCASH";
	 * makeURL compares the result without regard to case.
	 */
	private String getProductType() {
		String value = "VCASH";

		String useType = paymentRequestInfo.getProduct().getUseType();
		if (!TextUtils.isEmpty(useType) && (useType.equalsIgnoreCase("CONSUMABLE") || useType.equalsIgnoreCase("NONCONSUMABLE") || useType.equalsIgnoreCase("SUBSCRIPTION"))) {
			value = "APP";
		}

		return value;
	}
}

/*
 * Opens a web payment entry page by POSTing form data to a server URL in a WebView. openEntryPage
 * builds the body from the access token and a second-service flag read from the purchase init map.
 * makeURL builds the address from the configured target server. Both branch on getProductType,
 * which classifies the product as "APP" or "VCASH" by its use type.
 */
package com.brareno.ui.activity;

import android.text.TextUtils;
import android.webkit.WebView;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.ui.PPImpl;

import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

class PPPurchaseGoogleExtraMobilController implements PayController {

	PaymentRequestInfo paymentRequestInfo;
	String storeInAppId;

	PPPurchaseGoogleExtraMobilController(String storeInAppId, PaymentRequestInfo paymentRequestInfo) {
		this.storeInAppId = storeInAppId;
		this.paymentRequestInfo = paymentRequestInfo;
	}

	@Override
	public void openEntryPage(WebView webview) {
		// isSecondService becomes "true" only when the init map exists and holds the string
		// "true"; a missing map, a missing key or any other value leaves "false".
		String temp = "false";
		String isSecondService = temp;

		Map<String, Object> map = ((PPImpl) PPImpl.getInstance()).getPurchaseInitMap();
		if (map != null) {
			temp = (String) map.get("isSecondService");
			if (temp != null && temp.equals("true")) {
				isSecondService = "true";
			}
		}

		StringBuffer postdata = new StringBuffer();
		// APP products also send the transaction id and, when present, gameAuth; VCASH products
		// send only the token, urlScheme and flag.
		if (getProductType().equals("APP")) {
			postdata.append("access_token=" + PPCore.getInstance().getAccessToken() + "&urlScheme=brareno&tid=" + paymentRequestInfo.getTransactionId() + "&is_second_service=" + isSecondService);

			if (paymentRequestInfo.getGameAuth() != null) {
				postdata.append("&gameAuth=" + paymentRequestInfo.getGameAuth());
			}
		} else {
			postdata.append("access_token=" + PPCore.getInstance().getAccessToken() + "&urlScheme=brareno&is_second_service=" + isSecondService);
		}

		// The form body is sent as UTF-8 bytes.
		webview.postUrl(makeURL(), EncodingUtils.getBytes(postdata.toString(), "utf-8"));
	}

	private String makeURL() {
		RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);

		// REAL_GLOBAL is mapped to REAL, so this flow never uses the global host.
		if (targetHost == RequestProcessor.ApiHost.REAL_GLOBAL) {
			targetHost = RequestProcessor.ApiHost.REAL;
		}

		// Only QA uses plain HTTP; every other host uses HTTPS, each with the scheme's port.
		RequestScheme scheme = (targetHost == RequestProcessor.ApiHost.QA ? RequestScheme.HTTP : RequestScheme.HTTPS);
		HttpHost host = new HttpHost(targetHost.host, scheme.port, scheme.name());

		long appId = PPCore.getInstance().getConfig().appId;

		// Example: appId 100, product id "p1", type APP gives host + prefix +
		// "/mbill/100/product/p1/pay#home"; VCASH uses "/mcash/" in the same place.
		return (getProductType().equals("APP") ?
				host.toString() + targetHost.urlPrefix + "/mbill/" + appId + "/product/" + paymentRequestInfo.getProductId() + "/pay#home" :
				host.toString() + targetHost.urlPrefix + "/mcash/" + appId + "/product/" + paymentRequestInfo.getProductId() + "/pay#home");
	}

	/**
	 * Returns "APP" for use types CONSUMABLE, NONCONSUMABLE or SUBSCRIPTION, matched in any case;
	 * an empty, null or other use type gives "VCASH".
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

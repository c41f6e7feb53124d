/*
 * Opens the payment gate page in a WebView by POSTing a form body to a URL built from the
 * configured server. APP sends access token, transaction id, language and gameAuth when set; VCASH
 * sends token, language and toMemberId when positive; other types post an empty body.
 */
package com.brareno.ui.activity;

import android.webkit.WebView;

import com.brareno.core.PPConfig;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.RequestProcessor;
import com.brareno.core.internal.request.RequestScheme;
import com.brareno.core.model.purchase.ProductBase;

import org.apache.http.HttpHost;
import org.apache.http.util.EncodingUtils;

public class PaygateController implements PayController {

	ProductBase.ProductType productType;
	PaymentRequestInfo paymentRequestInfo;

	public PaygateController(ProductBase.ProductType productType, PaymentRequestInfo reqInfo) {
		this.productType = productType;
		this.paymentRequestInfo = reqInfo;
	}

	@Override
	public void openEntryPage(WebView webView) {

		StringBuffer postdata = new StringBuffer();

		switch (productType) {
		case APP:
			postdata.append("access_token=" + PPCore.getInstance().getAccessToken() + "&tid=" + paymentRequestInfo.getTransactionId() + "&lang="
					+ getLangCode());
			if (paymentRequestInfo.getGameAuth() != null) {
				postdata.append("&gameAuth=" + paymentRequestInfo.getGameAuth());
			}
			break;
		case VCASH:
			postdata.append("access_token=" + PPCore.getInstance().getAccessToken() + "&lang=" + getLangCode());
			if (paymentRequestInfo.getToMemberId() > 0) {
				postdata.append("&toMemberId=" + paymentRequestInfo.getToMemberId());
			}
			break;

		default:
			break;
		}

		// The body is sent as UTF-8 bytes in a POST to the gate URL.
		webView.postUrl(makeURL(), EncodingUtils.getBytes(postdata.toString(), "utf-8"));
	}

	private String getLangCode() {
		// JPN maps to "jp"; every other country gets "us".
		return PPCore.getInstance().getConfig().targetCountry == PPConfig.Country.JPN ? "jp" : "us";
	}

	private String makeURL() {

		RequestProcessor.ApiHost targetHost = RequestProcessor.ApiHost.getHostByApiServer(PPCore.getInstance().getConfig().targetServer);
		// Only the QA host uses HTTP; all others use HTTPS with that scheme's port.
		RequestScheme scheme = (targetHost == RequestProcessor.ApiHost.QA) ? RequestScheme.HTTP : RequestScheme.HTTPS;
		HttpHost host = new HttpHost(targetHost.host, scheme.port, scheme.name());
		// The path is urlPrefix + "/paygate/" + productPayType + "/" + productId + "/pay#home",
		// for example product 42 ends in "/42/pay#home".
		return productType == ProductBase.ProductType.APP ? host.toString() + targetHost.urlPrefix + "/paygate/" + productType.productPayType + "/"
				+ (paymentRequestInfo.getProductId()) + "/pay#home" : host.toString() + targetHost.urlPrefix + "/paygate/"
				+ productType.productPayType + "/" + paymentRequestInfo.getProductId() + "/pay#home";
	}
}

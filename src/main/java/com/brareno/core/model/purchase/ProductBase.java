/*
 * Base record that AppProduct and VaProduct extend: id, app, name, prices, currency,
 * classification and dates. ProductType maps each kind of product to its pay-path text. The class
 * is Serializable, so changing its fields affects copies already serialized.
 */
package com.brareno.core.model.purchase;

import java.io.Serializable;
import java.util.Date;

/**
 * Fields shared by app products and game-currency products. Prices are decimal strings.
 */
public class ProductBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/** productPayType is the path segment of the pay page (/paygate/app/..., /paygate/vcash/...). */
	public enum ProductType {
		APP("app"), VCASH("vcash");

		public final String productPayType;

		ProductType(String productPayType) {
			this.productPayType = productPayType;
		}
	}

	private long productId;
	private long appId;
	private String productName;
	/**
	 * The text keeps the server's precision, as in "1100.00"; parse with BigDecimal rather than
	 * double to avoid rounding.
	 */
	private String priceVat;
	private String priceOrg;
	private String currency;
	/** "CONSUMABLE", "NONCONSUMABLE" or "SUBSCRIPTION" for app products */
	private String useType;
	private String payType;
	private String inappId;
	private String productDetail;
	private String productCategory;
	private Date crtDt;
	private Date updDt;

	public long getProductId() { return productId; }
	public long getAppId() { return appId; }
	public String getProductName() { return productName; }
	public String getPriceVat() { return priceVat; }
	public String getPriceOrg() { return priceOrg; }
	public String getCurrency() { return currency; }
	public String getUseType() { return useType; }
	public String getPayType() { return payType; }
	public String getInappId() { return inappId; }
	public String getProductDetail() { return productDetail; }
	public String getProductCategory() { return productCategory; }
	public Date getCrtDt() { return crtDt; }
	public Date getUpdDt() { return updDt; }
}

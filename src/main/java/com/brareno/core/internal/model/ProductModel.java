/*
 * The data of VERIFY_STORE, read by Gson. It ties the platform's productId to the store's inappId
 * and transactionId.
 */
package com.brareno.core.internal.model;

/**
 * A store purchase the server has verified.
 */
public class ProductModel {

	private long productId;
	private String inappId;
	private String transactionId;

	public long getProductId() { return productId; }
	public String getInappId() { return inappId; }
	public String getTransactionId() { return transactionId; }
}

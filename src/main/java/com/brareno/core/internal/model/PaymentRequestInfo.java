/*
 * A mutable carrier of one payment, filled by the payment screens through setters or read from the
 * payinfo answers. Parceling writes the whole object as one Serializable value. So every field,
 * including product, must itself be Serializable, or writeToParcel throws.
 */
package com.brareno.core.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brareno.core.model.purchase.ProductBase;

import java.io.Serializable;

/**
 * A payment in preparation, passed between the payment screens both as Parcelable and as
 * Serializable; its parcel form is its serialized form. result is the server's answer on stored
 * payment info: null, "EXIST" or "INVALID".
 */
public class PaymentRequestInfo implements Parcelable, Serializable {

	/**
	 * Parcels hold this class's Java serialization, so an incompatible field change makes older
	 * stored parcels fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private ProductBase product;
	private long productId;
	private String transactionId;
	private String gameAuth;
	private long toMemberId;
	/**
	 * Has a getter only: Gson sets it from the server answer, and the payment screens never write
	 * it.
	 */
	private String result;

	public ProductBase getProduct() { return product; }
	public void setProduct(ProductBase product) { this.product = product; }
	public long getProductId() { return productId; }
	public void setProductId(long productId) { this.productId = productId; }
	public String getTransactionId() { return transactionId; }
	public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
	public String getGameAuth() { return gameAuth; }
	public void setGameAuth(String gameAuth) { this.gameAuth = gameAuth; }
	public long getToMemberId() { return toMemberId; }
	public void setToMemberId(long toMemberId) { this.toMemberId = toMemberId; }
	public String getResult() { return result; }

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The whole object graph, product included, goes into the parcel as a single value, and
		// CREATOR reads it back the same way.
		dest.writeSerializable(this);
	}

	/**
	 * createFromParcel must mirror writeToParcel: one readSerializable for one writeSerializable.
	 */
	public static final Creator<PaymentRequestInfo> CREATOR = new Creator<PaymentRequestInfo>() {
		@Override
		public PaymentRequestInfo createFromParcel(Parcel in) {
			// The cast holds because writeToParcel only ever writes this object.
			return (PaymentRequestInfo) in.readSerializable();
		}

		@Override
		public PaymentRequestInfo[] newArray(int size) {
			return new PaymentRequestInfo[size];
		}
	};
}

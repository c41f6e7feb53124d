/*
 * Adds to ProductBase its game-currency id, the cash, point and mileage amounts as text, and two
 * YN display flags that are null when unset.
 */
package com.brareno.core.model.purchase;

import com.brareno.core.model.YN;

/**
 * A game-currency product: buying it credits cash, point and mileage to the member's account.
 */
public class VaProduct extends ProductBase {

	private static final long serialVersionUID = 1L;

	private long appCashId;
	private String cash;
	private String point;
	private String mileage;
	private YN displayYn;
	private YN boDisplayYn;

	public long getAppCashId() { return appCashId; }
	public String getCash() { return cash; }
	public String getPoint() { return point; }
	public String getMileage() { return mileage; }
	public YN getDisplayYn() { return displayYn; }
	public YN getBoDisplayYn() { return boDisplayYn; }
}

/*
 * Product kinds by use; the same names appear as text in ProductBase.useType.
 */
package com.brareno.core.model.purchase;

public enum ProductLifeType {
	CONSUMABLE, NONCONSUMABLE, SUBSCRIPTION
}

package com.norratro.shop;

/**
 * One payment in {@link PaymentHistoryData}.
 */
public final class PurchaseRecord {

	/**
	 * Package-private so PaymentHistoryData can fill them. They stay false and 0 when the payment
	 * lacks the element.
	 */
	boolean purchased;
	int quantity;

	public boolean isPurchased() {
		return purchased;
	}

	public int getQuantity() {
		return quantity;
	}
}

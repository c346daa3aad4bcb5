package com.norratro.shop;

/**
 * item.isPurchased: whether a payment id was paid, the user's coin balance, and the payment's
 * order date as its detail ("" when it was not paid).
 * <pre>
 * &lt;isPurchased&gt;&lt;purchased&gt;true&lt;/purchased&gt;&lt;coinBalance&gt;50&lt;/coinBalance&gt;
 *   &lt;itemDetail&gt;2026-05-01T10:00:00Z&lt;/itemDetail&gt;&lt;/isPurchased&gt;
 * </pre>
 */
public final class IsPurchasedData extends XmlPayload {

	private boolean purchased;
	/**
	 * These empty defaults stay when the answer lacks the element.
	 */
	private String coinBalance = "";
	private String itemDetail = "";

	public IsPurchasedData(String xml) {
		super(xml);
	}

	@Override
	protected void text(String tag, String value) {
		if ("purchased".equals(tag)) {
			// Only the exact text "true" counts. "TRUE" or " true" gives false.
			purchased = "true".equals(value);
		} else if ("coinBalance".equals(tag)) {
			coinBalance = value;
		} else if ("itemDetail".equals(tag)) {
			// A later text event for the same tag overwrites the earlier value.
			itemDetail = value;
		}
	}

	public boolean isPurchased() {
		return purchased;
	}

	public String getCoinBalance() {
		return coinBalance;
	}

	public String getItemDetail() {
		return itemDetail;
	}
}

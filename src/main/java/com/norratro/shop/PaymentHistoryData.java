/*
 * Collects an item's payment records as XmlPayload's parse walks the history XML. Each payment
 * start tag opens a new record, and the status and orderQuantity text inside it fill the newest
 * record; paymentId, itemCode and orderDate are not read.
 */
package com.norratro.shop;

import java.util.ArrayList;

/**
 * item.getItemPaymentHistory: an item's completed payments, in the order asked for.
 * <pre>
 * &lt;paymentHistory&gt;
 *   &lt;payment&gt;&lt;paymentId&gt;P1&lt;/paymentId&gt;&lt;itemCode&gt;sword01&lt;/itemCode&gt;&lt;status&gt;purchased&lt;/status&gt;
 *     &lt;orderQuantity&gt;1&lt;/orderQuantity&gt;&lt;orderDate&gt;2026-05-01T10:00:00Z&lt;/orderDate&gt;&lt;/payment&gt;
 * &lt;/paymentHistory&gt;
 * </pre>
 */
public final class PaymentHistoryData extends XmlPayload {

	private final ArrayList<PurchaseRecord> records = new ArrayList<PurchaseRecord>();

	public PaymentHistoryData(String xml) {
		super(xml);
	}

	@Override
	protected void start(String tag) {
		if ("payment".equals(tag)) {
			records.add(new PurchaseRecord());
		}
	}

	@Override
	protected void text(String tag, String value) {
		// Text seen before the first payment element has no record to fill, so it is skipped.
		if (records.isEmpty()) {
			return;
		}
		PurchaseRecord record = records.get(records.size() - 1);
		if ("status".equals(tag)) {
			// Only the exact text "purchased" marks a record as purchased.
			record.purchased = "purchased".equals(value);
		} else if ("orderQuantity".equals(tag)) {
			record.quantity = Integer.parseInt(value.trim());
		}
	}

	public ArrayList<PurchaseRecord> getRecords() {
		return records;
	}
}

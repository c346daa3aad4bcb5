package com.norratro.purchase.google;

import java.util.Comparator;

/**
 * Comparator for comparing purchase time.
 */
final class PurchaseTimeComparator implements Comparator {
    /**
     * Equal purchase times compare as 0, and Collections.sort is stable, so such orders keep their
     * JSON order.
     */
    @Override
    public final int compare(Object lhs, Object rhs) {
          PurchaseOrder p1 = (PurchaseOrder) lhs;
          PurchaseOrder p2 = (PurchaseOrder) rhs;
          // reverse chronological order, most recent first.
          return (int) -(p1.getPurchaseTime() - p2.getPurchaseTime());
    }
}

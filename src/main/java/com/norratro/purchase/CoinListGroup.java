package com.norratro.purchase;

import com.norratro.shop.CoinItem;

import java.util.ArrayList;

/**
 * The coin amounts of one purchase option, in the order coin.getList gives them.
 */
public final class CoinListGroup extends ArrayList<CoinItem> {
}

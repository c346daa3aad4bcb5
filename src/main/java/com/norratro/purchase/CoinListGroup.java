package com.norratro.purchase;

import com.norratro.shop.CoinItem;

import java.util.ArrayList;

/**
 * The coin quantities offered for one purchase option (one entry of ChargeCoinActivity.chargeGroups).
 */
public class CoinListGroup extends ArrayList<CoinItem>
{
}

package com.bririlix.huetka;

import c.a.a.a.ra;

import java.util.Comparator;

class BuyCoinOrderComparator implements Comparator<ra> {

    final BuyCoinActivity.PurchasesListener sorter;

    BuyCoinOrderComparator(BuyCoinActivity.PurchasesListener sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(ra o1, ra o2) {
        int price1 = sorter.buyCoinActivity.getSkuOrder(o1.a.b);
        int price2 = sorter.buyCoinActivity.getSkuOrder(o2.a.b);
        if (price1 < price2) {
            return -1;
        } else
        if (price1 > price2) {
            return 1;
        }
        return 0;
    }

}

package com.bririlix.huetka;

import org.solovyev.android.checkout.Sku;

import java.util.Comparator;

class BuyCoinOrderComparator implements Comparator<Sku> {

    final BuyCoinActivity.PurchasesListener sorter;

    BuyCoinOrderComparator(BuyCoinActivity.PurchasesListener sorter) {
        this.sorter = sorter;
    }

    @Override
    public int compare(Sku o1, Sku o2) {
        int price1 = sorter.buyCoinActivity.getSkuOrder(o1.id.code);
        int price2 = sorter.buyCoinActivity.getSkuOrder(o2.id.code);
        if (price1 < price2) {
            return -1;
        } else
        if (price1 > price2) {
            return 1;
        }
        return 0;
    }

}

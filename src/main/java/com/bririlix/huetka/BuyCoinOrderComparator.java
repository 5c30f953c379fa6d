/*
 * Sorts SKUs in ascending order of the value that the buy activity's getSkuOrder returns for each
 * SKU's id code. It reaches that activity through the purchases listener it is given.
 */
package com.bririlix.huetka;

import org.solovyev.android.checkout.Sku;

import java.util.Comparator;

class BuyCoinOrderComparator implements Comparator<Sku> {

    final BuyCoinActivity.PurchasesListener purchasesListener;

    BuyCoinOrderComparator(BuyCoinActivity.PurchasesListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    @Override
    public int compare(Sku o1, Sku o2) {
        int price1 = purchasesListener.buyCoinActivity.getSkuOrder(o1.id.code);
        int price2 = purchasesListener.buyCoinActivity.getSkuOrder(o2.id.code);
        // For orders 2 and 5 the result is -1, so the SKU with order 2 comes first; equal orders
        // return 0.
        if (price1 < price2) {
            return -1;
        } else
        if (price1 > price2) {
            return 1;
        }
        return 0;
    }

}

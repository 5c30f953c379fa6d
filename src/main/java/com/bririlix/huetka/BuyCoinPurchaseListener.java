package com.bririlix.huetka;

import c.a.a.a.Z;
import c.a.a.a.ra;

import com.bririlix.huetka.sku.SkuAdapter;

class BuyCoinPurchaseListener implements SkuAdapter.SkuSelectListener {

    final BuyCoinActivity buyCoinActivity;

    BuyCoinPurchaseListener(BuyCoinActivity buyCoinActivity) {
        this.buyCoinActivity = buyCoinActivity;
    }

    @Override
    public void onSelect(ra sku) {
        // If the lookup in PURCHASED state finds a purchase, it is consumed and no new order is
        // enabled.
        Z purchase = buyCoinActivity.purchases.a(sku, Z.a_2.PURCHASED);
        if (purchase != null) {
            buyCoinActivity.consume(purchase);
            return;
        }
        buyCoinActivity.enableOrder(sku);
    }

}

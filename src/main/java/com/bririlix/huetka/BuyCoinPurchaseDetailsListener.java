package com.bririlix.huetka;

import c.a.a.a.Z;
import c.a.a.a.q;

/**
 * Holds the purchase until the billing object arrives, then passes purchase.g on.
 */
class BuyCoinPurchaseDetailsListener extends c.a.a.a.z.a_2 {

    final BuyCoinActivity buyCoinActivity;
    final Z purchase;

    BuyCoinPurchaseDetailsListener(BuyCoinActivity buyCoinActivity, Z purchase) {
        this.buyCoinActivity = buyCoinActivity;
        this.purchase = purchase;
    }

    @Override
    public void a(q billing) {
        billing.a(purchase.g, buyCoinActivity.newVoidCallback());
    }

}

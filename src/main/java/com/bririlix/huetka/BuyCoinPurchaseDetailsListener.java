/*
 * Consumes a purchase once the activity's checkout is ready. onReady hands the stored purchase's
 * token to billing.consume, together with a consume listener that the activity builds fresh on
 * each call.
 */
package com.bririlix.huetka;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Purchase;

/**
 * Holds the purchase until the billing object arrives, then passes purchase.token on.
 */
class BuyCoinPurchaseDetailsListener extends Checkout.EmptyListener {

    final BuyCoinActivity buyCoinActivity;
    final Purchase purchase;

    BuyCoinPurchaseDetailsListener(BuyCoinActivity buyCoinActivity, Purchase purchase) {
        this.buyCoinActivity = buyCoinActivity;
        this.purchase = purchase;
    }

    @Override
    public void onReady(BillingRequests billing) {
        billing.consume(purchase.token, buyCoinActivity.newConsumeListener());
    }

}

package com.bririlix.huetka;

import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

import com.bririlix.huetka.sku.SkuAdapter;

class BuyCoinPurchaseListener implements SkuAdapter.SkuSelectListener {

    final BuyCoinActivity buyCoinActivity;

    BuyCoinPurchaseListener(BuyCoinActivity buyCoinActivity) {
        this.buyCoinActivity = buyCoinActivity;
    }

    @Override
    public void onSelect(Sku sku) {
        // If the lookup in PURCHASED state finds a purchase, it is consumed and no new purchase is
        // started.
        Purchase purchase = buyCoinActivity.purchases.getPurchaseInState(sku, Purchase.State.PURCHASED);
        if (purchase != null) {
            buyCoinActivity.consume(purchase);
            return;
        }
        buyCoinActivity.startPurchase(sku);
    }

}

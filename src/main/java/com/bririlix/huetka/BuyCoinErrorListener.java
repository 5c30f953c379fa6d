/*
 * Reacts to the result of a billing request of any type by re-querying the buy activity's in-app
 * purchases. On error it first prints the exception message, so the purchase state is refreshed
 * either way.
 */
package com.bririlix.huetka;

import org.solovyev.android.checkout.RequestListener;

class BuyCoinErrorListener implements RequestListener<Object> {

    final BuyCoinActivity buyCoinActivity;

    BuyCoinErrorListener(BuyCoinActivity buyCoinActivity) {
        this.buyCoinActivity = buyCoinActivity;
    }

    @Override
    public void onError(int response, Exception e) {
        System.out.println("SOCIAL: " + e.getMessage());
        buyCoinActivity.queryInAppPurchases();
    }

    @Override
    public void onSuccess(Object data) {
        buyCoinActivity.queryInAppPurchases();
    }

}

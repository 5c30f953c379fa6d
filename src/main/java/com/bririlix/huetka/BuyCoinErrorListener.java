package com.bririlix.huetka;

import c.a.a.a.ja;

/**
 * Failure and success both end in queryInAppPurchases, so the list is refreshed either way.
 */
class BuyCoinErrorListener implements ja<Object> {

    final BuyCoinActivity buyCoinActivity;

    BuyCoinErrorListener(BuyCoinActivity buyCoinActivity) {
        this.buyCoinActivity = buyCoinActivity;
    }

    @Override
    public void a(int response, Exception e) {
        System.out.println("SOCIAL: " + e.getMessage());
        buyCoinActivity.queryInAppPurchases();
    }

    @Override
    public void a(Object data) {
        buyCoinActivity.queryInAppPurchases();
    }

}

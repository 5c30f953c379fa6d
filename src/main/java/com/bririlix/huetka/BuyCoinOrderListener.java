/*
 * Turns a completed billing purchase into a server-side purchase record. On success it shows a
 * spinner, reads the saved user id and the product id from the purchase JSON, and calls
 * SupportServices.createPurchase with a BuyCoinPurchaseVerifyListener. On error it only logs and
 * re-queries purchases.
 */
package com.bririlix.huetka;

import app.support.api.SupportServices;

import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

import com.bririlix.huetka.dialog.SpinnerDialog;

import org.json.JSONException;
import org.json.JSONObject;

class BuyCoinOrderListener implements RequestListener<Purchase> {

    final BuyCoinActivity buyCoinActivity;

    BuyCoinOrderListener(BuyCoinActivity buyCoinActivity) {
        this.buyCoinActivity = buyCoinActivity;
    }

    @Override
    public void onError(int response, Exception e) {
        System.out.println("SOCIAL: " + e.getMessage());
        buyCoinActivity.queryInAppPurchases();
    }

    @Override
    public void onSuccess(Purchase data) {
        // The spinner is kept in the activity's purchaseSpinner field so that the verify listener
        // can dismiss it after the server answers.
        buyCoinActivity.purchaseSpinner = new SpinnerDialog(buyCoinActivity);
        buyCoinActivity.purchaseSpinner.show();
        // This is the id that the profile sync stores under user_id; 0 is sent when none was
        // saved.
        long userId = buyCoinActivity.prefs.getLong("user_id", 0);
        // Stays empty when the JSON has no productId key or cannot be parsed, and the empty value
        // is still sent to the server.
        String productId = "";
        try {
            JSONObject jsonData = new JSONObject(data.data);
            if (jsonData.has("productId")) {
                productId = jsonData.getString("productId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SupportServices.createPurchase(buyCoinActivity.newUrl, userId, data.orderId, data.token, productId, new BuyCoinPurchaseVerifyListener(this, data));
    }

}

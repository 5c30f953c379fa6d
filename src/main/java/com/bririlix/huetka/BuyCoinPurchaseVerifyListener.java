/*
 * Handles the server's reply to a purchase registration. A verified purchase is consumed, the
 * spinner is dismissed if present and UpdateMainService is started. A rejection shows the server
 * message, consumes the purchase only for the exact message "purchase canceled", and dismisses the
 * spinner.
 */
package com.bririlix.huetka;

import android.content.Intent;

import app.support.api.SupportServices;
import app.support.api.ApiError;
import app.support.api.response.PurchaseResponse;

import org.solovyev.android.checkout.Purchase;

import com.bririlix.huetka.services.UpdateMainService;

class BuyCoinPurchaseVerifyListener implements SupportServices.ResponseCallback<PurchaseResponse> {

    final BuyCoinOrderListener orderCallback;
    final Purchase purchase;

    BuyCoinPurchaseVerifyListener(BuyCoinOrderListener orderCallback, Purchase purchase) {
        this.orderCallback = orderCallback;
        this.purchase = purchase;
    }

    @Override
    public void onSuccess(PurchaseResponse data) {
        if (data.isSuccess()) {
            orderCallback.buyCoinActivity.consume(purchase);
            // The spinner lives in a field on the activity, so it is checked for null before
            // dismissing.
            if (orderCallback.buyCoinActivity.purchaseSpinner != null) {
                orderCallback.buyCoinActivity.purchaseSpinner.dismiss();
            }
            orderCallback.buyCoinActivity.startService(new Intent(orderCallback.buyCoinActivity, UpdateMainService.class));
        } else {
            orderCallback.buyCoinActivity.showServerMessage(data);
            // This is an exact, case-sensitive match; any other rejection message leaves the
            // purchase unconsumed.
            if (data.getMessage().equals("purchase canceled")) {
                orderCallback.buyCoinActivity.consume(purchase);
            }
            if (orderCallback.buyCoinActivity.purchaseSpinner != null) {
                orderCallback.buyCoinActivity.purchaseSpinner.dismiss();
            }
        }
    }

    @Override
    public void onError(ApiError apiError) {
        // Only logs the error; the purchase is not consumed here.
        System.out.println("SOCIAL: " + apiError);
    }

}

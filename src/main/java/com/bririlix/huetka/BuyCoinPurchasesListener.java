package com.bririlix.huetka;

import android.widget.Toast;

import app.support.api.SupportServices;
import app.support.api.ApiError;
import app.support.api.client.model.InAppsResponse;

import c.a.a.a.N;
import c.a.a.a.z;

class BuyCoinPurchasesListener implements SupportServices.ResponseCallback<InAppsResponse> {

    final BuyCoinActivity buyCoinActivity;

    BuyCoinPurchasesListener(BuyCoinActivity buyCoinActivity) {
        this.buyCoinActivity = buyCoinActivity;
    }

    @Override
    public void onSuccess(InAppsResponse data) {
        // inAppSkus is replaced even when the list is empty.
        buyCoinActivity.inAppSkus = data.getSkus();
        // Billing is set up only when there is at least one sku. An empty list shows a toast and
        // queries nothing.
        if (data.getSkus().size() > 0) {
            buyCoinActivity.billingClient = z.a(buyCoinActivity, DefaultApplication.getBillingManager().getBilling());
            buyCoinActivity.billingClient.b();
            N billing = buyCoinActivity.billingClient.a();
            N.d params = N.d.b();
            params.c();
            params.a("inapp", buyCoinActivity.inAppSkus);
            billing.a(params, buyCoinActivity.new PurchasesListener());
        } else {
            Toast.makeText(buyCoinActivity, "PurchasesList is empty!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(ApiError apiError) {
        // Errors are only printed, and inAppSkus keeps its previous value.
        System.out.println("SOCIAL: " + apiError);
    }

}

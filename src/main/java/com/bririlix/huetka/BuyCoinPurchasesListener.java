/*
 * Receives the server's list of in-app SKU ids. When the list is non-empty, it starts a Checkout
 * bound to the buy activity and the application's billing manager, then loads all purchases plus
 * those SKUs into an inventory that reports to the activity's PurchasesListener. An empty list
 * only shows a toast.
 */
package com.bririlix.huetka;

import android.widget.Toast;

import app.support.api.SupportServices;
import app.support.api.ApiError;
import app.support.api.response.InAppsResponse;

import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;

class BuyCoinPurchasesListener implements SupportServices.ResponseCallback<InAppsResponse> {

    final BuyCoinActivity buyCoinActivity;

    BuyCoinPurchasesListener(BuyCoinActivity buyCoinActivity) {
        this.buyCoinActivity = buyCoinActivity;
    }

    @Override
    public void onSuccess(InAppsResponse data) {
        // The list is stored even when empty, so inAppSkus matches the latest successful reply.
        buyCoinActivity.inAppSkus = data.getSkus();
        if (data.getSkus().size() > 0) {
            buyCoinActivity.billingClient = Checkout.forActivity(buyCoinActivity, DefaultApplication.getInstance().getBillingManager());
            // The checkout is started before makeInventory is called on it.
            buyCoinActivity.billingClient.start();
            Inventory inventory = buyCoinActivity.billingClient.makeInventory();
            Inventory.Request request = Inventory.Request.create();
            request.loadAllPurchases();
            request.loadSkus(ProductTypes.IN_APP, buyCoinActivity.inAppSkus);
            inventory.load(request, buyCoinActivity.new PurchasesListener());
        } else {
            Toast.makeText(buyCoinActivity, "PurchasesList is empty!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(ApiError apiError) {
        System.out.println("SOCIAL: " + apiError);
    }

}

/*
 * Shows a long toast, using the application as its context, each time the billing library reports
 * that Play Store purchases have changed.
 */
package com.bririlix.huetka;

import android.widget.Toast;

class PlayStoreListener implements org.solovyev.android.checkout.PlayStoreListener {

    final DefaultApplication defaultApplication;

    PlayStoreListener(DefaultApplication defaultApplication) {
        this.defaultApplication = defaultApplication;
    }

    @Override
    public void onPurchasesChanged() {
        Toast.makeText(defaultApplication, "addPlayStoreListener", Toast.LENGTH_LONG).show();
    }

}

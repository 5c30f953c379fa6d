/*
 * Click listener bound to one Sku that passes the Sku to the adapter's selection listener. It
 * reads the listener when the click happens and skips the call when the listener is null.
 */
package com.bririlix.huetka.sku;

import android.view.View;

import org.solovyev.android.checkout.Sku;

class SkuClickListener implements View.OnClickListener {

    final SkuAdapter adapter;
    final Sku sku;

    SkuClickListener(SkuAdapter adapter, Sku sku) {
        this.adapter = adapter;
        this.sku = sku;
    }

    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onSelect(sku);
        }
    }
}

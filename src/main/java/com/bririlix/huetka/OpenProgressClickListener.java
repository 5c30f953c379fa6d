/*
 * Opens ProgressActivity from OrderActivity on each click.
 */
package com.bririlix.huetka;

import android.content.Intent;
import android.view.View;

class OpenProgressClickListener implements View.OnClickListener {
    final OrderActivity activity;

    OpenProgressClickListener(OrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, ProgressActivity.class);
        activity.startActivity(intent);
    }
}

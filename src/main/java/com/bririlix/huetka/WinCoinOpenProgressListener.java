/*
 * Opens ProgressActivity when the win-coin activity's bound view is clicked, using that activity
 * both as the intent's context and as the activity that starts it.
 */
package com.bririlix.huetka;

import android.content.Intent;
import android.view.View;

class WinCoinOpenProgressListener implements View.OnClickListener {

    final WinCoinActivity winCoinActivity;

    WinCoinOpenProgressListener(WinCoinActivity winCoinActivity) {
        this.winCoinActivity = winCoinActivity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(winCoinActivity, ProgressActivity.class);
        winCoinActivity.startActivity(intent);
    }

}

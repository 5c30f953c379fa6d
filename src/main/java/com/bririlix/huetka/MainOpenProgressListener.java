/*
 * Opens ProgressActivity when the main activity's bound view is clicked, using the main activity
 * both as the intent's context and as the activity that starts it.
 */
package com.bririlix.huetka;

import android.content.Intent;
import android.view.View;

class MainOpenProgressListener implements View.OnClickListener {

    final MainActivity mainActivity;

    MainOpenProgressListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(mainActivity, ProgressActivity.class);
        mainActivity.startActivity(intent);
    }

}

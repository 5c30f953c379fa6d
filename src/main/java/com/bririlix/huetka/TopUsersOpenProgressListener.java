package com.bririlix.huetka;

import android.content.Intent;
import android.view.View;

/**
 * Click handler that opens ProgressActivity from the TopUsers screen it was created with.
 */
class TopUsersOpenProgressListener implements View.OnClickListener {

    final TopUsers topUsers;

    TopUsersOpenProgressListener(TopUsers topUsers) {
        this.topUsers = topUsers;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(topUsers, ProgressActivity.class);
        topUsers.startActivity(intent);
    }

}

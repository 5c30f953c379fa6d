package com.bririlix.huetka;

import android.widget.Toast;

class PlayStoreListener implements c.a.a.a.X {

    final DefaultApplication defaultApplication;

    PlayStoreListener(DefaultApplication defaultApplication) {
        this.defaultApplication = defaultApplication;
    }

    @Override
    public void a() {
        // Only shows a fixed toast. No state changes here.
        Toast.makeText(defaultApplication, "addPlayStoreListener", Toast.LENGTH_LONG).show();
    }

}

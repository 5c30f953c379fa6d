/*
 * Service that opens the MainActivity screen as a new task after the UpdateService delay, then
 * stops itself. It does not support binding.
 */
package com.bririlix.huetka.services;

import android.content.Intent;
import android.os.IBinder;

import com.bririlix.huetka.MainActivity;

public class UpdateMainService extends UpdateService {

    @Override
    void launchActivity() {
        Intent i = new Intent(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

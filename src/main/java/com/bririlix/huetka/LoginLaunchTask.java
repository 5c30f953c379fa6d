package com.bririlix.huetka;

import android.content.Intent;

import com.bririlix.libs.fetchig.LoginActivity;

class LoginLaunchTask implements Runnable {

    final DefaultApplication defaultApplication;

    LoginLaunchTask(DefaultApplication defaultApplication) {
        this.defaultApplication = defaultApplication;
    }

    @Override
    public void run() {
        // Starts LoginActivity from the application object rather than from a specific activity,
        // so it needs a new task.
        Intent startIntent = new Intent(defaultApplication.getApplicationContext(), LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        defaultApplication.startActivity(startIntent);
    }

}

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
        // Starts LoginActivity from the application object rather than from a specific activity.
        Intent startIntent = new Intent(defaultApplication.getApplicationContext(), LoginActivity.class);
        defaultApplication.startActivity(startIntent);
    }

}

package com.bririlix.huetka;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bririlix.libs.fetchig.InstagramFetcher;

/**
 * Launcher and the place logout lands: opens MainActivity with a stored Instagram session, the
 * sign-in form without one.
 */
public class StartingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, InstagramFetcher.hasCredentials() ? MainActivity.class : NativeLoginActivity.class));
        finish();
    }
}

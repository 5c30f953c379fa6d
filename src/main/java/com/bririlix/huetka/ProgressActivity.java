package com.bririlix.huetka;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Shows the rank stored under myRank, above a sliding progress bar.
 */
public class ProgressActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.setAppLocale(getApplicationContext(), getResources());
        setContentView(R.layout.activity_progress);

        int rank = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("myRank", 0);
        TextView rankText = findViewById(R.id.progress_rank);
        rankText.setText(getString(R.string.actionbar_lvl) + " " + rank);

        CustomProgressBar progressBar = findViewById(R.id.progress_bar);
        progressBar.setBackgroundAsTile(R.drawable.progress_tile);
        progressBar.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DefaultApplication.setCurrentActivity(this);
    }
}

/*
 * Runs as the last step of a stale-hash refresh. It stores the refresh start time and the current
 * query and rollout hashes in shared preferences. It then makes the query-hash request with the
 * caller's callback.
 */
package com.bririlix.libs.fetchig;

import android.content.SharedPreferences;

import java.util.Date;

final class HashCacheSaver implements Runnable {
    final SharedPreferences preferences;
    final Date fetchTime;
    final InstagramFetcher.ResponseCallback callback;

    HashCacheSaver(SharedPreferences preferences, Date fetchTime, InstagramFetcher.ResponseCallback callback) {
        this.preferences = preferences;
        this.fetchTime = fetchTime;
        this.callback = callback;
    }

    @Override
    public void run() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("query_hash_last_updated_ms", fetchTime.getTime());
        editor.putString("query_hash", InstagramFetcher.getQueryHash());
        editor.putString("rollout_hash", InstagramFetcher.rolloutHash);
        // apply() writes asynchronously, so the follow-up request below doesn't wait for the disk
        // write.
        editor.apply();

        InstagramFetcher.fetchQueryHash(callback);
    }
}

package com.bririlix.libs.fetchig;

import android.util.Log;

import com.bririlix.libs.fetchig.model.NoOpJsonParser;

/**
 * Second step of the hash refresh. The script body is not JSON, so it also arrives through
 * onError.
 */
final class QueryHashCallback implements InstagramFetcher.ResponseCallback<NoOpJsonParser> {
    final Runnable onDone;

    QueryHashCallback(Runnable onDone) {
        this.onDone = onDone;
    }

    @Override
    public void onSuccess(NoOpJsonParser response) {
        // Nothing for us to parse
    }

    @Override
    public void onError(FetchError error) {
        String response = error.getBody();

        if (response != null && !response.isEmpty()) {
            // An empty match keeps the hash the main page gave. checkHashes then replaces any
            // malformed value with the default.
            String hash = Utils.findMatch(
                    "\"/graphql/query/\"[^\"]+\"([0-9a-f]{32})",
                    response
            );
            if (!hash.isEmpty())
                InstagramFetcher.queryHash = hash;
            if (!InstagramFetcher.getQueryHash().isEmpty()) {
                Log.d("SOCIAL", "new query_hash = " + InstagramFetcher.getQueryHash());
            }

        }

        InstagramFetcher.checkHashes();
        // Runs on every outcome, so the chain always reaches onDone.
        onDone.run();
    }
}

/*
 * Reads hashes from the main page's text, which arrives through onError because HTML fails JSON
 * parsing. It takes the query hash from a GraphQL link and the rollout hash from an inline field.
 * It then requests a second page and lets QueryHashCallback finish the chain.
 */
package com.bririlix.libs.fetchig;

import android.util.Log;

import com.bririlix.libs.fetchig.model.NoOpJsonParser;

final class MainPageCallback implements InstagramFetcher.ResponseCallback<NoOpJsonParser> {
    final Runnable onDone;

    MainPageCallback(Runnable onDone) {
        this.onDone = onDone;
    }

    @Override
    public void onSuccess(NoOpJsonParser response) {
        // Nothing for us to parse
    }

    @Override
    public void onError(FetchError error) {
        String queryHashUrl = "";
        String response = error.getBody();

        if (response != null && !response.isEmpty()) {
            // A pattern with no match yields "", which replaces the previous hash; the script path
            // is then looked up so the next request can search that file.
            InstagramFetcher.queryHash = Utils.findMatch("/graphql/query/\\?query_hash=([0-9a-f]{32})&amp;variables=", response);
            if (!InstagramFetcher.getQueryHash().isEmpty())
                Log.d("SOCIAL", "new query_hash = " + InstagramFetcher.getQueryHash());
            else {
                queryHashUrl = Utils.findMatch("([^\"]+ConsumerCommons.js[^\"]+)", response);
                Log.e("SOCIAL", "query_hash not found in the main page");
            }
            // Always overwritten, so a page without the field leaves "" until checkHashes restores
            // the default.
            InstagramFetcher.setRolloutHash(Utils.findMatch("\"rollout_hash\"\\s*:\\s*\"([0-9a-f]{12})\"", response));
            if (!InstagramFetcher.rolloutHash.isEmpty())
                Log.d("SOCIAL", "new rollout_hash = " + InstagramFetcher.rolloutHash);
            else
                Log.e("SOCIAL", "rollout_hash not found");
        }
        Log.e("SOCIAL", "tryyyyyyyyyyyyyy");

        // Runs even with no body; an empty queryHashUrl makes the next request fetch the main page
        // again.
        InstagramFetcher.fetchPageHashes(queryHashUrl, onDone);
    }
}

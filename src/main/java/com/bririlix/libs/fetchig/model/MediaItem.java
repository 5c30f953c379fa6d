/*
 * Parses a single post and keeps only one image URL from it.
 */
package com.bririlix.libs.fetchig.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A post from /p/{shortcode}/?__a=1: {"graphql":{"shortcode_media":{...}}}.
 */
public class MediaItem implements JsonParsable {
    private String thumbnailUrl;

    @Override
    public void parse(JSONObject json) throws JSONException {
        JSONObject media = json.getJSONObject("graphql").getJSONObject("shortcode_media");
        // Falls back to display_url when thumbnail_src is absent; with neither key present the URL
        // is "".
        thumbnailUrl = media.optString("thumbnail_src", media.optString("display_url"));
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}

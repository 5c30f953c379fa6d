package app.support.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A like order for one post as addLikeOrder sends it: toString() is the JSON of the "order" field.
 */
public class LikeOrder {
    private final int likes;
    private final long mediaId;
    private final String shortcode;
    private final String url;

    public LikeOrder(int likes, long mediaId, String shortcode, String url) {
        this.likes = likes;
        this.mediaId = mediaId;
        this.shortcode = shortcode;
        this.url = url;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("likes", likes).put("media_id", mediaId)
                    .put("shortcode", shortcode).put("url", url).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}

package app.support.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A follow order as addFollowOrder sends it: toString() is the JSON of the "order" field.
 */
public class FollowOrder {
    private final int follows;

    public FollowOrder(int follows) {
        this.follows = follows;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("follows", follows).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}

package app.support.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One job: an order of another user to like a post or follow an account. All three keys are
 * required.
 */
public class QueueItem {
    private final int orderId;
    private final long itemId;
    private final String url;

    public QueueItem(JSONObject json) throws JSONException {
        orderId = json.getInt("id");
        itemId = json.getLong("item_id");
        url = json.getString("url");
    }

    /**
     * The order id, which the job is redeemed under.
     */
    public int getOrderId() {
        return orderId;
    }

    /**
     * The Instagram media id (like job) or user id (follow job).
     */
    public long getItemId() {
        return itemId;
    }

    /**
     * The post's shortcode (like job) or the account's username (follow job).
     */
    public String getUrl() {
        return url;
    }
}

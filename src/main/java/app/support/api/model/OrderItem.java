package app.support.api.model;

import org.json.JSONObject;

/**
 * One of the user's like orders.
 */
public class OrderItem {
    private final String imageUrl;
    private final int total;
    private final int remaining;

    public OrderItem(JSONObject json) {
        imageUrl = json.optString("image_url");
        total = json.optInt("total");
        remaining = json.optInt("remaining");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTotal() {
        return total;
    }

    public int getRemaining() {
        return remaining;
    }
}

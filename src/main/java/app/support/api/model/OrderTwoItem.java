package app.support.api.model;

import org.json.JSONObject;

/**
 * One of the user's follow orders.
 */
public class OrderTwoItem {
    private final int total;
    private final int remaining;

    public OrderTwoItem(JSONObject json) {
        total = json.optInt("total");
        remaining = json.optInt("remaining");
    }

    public int getTotal() {
        return total;
    }

    public int getRemaining() {
        return remaining;
    }
}

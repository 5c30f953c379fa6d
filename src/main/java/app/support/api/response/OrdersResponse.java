package app.support.api.response;

import app.support.api.model.OrderItem;
import app.support.api.model.OrderTwoItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's own like orders and follow orders.
 */
public class OrdersResponse extends BaseResponse {
    private List<OrderItem> likeOrders = new ArrayList<OrderItem>();
    private List<OrderTwoItem> followOrders = new ArrayList<OrderTwoItem>();

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        JSONArray likes = json.optJSONArray("like_orders");
        for (int i = 0; likes != null && i < likes.length(); i++) {
            likeOrders.add(new OrderItem(likes.getJSONObject(i)));
        }
        JSONArray follows = json.optJSONArray("follow_orders");
        for (int i = 0; follows != null && i < follows.length(); i++) {
            followOrders.add(new OrderTwoItem(follows.getJSONObject(i)));
        }
    }

    public List<OrderItem> getLikeOrders() {
        return likeOrders;
    }

    public List<OrderTwoItem> getFollowOrders() {
        return followOrders;
    }
}

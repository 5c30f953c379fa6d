package app.support.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's balance and the order settings. Absent keys read 0, which callers treat as "keep the
 * resource default".
 */
public class ProfileResponse extends BaseResponse {
    private int coins;
    private int rank;
    private int ordersToAd;
    private int minLikesForOrder;
    private int minFollowsForOrder;
    private int likeCoef;
    private int followCoef;

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        coins = json.optInt("coins");
        rank = json.optInt("rank");
        ordersToAd = json.optInt("orders_to_ad");
        minLikesForOrder = json.optInt("min_likes_for_order");
        minFollowsForOrder = json.optInt("min_follows_for_order");
        likeCoef = json.optInt("like_coef");
        followCoef = json.optInt("follow_coef");
    }

    public int getCoins() {
        return coins;
    }

    public int getRank() {
        return rank;
    }

    public int getOrdersToAd() {
        return ordersToAd;
    }

    public int getMinLikesForOrder() {
        return minLikesForOrder;
    }

    public int getMinFollowsForOrder() {
        return minFollowsForOrder;
    }

    public int getLikeCoef() {
        return likeCoef;
    }

    public int getFollowCoef() {
        return followCoef;
    }
}

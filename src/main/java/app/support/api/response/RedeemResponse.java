package app.support.api.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's counts after a job was redeemed.
 */
public class RedeemResponse extends BaseResponse {
    private int coins;
    private int earnedCoins;
    private int followerCount;
    private int followingCount;

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        coins = json.optInt("coins");
        earnedCoins = json.optInt("earned_coins");
        followerCount = json.optInt("follower_count");
        followingCount = json.optInt("following_count");
    }

    public int getCoins() {
        return coins;
    }

    public int getEarnedCoins() {
        return earnedCoins;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }
}

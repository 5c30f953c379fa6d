package app.support.api.model;

import org.json.JSONObject;

public class TopUser {
    private final int rank;
    private final String username;
    private final int level;
    private final int exp;

    public TopUser(JSONObject json) {
        rank = json.optInt("rank");
        username = json.optString("username");
        level = json.optInt("level");
        exp = json.optInt("exp");
    }

    public int getRank() {
        return rank;
    }

    public String getUsername() {
        return username;
    }

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }
}

/*
 * Parses the signed-in user's id, username and picture URL. data.user must be an object, so a null
 * user makes getJSONObject throw JSONException.
 */
package com.bririlix.libs.fetchig.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user from graphql/query/?query_hash=...: {"data":{"user":{...}}}. A null user
 * (signed out) throws.
 */
public class UserInfo implements JsonParsable {
    private long id;
    private String username, profilePicUrl;

    @Override
    public void parse(JSONObject json) throws JSONException {
        JSONObject user = json.getJSONObject("data").getJSONObject("user");
        // Ids are strings; Long.parseLong keeps every digit.
        id = Long.parseLong(user.optString("id", "0"));
        // An absent username or picture URL reads as an empty string.
        username = user.optString("username");
        profilePicUrl = user.optString("profile_pic_url");
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }
}

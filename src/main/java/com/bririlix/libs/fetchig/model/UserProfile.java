/*
 * Parses a public profile's private flag, names and three counts. graphql.user must be present,
 * but every field inside it is optional. An empty user object therefore gives false, empty strings
 * and zero counts, as ClientRulesTest checks.
 */
package com.bririlix.libs.fetchig.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A profile from /{username}/?__a=1: {"graphql":{"user":{...}}}.
 */
public class UserProfile implements JsonParsable {
    /**
     * False unless is_private is present and true.
     */
    private boolean isPrivate;
    private String profilePicUrl, username, fullName;
    private int postCount, followerCount, followingCount;

    @Override
    public void parse(JSONObject json) throws JSONException {
        JSONObject user = json.getJSONObject("graphql").getJSONObject("user");
        isPrivate = user.optBoolean("is_private");
        profilePicUrl = user.optString("profile_pic_url");
        username = user.optString("username");
        fullName = user.optString("full_name");
        postCount = count(user, "edge_owner_to_timeline_media");
        followerCount = count(user, "edge_followed_by");
        followingCount = count(user, "edge_follow");
    }

    /**
     * Each count sits in an edge object as {"count":n}; an absent edge or count gives 0.
     */
    private static int count(JSONObject user, String edge) {
        JSONObject o = user.optJSONObject(edge);
        return o == null ? 0 : o.optInt("count");
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }
}

/*
 * Reads the status and result strings of an action reply and answers three questions from them by
 * exact string match.
 */
package com.bririlix.libs.fetchig.model;

import org.json.JSONObject;

/**
 * The answer of follow, unfollow and like: {"status":"ok","result":"following"|"requested"}
 * (like and unfollow give no result). Absent keys read as not ok / no result.
 */
public class StatusResponse implements JsonParsable {
    private String status, result;

    @Override
    public void parse(JSONObject json) {
        // optString gives "" for absent keys, so every check below returns false.
        status = json.optString("status");
        result = json.optString("result");
    }

    public boolean isOk() {
        return "ok".equals(status);
    }

    public boolean isFollowing() {
        return "following".equals(result);
    }

    public boolean isRequested() {
        return "requested".equals(result);
    }
}

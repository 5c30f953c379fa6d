/*
 * Declares the single parse step that every response model shares: each model fills its own fields
 * from a JSONObject.
 */
package com.bririlix.libs.fetchig.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response model. Implementations need a public no-arg constructor. parse throws only when the
 * object the model stands for is missing; absent fields keep their defaults.
 */
public interface JsonParsable {
    void parse(JSONObject json) throws JSONException;
}

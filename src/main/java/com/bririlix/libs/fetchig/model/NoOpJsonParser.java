/*
 * A model whose parse reads nothing and never throws.
 */
package com.bririlix.libs.fetchig.model;

import org.json.JSONObject;

/**
 * For responses that are not JSON (pages, scripts): they reach the callback's onError with the body.
 */
public class NoOpJsonParser implements JsonParsable {
    @Override
    public void parse(JSONObject json) {
    }
}

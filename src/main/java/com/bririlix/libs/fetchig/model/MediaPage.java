/*
 * Parses one page of a user's posts into Items, plus the paging state needed for the next request.
 * Every step of the path down to edge_owner_to_timeline_media is required and throws when missing.
 * page_info and edges are optional, and without them the result is an empty last page. After each
 * page, MediasFragment reads getItems, getEndCursor and hasNextPage to extend its list.
 */
package com.bririlix.libs.fetchig.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's posts from graphql/query/?query_id=17888483320059182:
 * {"data":{"user":{"edge_owner_to_timeline_media":{"page_info":{...},"edges":[{"node":{...}}]}}}}.
 */
public class MediaPage implements JsonParsable {
    /**
     * Filled by parse; getItems returns this list itself.
     */
    private final List<Item> items = new ArrayList<>();
    private boolean hasNextPage;
    private String endCursor;

    @Override
    public void parse(JSONObject json) throws JSONException {
        JSONObject media = json.getJSONObject("data").getJSONObject("user")
                .getJSONObject("edge_owner_to_timeline_media");
        JSONObject pageInfo = media.optJSONObject("page_info");
        if (pageInfo != null) {
            hasNextPage = pageInfo.optBoolean("has_next_page");
            // isNull is checked first, so a JSON null or an absent key gives a null cursor rather
            // than a string.
            endCursor = pageInfo.isNull("end_cursor") ? null : pageInfo.getString("end_cursor");
        }
        JSONArray edges = media.optJSONArray("edges");
        // A missing edges array leaves the list empty.
        for (int i = 0; edges != null && i < edges.length(); i++) {
            // Every edge must hold a node object, or parse throws partway and keeps the items
            // already added.
            JSONObject node = edges.getJSONObject(i).getJSONObject("node");
            // The id is parsed to a long from its string form; a missing id becomes 0 and a
            // non-numeric one throws NumberFormatException.
            items.add(new Item(Long.parseLong(node.optString("id", "0")), node.optString("shortcode"),
                    node.optString("thumbnail_src", node.optString("display_url"))));
        }
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * @return the cursor for the next page, or null when there is none
     */
    public String getEndCursor() {
        return endCursor;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public static class Item {
        private final long id;
        private final String shortcode, imageUrl;

        Item(long id, String shortcode, String imageUrl) {
            this.id = id;
            this.shortcode = shortcode;
            this.imageUrl = imageUrl;
        }

        public long getId() {
            return id;
        }

        public String getShortcode() {
            return shortcode;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}

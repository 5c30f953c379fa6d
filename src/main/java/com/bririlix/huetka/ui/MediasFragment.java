/*
 * Fetches the saved user's posts through InstagramFetcher, with this fragment as the callback, and
 * shows them in a grid. loadPage starts a request and onSuccess appends the page and keeps its
 * cursor. When the adapter draws the last cell, getView asks for the next page, so scrolling
 * drives paging. The callbacks share items, endCursor, hasNextPage and loading, and loading keeps
 * at most one request in flight. A tap stores the post in preferences and opens OrderDialog only
 * if the coin balance covers the smallest like order.
 */
package com.bririlix.huetka.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bririlix.huetka.R;
import com.bririlix.huetka.dialog.OrderDialog;
import com.bririlix.libs.fetchig.FetchError;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.model.MediaPage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved user's posts, a page at a time; tapping one orders likes for it. It reloads when the
 * saved user_id changes.
 */
public class MediasFragment extends Fragment implements InstagramFetcher.ResponseCallback<MediaPage>,
        AdapterView.OnItemClickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Number of posts asked for in each request.
     */
    private static final int PAGE_SIZE = 12;

    private SharedPreferences prefs;
    /**
     * Outlives the view: onCreateView loads only when this is empty, so a recreated grid reuses
     * the pages already fetched.
     */
    private final List<MediaPage.Item> items = new ArrayList<>();
    private MediaAdapter adapter;
    /**
     * Null before the first page and again after a user_id change, which makes the next request
     * fetch the first page.
     */
    private String endCursor;
    private boolean hasNextPage;
    /**
     * Set before a request and cleared in both onSuccess and onError; while it is true loadPage
     * returns at once.
     */
    private boolean loading;

    /**
     * A null cursor asks for the first page. Nothing is asked while a page is on its way or before
     * a user_id is stored.
     */
    private void loadPage() {
        if (loading || prefs.getLong("user_id", 0) == 0) return;
        loading = true;
        InstagramFetcher.fetchMediaPage(PAGE_SIZE, endCursor, this);
    }

    @Override
    public void onSuccess(MediaPage page) {
        // Cleared before the redraw, so a later getView of the last cell can ask for the next
        // page.
        loading = false;
        // Appended rather than replaced, so the list holds every page fetched so far, in order.
        items.addAll(page.getItems());
        endCursor = page.getEndCursor();
        hasNextPage = page.hasNextPage();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(FetchError error) {
        loading = false;
        // Failures are only printed; clearing loading lets a later loadPage try again.
        System.out.println("SOCIAL/MediasFragment: " + error);
    }

    /**
     * Stores the post for OrderDialog, which reads it from prefs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, matching the order the adapter shows them in.
        MediaPage.Item item = items.get(position);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("media_item_url", item.getImageUrl());
        editor.putString("media_item_shortcode", item.getShortcode());
        editor.putLong("media_item_id", item.getId());
        // apply updates the in-memory preferences at once, so OrderDialog can read these values as
        // soon as it opens.
        editor.apply();
        checkCoinsAndOrder();
    }

    /**
     * As WallFragment.checkCoinsAndOrder, for likes: positive like_coef and min_likes_for_order
     * replace the resource values, and the smallest order must be affordable.
     */
    private void checkCoinsAndOrder() {
        int coins = prefs.getInt("myCoins", 0);
        int likePrice = getResources().getInteger(R.integer.LIKE_PRICE);
        int minLikes = getResources().getInteger(R.integer.MINIMUM_LIKES_TO_ORDER);
        int likeCoef = prefs.getInt("like_coef", 0);
        int minLikesForOrder = prefs.getInt("min_likes_for_order", 0);
        if (likeCoef > 0) likePrice = likeCoef;
        if (minLikesForOrder > 0) minLikes = minLikesForOrder;
        // Zero or absent prefs keep the resource values. Example: like_coef 3 and
        // min_likes_for_order 10 give 30 coins; 29 coins shows the toast, 30 opens the dialog.
        int minCoins = minLikes * likePrice;
        if (coins < minCoins) {
            // The required coin count fills the format argument of toast_not_enough_coins.
            String toastText = String.format(getString(R.string.toast_not_enough_coins), minCoins);
            Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
        } else {
            new OrderDialog(getActivity()).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prefs is first set here, so loadPage and the listener methods depend on onCreateView
        // having run.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        GridView grid = (GridView) inflater.inflate(R.layout.fragment_medias, container, false);
        adapter = new MediaAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // Skips the request when pages are already held from an earlier view.
        if (items.isEmpty()) loadPage();
        return grid;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only from onResume to onPause, so a user_id change made while the fragment is
        // paused is not seen here.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if ("user_id".equals(key)) {
            // Clears the old user's posts and cursor so the new user's posts start from the first
            // page.
            items.clear();
            endCursor = null;
            adapter.notifyDataSetChanged();
            loadPage();
        }
    }

    /**
     * One image per post. Showing the last one asks for the next page.
     */
    class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled cell when the grid passes one in; every cell is a bare
            // ImageView.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(parent.getContext());
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            ImageLoader.getInstance().displayImage(items.get(position).getImageUrl(), image);
            // Drawing the last cell is what triggers paging; the loading check in loadPage keeps
            // repeated draws from sending duplicate requests.
            if (position == items.size() - 1 && hasNextPage) loadPage();
            return image;
        }
    }
}

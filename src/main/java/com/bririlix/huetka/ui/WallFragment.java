/*
 * Shows the saved account's profile card and a button for ordering follows. onCreateView finds the
 * views, builds the avatar display options and puts the screen in its loading state. If a user
 * name is saved, it starts a fetch whose WallDetailsCallback fills and shows the card. While
 * resumed, the fragment listens to default preferences, so a newly saved non-empty user_name
 * starts a fresh fetch. A tap on the button runs checkCoinsAndOrder, which opens FollowOrderDialog
 * only when the stored coin balance reaches the required minimum.
 */
package com.bririlix.huetka.ui;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.bririlix.huetka.DefaultApplication;
import com.bririlix.huetka.R;
import com.bririlix.huetka.dialog.FollowOrderDialog;
import com.bririlix.libs.fetchig.InstagramFetcher;

import de.hdodenhof.circleimageview.CircleImageView;

public class WallFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Built in onCreateView before loadSavedUser starts the fetch, so it is set by the time
     * WallDetailsCallback calls showAvatar.
     */
    private DisplayImageOptions imageOptions;
    private SharedPreferences prefs;

    private Button followButton;
    private ProgressBar loadingBar;
    private CardView detailsCard;
    private CircleImageView profileImage;

    /**
     * These are package-visible so WallDetailsCallback can fill them.
     */
    TextView userNameText;
    TextView fullNameText;
    TextView postsCount;
    TextView followersCount;
    TextView followingCount;

    private void loadDetails(String username) {
        InstagramFetcher.fetchUserDetails(username, new WallDetailsCallback(this));
    }

    /**
     * Called by WallDetailsCallback after a successful fetch; reverses showLoading.
     */
    final void showDetails() {
        System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAASHOWDETAILS");
        loadingBar.setVisibility(View.GONE);
        detailsCard.setVisibility(View.VISIBLE);
        followButton.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAhideDETAILS");
        loadingBar.setVisibility(View.VISIBLE);
        detailsCard.setVisibility(View.GONE);
        followButton.setVisibility(View.GONE);
    }

    /**
     * The minimum starts as the MINIMUM_COINS resource. A positive follow_coef replaces
     * FOLLOW_PRICE, and a positive min_follows_for_order sets the minimum to that count times the
     * price. For example, min_follows_for_order 10 with follow_coef 3 gives a minimum of 30, so 25
     * coins shows the toast and 30 opens the dialog. follow_coef alone leaves the minimum
     * unchanged.
     */
    final void checkCoinsAndOrder() {
        // A missing balance counts as 0 coins.
        int coins = prefs.getInt("myCoins", 0);
        int minCoins = getResources().getInteger(R.integer.MINIMUM_COINS);
        int followPrice = getResources().getInteger(R.integer.FOLLOW_PRICE);
        int minFollowsForOrder = prefs.getInt("min_follows_for_order", 0);
        int followCoef = prefs.getInt("follow_coef", 0);
        if (followCoef > 0) followPrice = followCoef;
        if (minFollowsForOrder > 0) minCoins = minFollowsForOrder * followPrice;
        if (coins < minCoins) {
            String toastText = String.format(getString(R.string.toast_not_enough_coins), minCoins);
            Toast.makeText(getActivity(), toastText, Toast.LENGTH_SHORT).show();
        } else {
            showOrderDialog();
        }
    }

    private void showOrderDialog() {
        FollowOrderDialog dialog = new FollowOrderDialog(getActivity());
        dialog.show();
    }

    /**
     * An empty or missing user_name fetches nothing, so the loading state set in onCreateView
     * remains.
     */
    private void loadSavedUser() {
        System.err.println("UserData wall called");
        String username = prefs.getString("user_name", "");
        if (!username.isEmpty()) {
            System.err.println("Loading details");
            loadDetails(username);
        }
    }

    void showAvatar(String url) {
        ImageLoader.getInstance().displayImage(url, profileImage, imageOptions);
    }

    /**
     * Paired with onResume(): changes are only heard between onResume() and onPause().
     */
    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DefaultApplication.initImageLoader(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        View rootView = inflater.inflate(R.layout.fragment_wall, container, false);

        postsCount = rootView.findViewById(R.id.userMediaCounterPosts);
        followersCount = rootView.findViewById(R.id.userMediaCounterFollowers);
        followingCount = rootView.findViewById(R.id.userMediaCounterFollowing);
        profileImage = rootView.findViewById(R.id.imageFollowUserProfilePic);
        userNameText = rootView.findViewById(R.id.textFollowUserName);
        fullNameText = rootView.findViewById(R.id.textFollowFullName);
        loadingBar = rootView.findViewById(R.id.orderProgressLoading);
        followButton = rootView.findViewById(R.id.buttonOrderFollow);
        detailsCard = rootView.findViewById(R.id.accountDetailsCardView);

        // no_photo is shown while loading, for an empty URL and on failure; each view is reset
        // before loading, and images are cached in memory and on disk.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.no_photo);
        builder.showImageForEmptyUri(R.drawable.no_photo);
        builder.showImageOnFail(R.drawable.no_photo);
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        // RGB_565 stores two bytes per pixel and no alpha, half of ARGB_8888.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        imageOptions = builder.build();

        followButton.setOnClickListener(new BuyClickListener(this));

        // The loading state must be set before loadSavedUser, because the fetch callback undoes it
        // through showDetails.
        showLoading();
        loadSavedUser();

        return rootView;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The prefs parameter shadows the field. Only user_name changes act here, and clearing the
        // name leaves the current card as it is.
        if (key.equals("user_name")) {
            String username = prefs.getString("user_name", "");
            if (!username.isEmpty()) loadSavedUser();
        }
    }

}

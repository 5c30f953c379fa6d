/*
 * Screen that shows job items one at a time from a queue, with Like and Next buttons. On creation
 * it reads the user id, the server URL and the ad threshold from preferences, shows the loading
 * state and requests a batch of like jobs. nextItem takes the head of the queue, records its order
 * and item ids, and fetches the post. The callback objects passed to each call get this fragment
 * and carry the flow on. Both buttons first enter the loading state. Next waits 300 ms and then
 * advances, while Like likes the current item.
 */
package com.bririlix.huetka.ui;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.support.api.SupportServices;
import app.support.api.model.JobsStatus;
import app.support.api.model.QueueItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.bririlix.huetka.DefaultApplication;
import com.bririlix.huetka.R;
import com.bririlix.huetka.WinCoinActivity;
import com.bririlix.huetka.dialog.HelloDialog;
import com.bririlix.libs.fetchig.InstagramFetcher;

import java.util.ArrayList;

public class WinOneFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by nextItem and sent by sendVote when the order is redeemed.
     */
    int currentOrderId;
    /**
     * nextItem reads and removes index 0, so this must be non-null before nextItem runs.
     */
    ArrayList<QueueItem> queue;
    long userId;
    /**
     * Comes from the sNewUrl preference and is null if unset. It is passed unchanged to every
     * SupportServices call here.
     */
    String newUrl;
    /**
     * Set by nextItem. The Like button passes it to likeItem.
     */
    private long currentItemId;
    ImageView avatarView;
    ProgressBar progressBar;
    ImageButton nextButton;
    Button likeButton;
    SharedPreferences prefs;
    private TextView bottomText;
    private DisplayImageOptions displayOptions;
    /**
     * Joined with commas into each job request. An empty list joins to an empty string.
     */
    ArrayList<Integer> selectedIds = new ArrayList<Integer>();
    /**
     * Counts finished Next timers since the last ad. It is reset to 0 when it reaches adThreshold.
     */
    private int clickCount;
    /**
     * Read from orders_to_ad, default 0. The count is 1 after its first increment, so with 0 or a
     * negative value it never matches and the timer shows no ad.
     */
    private int adThreshold;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DefaultApplication.setCurrentActivity(getActivity());
        // An interstitial is shown on every view creation, apart from the click-count rule.
        DefaultApplication.interstitialAd.show();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View v = inflater.inflate(R.layout.fragment_win_one, container, false);
        avatarView = v.findViewById(R.id.imageViewAvatar);
        progressBar = v.findViewById(R.id.loading);
        progressBar.setVisibility(View.GONE);
        nextButton = v.findViewById(R.id.imageButtonNext);
        likeButton = v.findViewById(R.id.imageButtonLike);
        nextButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);

        bottomText = v.findViewById(R.id.textViewBottomWinOne);
        bottomText.setVisibility(View.GONE);

        // The no_photo drawable is used while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk. RGB_565 uses two bytes per pixel instead of four.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.no_photo);
        builder.showImageForEmptyUri(R.drawable.no_photo);
        builder.showImageOnFail(R.drawable.no_photo);
        builder.resetViewBeforeLoading(false);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        displayOptions = builder.build();

        // This must run after the views and prefs are set, since it shows the loading state and
        // starts the first request.
        initFromPrefs();
        return v;
    }

    private void likeItem(final long mediaId) {
        InstagramFetcher.likeMedia(mediaId, new SocialStatusCallback(this));
    }

    // Code 1: no jobs; code 2: jobs limit reached; any code above 1 also stores the image data
    void handleResult(final JobsStatus response) {
        SharedPreferences.Editor editor = prefs.edit();
        int code = response.getCode();
        if (code == 1) {
            bottomText.setVisibility(View.VISIBLE);
            bottomText.setText(R.string.msg_no_jobs);
        } else if (code > 1) {
            if (code == 2) {
                bottomText.setVisibility(View.VISIBLE);
                String limitText = getString(R.string.msg_jobs_limit);
                // The limit is boxed and substituted into the msg_jobs_limit pattern.
                limitText = String.format(limitText, Integer.valueOf(response.getLimit()));
                bottomText.setText(limitText);
            }
            String message = response.getMessageText();
            // This is a substring check: any message containing "null" anywhere counts as
            // missing. Then imgurl is left unchanged and imgstr stores the formatted error code.
            if (!message.contains("null")) {
                editor.putString("imgstr", message);
                editor.putString("imgurl", response.getImageUrl());
            } else {
                String errorText = String.format(
                        getString(R.string.msg_error_code), Integer.valueOf(code));
                editor.putString("imgstr", errorText);
            }
            editor.apply();
            // apply updates the in-memory preferences at once, so later reads through prefs see
            // the new values. The write to disk happens afterwards.
            new HelloDialog(getActivity()).show();
        }
    }

    private void loadPost(final String shortcode) {
        // nextItem passes the URL field of the queue item as the shortcode.
        InstagramFetcher.fetchPost(shortcode, new OrderDetailsCallback(this));
    }

    void loadImage(String avatarUrl) {
        ImageLoader.getInstance().displayImage(avatarUrl, avatarView, displayOptions, new ProfileImageListener(this));
    }

    private void fadeIn() {
        // Runs from 0 to 1 over 500 ms. The update listener gets each value, and the end listener
        // runs when the animation finishes.
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new FadeUpdateListener(this));
        anim.addListener(new FadeEndListener(this));
        anim.setDuration(500);
        anim.start();
    }

    final void showLoading() {
        // Taps on both buttons are stopped while a request runs. revealItem later shows the avatar
        // again and enables Next.
        nextButton.setClickable(false);
        likeButton.setClickable(false);
        progressBar.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        nextButton.setBackgroundResource(R.drawable.btn_selector_noclick);
        likeButton.setBackgroundResource(R.drawable.btn_selector_noclick);
    }

    public void notifyCoins(int newCoins, int rank) {
        DefaultApplication.saveCoins(newCoins);
        // getActivity returns null once the fragment is detached, hence the check. The cast
        // assumes the host is a WinCoinActivity.
        WinCoinActivity activity = (WinCoinActivity) getActivity();
        if (activity != null) {
            activity.updateRank(rank);
        }
    }

    private void maybeShowAd() {
        // Shows the interstitial on every adThreshold-th call. For example, with 5 it shows on
        // calls 5, 10 and 15.
        clickCount++;
        if (clickCount == adThreshold) {
            DefaultApplication.interstitialAd.show();
            clickCount = 0;
        }
    }

    private void sendSelection() {
        // For example, selected ids 3 and 7 are sent as "3,7".
        SupportServices.fetchLikeJobs(newUrl, userId, TextUtils.join(",", selectedIds),
                new OrderDataCallback(this));
    }

    // Initialize UI from saved data
    private void initFromPrefs() {
        // Defaults are 0 for the user id, null for the URL and 0 for the ad threshold.
        userId = prefs.getLong("user_id", 0);
        newUrl = prefs.getString("sNewUrl", null);
        adThreshold = prefs.getInt("orders_to_ad", 0);
        progressBar.setVisibility(View.VISIBLE);
        showLoading();
        sendSelection();
    }

    @Override
    public void onClick(View v) {
        // Each button enters the loading state first, so a second tap is not taken while its step
        // runs.
        switch (v.getId()) {
            case R.id.imageButtonNext:
                showLoading();
                startTimer();
                break;
            case R.id.imageButtonLike:
                showLoading();
                likeItem(currentItemId);
                break;
        }
    }

    /**
     * Countdown that does nothing on each tick. When it finishes, it runs the ad counter and then
     * advances to the next item.
     */
    private class TickTimer extends CountDownTimer {

        TickTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long timeLeft) {
        }

        @Override
        public void onFinish() {
            maybeShowAd();
            nextItem();
        }
    }

    /**
     * The order id and item id are set before loadPost, so its callbacks see this item. The head
     * is removed afterwards. An empty queue triggers a fresh request.
     */
    final void nextItem() {
        if (queue.size() > 0) {
            QueueItem item = queue.get(0);
            currentOrderId = item.getOrderId();
            currentItemId = item.getItemId();
            loadPost(queue.get(0).getUrl());
            queue.remove(0);
        } else {
            queue.clear();
            // When the queue is empty, the loading state is shown again and a new batch is
            // requested with the current selected ids.
            showLoading();
            sendSelection();
        }
    }

    final void sendVote() {
        // Redeems the current order with the flag false. FetchListener's failure paths pass true
        // instead.
        SupportServices.redeemOrderLike(newUrl, currentOrderId, userId, false, new ImageSaveCallback(this));
    }

    final void startTimer() {
        // A single 300 ms interval, so Next keeps the loading state for about 300 ms before
        // nextItem runs.
        new TickTimer(300, 300).start();
    }

    final void revealItem() {
        // The fade starts before the avatar is made visible again. Both fade listeners act on this
        // fragment.
        fadeIn();
        nextButton.setEnabled(true);
        avatarView.setVisibility(View.VISIBLE);
    }
}

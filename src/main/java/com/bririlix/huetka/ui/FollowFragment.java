package com.bririlix.huetka.ui;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import app.support.api.SupportServices;
import app.support.api.model.JobsStatus;
import app.support.api.model.QueueItem;
import app.support.api.response.JobsResponse;

import com.bririlix.huetka.DefaultApplication;
import com.bririlix.huetka.R;
import com.bririlix.huetka.WinCoinActivity;
import com.bririlix.huetka.dialog.HelloDialog;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * The follow twin of WinOneFragment: shows one account card at a time. Follow follows it and
 * redeems the order; Next waits briefly and moves on. When the queue is empty, a new batch is
 * requested, with the order ids whose card failed to load as bad_users.
 */
public class FollowFragment extends Fragment implements View.OnClickListener {
    SharedPreferences prefs;
    String serverUrl;
    long userId;
    int orderId;
    private long currentUserId;
    List<Long> selectedIds = new ArrayList<Long>();
    List<QueueItem> pendingItems = new ArrayList<QueueItem>();
    private JobsResponse orderResponse;
    TextView messageText;
    TextView userNameText;
    TextView fullNameText;
    TextView postsCounter;
    TextView followersCounter;
    TextView followingCounter;
    private CircleImageView avatarView;
    private View card;
    private ProgressBar progressBar;
    private Button followButton;
    private ImageButton nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DefaultApplication.setCurrentActivity(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View v = inflater.inflate(R.layout.fragment_follow, container, false);
        card = v.findViewById(R.id.accountDetailsCardView);
        avatarView = v.findViewById(R.id.imageFollowUserProfilePic);
        userNameText = v.findViewById(R.id.textFollowUserName);
        fullNameText = v.findViewById(R.id.textFollowFullName);
        postsCounter = v.findViewById(R.id.userMediaCounterPosts);
        followersCounter = v.findViewById(R.id.userMediaCounterFollowers);
        followingCounter = v.findViewById(R.id.userMediaCounterFollowing);
        messageText = v.findViewById(R.id.textFollowMessage);
        progressBar = v.findViewById(R.id.orderProgressLoading);
        followButton = v.findViewById(R.id.buttonFollow);
        nextButton = v.findViewById(R.id.imageButtonNext);
        userNameText.setOnClickListener(new InstagramOpener(this));
        followButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Missing prefs fall back to user id 0 and a null URL.
        serverUrl = prefs.getString("sNewUrl", null);
        userId = prefs.getLong("user_id", 0);
        setButtonsLoading();
        sendSelectedIds();
        return v;
    }

    final void sendSelectedIds() {
        SupportServices.fetchFollowJobs(serverUrl, userId, TextUtils.join(",", selectedIds),
                new JobsResultHandler(this));
    }

    /**
     * The order id and the account's user id are set before the card loads, so Follow and the
     * callbacks see this item. An empty queue triggers a fresh request.
     */
    final void processNextItem() {
        if (pendingItems.size() > 0) {
            QueueItem item = pendingItems.remove(0);
            orderId = item.getOrderId();
            currentUserId = item.getItemId();
            InstagramFetcher.fetchUserDetails(item.getUrl(), new SocialStatsCallback(this, item.getOrderId()));
        } else {
            setButtonsLoading();
            sendSelectedIds();
        }
    }

    @Override
    public void onClick(View v) {
        setButtonsLoading();
        if (v == followButton) {
            InstagramFetcher.followUser(currentUserId, new FetchListener(this));
        } else {
            startCooldown();
        }
    }

    final void requestNextOrder() {
        SupportServices.redeemOrderFollow(serverUrl, orderId, userId, false, new SaveImageCallback(this));
    }

    /**
     * The redeem answer carries the coins and the rank. Coins are saved even when detached.
     */
    final void setActivityCounters(int coins, int rank) {
        DefaultApplication.saveCoins(coins);
        WinCoinActivity activity = (WinCoinActivity) getActivity();
        if (activity != null) {
            activity.updateRank(rank);
        }
    }

    final void startCooldown() {
        // processNextItem runs about 300 ms after the call.
        new CountDownTimer(300, 300) {
            @Override
            public void onTick(long timeLeft) {
            }

            @Override
            public void onFinish() {
                processNextItem();
            }
        }.start();
    }

    /**
     * Unclickable buttons block a second tap while a request is pending.
     */
    final void setButtonsLoading() {
        followButton.setClickable(false);
        nextButton.setClickable(false);
        followButton.setBackgroundResource(R.drawable.btn_selector_noclick);
        nextButton.setBackgroundResource(R.drawable.btn_selector_noclick);
        progressBar.setVisibility(View.VISIBLE);
        card.setVisibility(View.GONE);
    }

    final void showReadyState() {
        progressBar.setVisibility(View.GONE);
        card.setVisibility(View.VISIBLE);
        fadeIn(followButton);
        fadeIn(nextButton);
    }

    private void fadeIn(View button) {
        ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ButtonFadeListener(this, button, button.getPaddingLeft(),
                button.getPaddingBottom()));
        anim.addListener(new ClickableRestoreAdapter(this, button));
        anim.setDuration(500);
        anim.start();
    }

    final void loadAvatar(String url) {
        ImageLoader.getInstance().displayImage(url, avatarView);
    }

    final void saveOrderResponse(JobsResponse response) {
        orderResponse = response;
    }

    // As WinOneFragment.handleResult: code 1 no jobs, code 2 jobs limit, above 1 the image data
    final void showStatus(JobsStatus response) {
        int code = response.getCode();
        if (code == 1) {
            messageText.setText(R.string.msg_no_jobs);
        } else if (code > 1) {
            if (code == 2) {
                messageText.setText(String.format(getString(R.string.msg_jobs_limit),
                        Integer.valueOf(response.getLimit())));
            }
            SharedPreferences.Editor editor = prefs.edit();
            String message = response.getMessageText();
            if (!message.contains("null")) {
                editor.putString("imgstr", message);
                editor.putString("imgurl", response.getImageUrl());
            } else {
                editor.putString("imgstr", String.format(
                        getString(R.string.msg_error_code), Integer.valueOf(code)));
            }
            editor.apply();
            new HelloDialog(getActivity()).show();
        }
    }

    final void confirmInspection(long[] ids) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.msg_confirm_unfollow, ids.length))
                .setPositiveButton(R.string.ok, new DeleteConfirmListener(this, ids))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Unfollows the given accounts on Instagram with the session's cookies, one POST each.
     */
    class DeleteTask extends AsyncTask<Void, Void, Void> {
        private final long[] ids;

        DeleteTask(long[] ids) {
            this.ids = ids;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String cookies = prefs.getString("cookies", "");
            for (long id : ids) {
                try {
                    HttpsURLConnection connection = (HttpsURLConnection) new URL(
                            "https://www.instagram.com/web/friendships/" + id + "/unfollow/").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Cookie", cookies);
                    connection.setRequestProperty("User-Agent", prefs.getString("user_agent", ""));
                    connection.setRequestProperty("Referer", "https://www.instagram.com/");
                    connection.setRequestProperty("x-csrftoken", Utils.findMatch("csrftoken=([^;]*)", cookies));
                    connection.setRequestProperty("x-requested-with", "XMLHttpRequest");
                    connection.setDoOutput(true);
                    connection.getOutputStream().close();
                    System.out.println("SOCIAL/FollowFragment: unfollow " + id + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}

/*
 * Lets the user choose how many likes to order for a media item and pay for them in coins. The
 * balance, media data, user id and endpoint are all read from default preferences at construction.
 * The minimum order and the per-like price come from resources, and positive preference values
 * override them. The seek bar drives the count, and the minus and plus buttons only move the bar.
 * Submit checks the count, sends a LikeOrder through SupportServices with a MessageCallback that
 * holds this dialog, and then closes the dialog. spendCoins passes the remaining balance to the
 * activity's IntCallback.
 */
package com.bririlix.huetka.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.support.api.SupportServices;
import app.support.api.response.LikeOrder;

import com.bririlix.huetka.DefaultApplication;
import com.bririlix.huetka.R;
import com.bririlix.huetka.callbacks.IntCallback;

public class OrderDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    private Dialog dialog;
    private ImageView avatarView;
    private SeekBar seekBar;
    private Button cancelButton;
    private Button decButton;
    private Button incButton;
    private TextView likesText;
    private TextView coinsText;
    private IntCallback host;

    /**
     * Coins for the likes currently selected; recomputed on every progress change and
     * package-visible, unlike the other state.
     */
    int price;

    Activity activity;
    SharedPreferences prefs;
    private int minLikes;
    private int likePrice;
    /**
     * Current order size. It stays 0 until the first progress change, because the bar starts at 0
     * and setting an unchanged progress reports nothing.
     */
    private int likes;
    /**
     * Balance read at construction; it sets the bar's range and is the base that spendCoins
     * subtracts from.
     */
    private int coins;
    private String mediaItemUrl;
    private String mediaItemShortcode;
    private long mediaItemId;
    private long userId;
    private String newUrl;

    public OrderDialog(Activity activity)
    {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        initViews();
    }


    private void initViews()
    {
        // The image loader must be configured before loadAvatar calls displayImage.
        DefaultApplication.initImageLoader(activity);
        host = (IntCallback) activity;
        minLikes = activity.getResources().getInteger(R.integer.MINIMUM_LIKES_TO_ORDER);
        // A stored value of 0, which is the default when the key is absent, or less keeps the
        // resource value; the same rule applies to like_coef below.
        final int minOrder = prefs.getInt("min_likes_for_order", 0);
        if (minOrder > 0)
            minLikes = minOrder;

        likePrice = activity.getResources().getInteger(R.integer.LIKE_PRICE);
        final int likeCoef = prefs.getInt("like_coef", 0);
        if (likeCoef > 0)
            likePrice = likeCoef;

        coins = prefs.getInt("myCoins", 0);
        mediaItemUrl = prefs.getString("media_item_url", "");
        mediaItemShortcode = prefs.getString("media_item_shortcode", "");
        mediaItemId = prefs.getLong("media_item_id", 0);
        userId = prefs.getLong("user_id", 0);
        newUrl = prefs.getString("sNewUrl", "");

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_image);
        if (dialog.getWindow() != null)
        {
            final ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(drawable);
        }

        avatarView = dialog.findViewById(R.id.imageView31);
        seekBar = dialog.findViewById(R.id.seekBar);
        cancelButton = dialog.findViewById(R.id.btn_order_cancel);
        decButton = dialog.findViewById(R.id.btn_order_dec);
        incButton = dialog.findViewById(R.id.btn_order_inc);
        likesText = dialog.findViewById(R.id.textOrderLikes);
        coinsText = dialog.findViewById(R.id.textOrderLikesCoins);
        Button submitButton = dialog.findViewById(R.id.btn_order_submit);

        cancelButton.setOnClickListener(this);
        decButton.setOnClickListener(this);
        incButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        submitButton.setOnClickListener(this);

        // seek bar progress counts the likes above the minimum order
        seekBar.setMax((coins / likePrice) - minLikes);
    }

    public void show()
    {
        dialog.show();
        // The dialog appears first and the avatar loads into it afterwards, with the placeholder
        // shown until the load finishes.
        loadAvatar();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_order_cancel:
                fadeView(cancelButton);
                dialog.dismiss();
                break;

            case R.id.btn_order_dec:
                pulseView(decButton);
                // SeekBar clamps progress to its range, so stepping below 0 or above max changes
                // nothing; when the value does change, onProgressChanged updates the labels.
                seekBar.setProgress(seekBar.getProgress()-1);
                break;

            case R.id.btn_order_inc:
                pulseView(incButton);
                seekBar.setProgress(seekBar.getProgress()+1);
                break;

            case R.id.btn_order_submit:
            {
                // Only the last branch sends the order and closes the dialog; the other two leave
                // it open and show a message.
                if (likes == 0)
                {
                    Toast toast = Toast.makeText(activity, activity.getString(R.string.toast_order_zero_likes), Toast.LENGTH_LONG);
                    toast.show();
                }
                else if (likes < minLikes)
                {
                    // toast_likes_order_try is a format string that takes the minimum as an
                    // integer.
                    final String toastText = String.format(activity.getString(R.string.toast_likes_order_try), minLikes);
                    Toast toast = Toast.makeText(activity, toastText, Toast.LENGTH_LONG);
                    toast.show();
                }
                else
                {
                    submitOrder();
                    // The dialog closes right after the request is sent; the result arrives later
                    // through MessageCallback.
                    dialog.dismiss();
                }

            } break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        switch (seekBar.getId())
        {
            case R.id.seekBar:
                // Worked example: with minLikes 10 and likePrice 5, progress 0 gives 10 likes for
                // 50 coins. With 500 coins the bar's max is 500/5 - 10 = 90, where 100 likes cost
                // exactly 500.
                likes = progress + minLikes;
                price = likePrice * likes;
                likesText.setText(String.valueOf(likes));
                coinsText.setText(String.valueOf(price));
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Runs a 200 ms 0-to-1 animation whose frames are applied to the view by
     * VkButtonFadeOutListener.
     */
    private void fadeView(View view)
    {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        VkButtonFadeOutListener listener = new VkButtonFadeOutListener(this, view);
        valueAnimator.addUpdateListener(listener);
        valueAnimator.setDuration(200);
        valueAnimator.start();
    }

    private void pulseView(View view)
    {
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new RoundButtonFadeOutListener(this, view));
        animator.setDuration(200);
        animator.start();
    }

    private void loadAvatar()
    {
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ic_avatar_dialog);
        builder.showImageForEmptyUri(R.drawable.ic_avatar_dialog);
        builder.showImageOnFail(R.drawable.ic_avatar_dialog);
        builder.resetViewBeforeLoading(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        final DisplayImageOptions options = builder.build();
        ImageLoader loader = ImageLoader.getInstance();
        // An empty stored URL shows the placeholder, and so does a failed load.
        loader.displayImage(mediaItemUrl, avatarView, options);
    }

    private void submitOrder()
    {
        // The order carries the selected likes and the media identifiers read from preferences,
        // and it is sent to the stored endpoint for the stored user.
        LikeOrder order = new LikeOrder(likes, mediaItemId, mediaItemShortcode, mediaItemUrl);
        final MessageCallback callback = new MessageCallback(this);
        SupportServices.addLikeOrder(newUrl, userId, order, callback);
    }

    /**
     * Reports coins minus outCoins to the host, using the balance read at construction rather than
     * a fresh one; for example, 500 coins and outCoins 50 report 450.
     */
    void spendCoins(int outCoins)
    {
        host.onResult(coins - outCoins);
    }

}

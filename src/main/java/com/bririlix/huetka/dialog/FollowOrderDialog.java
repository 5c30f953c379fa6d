/*
 * Lets the user choose how many follows to order, using a seek bar and plus and minus buttons. It
 * prices the order and sends it to the server. Settings come from the default shared preferences:
 * positive stored values replace the resource defaults for the minimum and the price per follow,
 * and the stored coin balance caps the seek bar. Every progress change recomputes follows and
 * totalCoins, which OrderResultCallback reads on success. The host activity must implement
 * IntCallback, which receives the new balance.
 */
package com.bririlix.huetka.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.support.api.SupportServices;
import app.support.api.response.FollowOrder;

import com.bririlix.huetka.R;
import com.bririlix.huetka.callbacks.IntCallback;

public class FollowOrderDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Dialog dialog;
    private SeekBar seekBar;
    Activity activity;
    /**
     * Package-private, like activity and totalCoins, because OrderResultCallback reads them.
     */
    SharedPreferences prefs;
    private TextView followsText, coinsText;
    private Button decButton, incButton, cancelButton;
    private String url;
    private long userId;
    private int coins;
    private int minFollows;
    private int followPrice;
    private IntCallback callback;
    /**
     * Stays zero until onProgressChanged runs. Submit rejects zero with its own toast.
     */
    private int follows;
    /**
     * The cost of the current selection, followPrice * follows. OrderResultCallback deducts it
     * from the balance after a successful order.
     */
    int totalCoins;

    public FollowOrderDialog(Activity activity) {
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.activity);
        init();
    }

    /**
     * Subtracts from the balance read at construction, not from a fresh preference read. For
     * example, 500 coins with 150 spent calls onResult(350).
     */
    void updateCoins(int coinsToSpend) {
        callback.onResult(coins - coinsToSpend);
    }

    private void animateRoundButton(View v) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0f, 1f);
        fadeAnim.addUpdateListener(new RoundButtonFadeListener(this,v));
        fadeAnim.setDuration(200);
        fadeAnim.start();
    }

    private void animateVkButton(View v) {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0f, 1f);
        fadeAnim.addUpdateListener(new VkButtonFadeListener(this, v));
        fadeAnim.setDuration(200);
        fadeAnim.start();
    }

    private void init() {
        // The cast throws ClassCastException when the activity does not implement IntCallback, so
        // construction fails right away.
        callback = (IntCallback) activity;
        minFollows = activity.getResources().getInteger(R.integer.MINIMUM_FOLLOWS_TO_ORDER);
        // A stored value above zero replaces the resource default. Zero, including the missing key
        // through the default 0, keeps the resource value; the same rule holds for follow_coef
        // below.
        int minOrder = prefs.getInt("min_follows_for_order", 0);
        if (minOrder > 0) {
            minFollows = minOrder;
        }
        followPrice = activity.getResources().getInteger(R.integer.FOLLOW_PRICE);
        int followCoef = prefs.getInt("follow_coef", 0);
        if (followCoef > 0) {
            followPrice = followCoef;
        }
        // The balance is read once here, so later changes to the stored coins are not seen by this
        // dialog.
        coins = prefs.getInt("myCoins", 0);
        url = prefs.getString("sNewUrl", "");
        userId = prefs.getLong("user_id", 0);

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_wall);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        followsText = dialog.findViewById(R.id.textOrderFollows);
        coinsText = dialog.findViewById(R.id.textOrderFollowsCoins);
        decButton = dialog.findViewById(R.id.btn_order_follows_dec);
        incButton = dialog.findViewById(R.id.btn_order_follows_inc);
        cancelButton = dialog.findViewById(R.id.btn_order_follows_cancel);
        Button submitButton = dialog.findViewById(R.id.btn_order_follows_submit);

        decButton.setOnClickListener(this);
        incButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Progress counts the follows ordered above the minimum
        seekBar = dialog.findViewById(R.id.seekBarFollows);
        seekBar.setOnSeekBarChangeListener(this);
        // The max is how many follows beyond the minimum the balance can pay for, using integer
        // division, and it needs a non-zero followPrice. For example, 1000 coins at price 4 with
        // minimum 50 gives 250 - 50 = 200, so the bar spans 50 to 250 follows.
        seekBar.setMax((coins / followPrice) - minFollows);
        seekBar.setProgress(0);
    }

    private void submitOrder() {
        // Sends the chosen count with the stored url and user id. The reply goes to
        // OrderResultCallback, which charges coins only on success.
        SupportServices.addFollowOrder(
                url,
                userId,
                new FollowOrder(follows),
                new OrderResultCallback(this)
        );
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel only closes the dialog, so nothing is sent or charged.
            case R.id.btn_order_follows_cancel:
                animateVkButton(cancelButton);
                dialog.dismiss();
                break;
            case R.id.btn_order_follows_dec:
                animateRoundButton(decButton);
                // The seek bar clamps progress to the range 0 to max, so the buttons cannot move
                // the count outside it.
                seekBar.setProgress(seekBar.getProgress() - 1);
                break;
            case R.id.btn_order_follows_inc:
                animateRoundButton(incButton);
                seekBar.setProgress(seekBar.getProgress() + 1);
                break;
            case R.id.btn_order_follows_submit:
                // Zero follows gets its own message. A count below the minimum gets a message
                // formatted with minFollows. Only a count at or above the minimum is sent.
                if (follows == 0) {
                    Toast.makeText(activity, activity.getString(R.string.toast_order_zero_follows), Toast.LENGTH_LONG).show();
                } else if (follows < minFollows) {
                    String text = String.format(activity.getString(R.string.toast_follows_order_try), minFollows);
                    Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
                } else {
                    // The dialog closes right after the request is sent and before any reply. The
                    // callback's toasts and HelloDialog therefore appear over the activity.
                    submitOrder();
                    dialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The id check limits the total updates to the follows seek bar.
        int id = seekBar.getId();
        if (id == R.id.seekBarFollows) {
            // For example, a minimum of 50, a price of 4 and progress of 10 give follows 60 and
            // totalCoins 240, both shown in the text views.
            follows = minFollows + progress;
            totalCoins = followPrice * follows;
            followsText.setText(String.valueOf(follows));
            coinsText.setText(String.valueOf(totalCoins));
        }
    }

    /**
     * The interface requires both tracking callbacks, and they do nothing here.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}

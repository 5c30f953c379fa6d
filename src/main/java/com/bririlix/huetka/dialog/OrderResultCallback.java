/*
 * Handles the server's reply to a FollowOrderDialog submission. A message text without "null" is
 * saved under "imgurl" and "imgstr", along with a non-negative rank under "myRank", and then shown
 * in a HelloDialog. On success the dialog's totalCoins goes to updateCoins, so the activity
 * receives the reduced balance. Failures show a toast chosen by error code, and API errors are
 * only printed.
 */
package com.bririlix.huetka.dialog;

import android.content.SharedPreferences;
import android.widget.Toast;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.response.AddOrderResponse;

import com.bririlix.huetka.R;

class OrderResultCallback implements SupportServices.ResponseCallback<AddOrderResponse> {
    final FollowOrderDialog owner;

    OrderResultCallback(FollowOrderDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(AddOrderResponse result) {
        SharedPreferences.Editor editor = owner.prefs.edit();
        String message = result.getMessageText();
        if (!message.contains("null")) {
            editor.putString("imgurl", result.getImageUrl());
            editor.putString("imgstr", message);
            // A negative rank is not stored, so the previous "myRank" value stays.
            if (result.getRank() >= 0) {
                editor.putInt("myRank", result.getRank());
            }
            editor.apply();
            new HelloDialog(owner.activity).show();
        }
        Toast toast;
        if (result.isSuccess()) {
            // totalCoins is read now and holds the value from the last progress change before
            // submit.
            owner.updateCoins(owner.totalCoins);
            String text = String.format(owner.activity.getString(R.string.toast_order_success), owner.activity.getString(R.string.bar2));
            toast = Toast.makeText(owner.activity, text, Toast.LENGTH_LONG);
        } else {
            if (result.getErrorCode() == 1)
                toast = Toast.makeText(owner.activity, "Error 1", Toast.LENGTH_LONG);
            else
                toast = Toast.makeText(owner.activity, "Error 2", Toast.LENGTH_LONG);
        }
        toast.show();
    }

    @Override
    public void onError(ApiError error) {
        System.out.println("SOCIAL: " + error);
    }
}

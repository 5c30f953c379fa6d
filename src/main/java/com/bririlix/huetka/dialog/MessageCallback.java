/*
 * Handles the server's reply to an order placed through OrderDialog. On success, and also on
 * error, a message text that does not contain "null" is stored with its image URL under "imgurl"
 * and "imgstr" and then shown in a HelloDialog. A successful order spends owner.price coins and
 * shows a success toast. A failed order shows a toast chosen by error code. On an API error the
 * reply body is parsed as JSON for the same message fields.
 */
package com.bririlix.huetka.dialog;

import android.content.SharedPreferences;
import android.widget.Toast;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.response.AddOrderResponse;

import com.bririlix.huetka.R;

import org.json.JSONException;
import org.json.JSONObject;

class MessageCallback implements SupportServices.ResponseCallback<AddOrderResponse> {
    final OrderDialog owner;

    MessageCallback(OrderDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(AddOrderResponse result) {
        SharedPreferences.Editor editor = owner.prefs.edit();
        String message = result.getMessageText();
        // This is a substring test, so any text containing "null" anywhere is skipped, as is the
        // literal "null".
        if (!message.contains("null")) {
            editor.putString("imgurl", result.getImageUrl());
            editor.putString("imgstr", message);
            editor.apply();
            new HelloDialog(owner.activity).show();
        }
        Toast toast;
        if (result.isSuccess()) {
            owner.spendCoins(owner.price);
            String text = String.format(owner.activity.getString(R.string.toast_order_success), owner.activity.getString(R.string.bar2));
            toast = Toast.makeText(owner.activity, text, Toast.LENGTH_LONG);
        } else {
            // Error code 1 gets its own toast, and every other code gets the second one.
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
        try {
            JSONObject body = new JSONObject(error.getBody());
            // The default "null" means a body without messageText fails the contains check, so no
            // dialog opens. A missing messageImg leaves the image URL empty.
            String message = "null";
            String imageUrl = "";
            if (body.has("messageText")) {
                message = body.getString("messageText");
            }
            if (body.has("messageImg"))
                imageUrl = body.getString("messageImg");
            SharedPreferences.Editor editor = owner.prefs.edit();
            if (!message.contains("null")) {
                editor.putString("imgurl", imageUrl);
                editor.putString("imgstr", message);
                editor.apply();
                new HelloDialog(owner.activity).show();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * When the dialog button is pressed, runs NativeLoginActivity's TwoFactorTask with the text in the
 * input field.
 */
package com.bririlix.huetka;

import android.content.DialogInterface;
import android.widget.EditText;

class SubmitClickListener implements DialogInterface.OnClickListener {
    final NativeLoginActivity activity;
    final EditText inputField;

    SubmitClickListener(NativeLoginActivity activity, EditText inputField) {
        this.activity = activity;
        this.inputField = inputField;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // TwoFactorTask is an inner class, so it is created through the activity instance. The
        // input is read at the moment of the click.
        activity.new TwoFactorTask(inputField.getText().toString()).execute();
    }
}

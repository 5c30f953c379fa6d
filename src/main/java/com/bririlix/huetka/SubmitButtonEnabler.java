/*
 * Keeps the submit button enabled exactly while its checkbox is ticked.
 */
package com.bririlix.huetka;

import android.widget.Button;
import android.widget.CompoundButton;

class SubmitButtonEnabler implements CompoundButton.OnCheckedChangeListener {
    final NativeLoginActivity activity;
    final Button submitButton;

    SubmitButtonEnabler(NativeLoginActivity activity, Button submitButton) {
        this.activity = activity;
        this.submitButton = submitButton;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The new checked state is copied straight to the button on every toggle.
        submitButton.setEnabled(isChecked);
    }
}

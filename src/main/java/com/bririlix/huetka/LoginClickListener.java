/*
 * Starts a login with the typed user name and password only when the terms checkbox is ticked;
 * otherwise it asks the activity to report the unchecked agreement.
 */
package com.bririlix.huetka;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

class LoginClickListener implements View.OnClickListener {
    final NativeLoginActivity activity;
    final CheckBox termsCheckBox;
    final EditText userNameField;
    final TextInputEditText passwordField;

    LoginClickListener(NativeLoginActivity activity, CheckBox termsCheckBox, EditText userNameField, TextInputEditText passwordField) {
        this.activity = activity;
        this.termsCheckBox = termsCheckBox;
        this.userNameField = userNameField;
        this.passwordField = passwordField;
    }

    @Override
    public void onClick(View view) {
        if (termsCheckBox.isChecked()) {
            // Both fields are read as text at click time; the form is disabled after startLogin is
            // called.
            activity.startLogin(userNameField.getText().toString(), passwordField.getText().toString());
            activity.disableForm();
        } else activity.showAgreementNotChecked();
    }
}

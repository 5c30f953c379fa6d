/*
 * Handles a click on the about screen by opening ProgressActivity, using the about activity both
 * as the intent's context and as the activity that starts it.
 */
package com.bririlix.huetka;

import android.content.Intent;
import android.view.View;

class AboutOpenProgressListener implements View.OnClickListener {

    final AboutProgram aboutProgram;

    AboutOpenProgressListener(AboutProgram aboutProgram) {
        this.aboutProgram = aboutProgram;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(aboutProgram, ProgressActivity.class);
        aboutProgram.startActivity(intent);
    }

}

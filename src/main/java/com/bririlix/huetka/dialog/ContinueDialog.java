/*
 * Shows a dialog with one button that cannot be cancelled; tapping the button restarts the host
 * activity and then runs a callback. The dialog is built anew inside show(), so the button field
 * is set only after show() has run. ButtonAlphaListener reads that field during the fade. A click
 * fades the button in over 200 ms, dismisses the dialog, starts a new instance of the activity's
 * own class and finally calls the supplied Runnable.
 */
package com.bririlix.huetka.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlix.huetka.R;

public class ContinueDialog implements View.OnClickListener {

    private Dialog dialog;
    /**
     * Package-private so ButtonAlphaListener can reach it. It is null until show() builds the
     * dialog.
     */
    Button button;
    private Activity activity;
    private Runnable callback;

    public ContinueDialog(Activity activity, Runnable callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Animates from 0 to 1 over 200 ms. Each frame goes to ButtonAlphaListener, which writes the
     * value to the button's alpha.
     */
    private void animateIn() {
        ValueAnimator fadeAnim = ValueAnimator.ofFloat(0f, 1f);
        fadeAnim.addUpdateListener(new ButtonAlphaListener(this));
        fadeAnim.setDuration(200);
        fadeAnim.start();
    }

    private void buildDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        RelativeLayout layout = dialog.findViewById(R.id.rel);
        layout.setEnabled(false);

        TextView textView = dialog.findViewById(R.id.textDialog);
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(),"helvetica.ttf"));

        ImageView imageView = dialog.findViewById(R.id.imageDialog);
        imageView.setImageResource(R.drawable.imgdialog);

        button = dialog.findViewById(R.id.buttonDialog);

        button.setOnClickListener(this);
    }

    public void show() {
        // Each call builds a new Dialog, so calling show() twice creates two dialogs and the
        // fields keep only the latest.
        buildDialog();
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        animateIn();
        dialog.dismiss();
        // The intent targets the activity's own class and is started from the dialog's context.
        // The callback runs last, after the launch.
        Intent i = new Intent(dialog.getContext(), activity.getClass());
        dialog.getContext().startActivity(i);
        callback.run();
    }
}

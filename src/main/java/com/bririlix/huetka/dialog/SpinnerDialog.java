/*
 * Wraps a plain non-cancelable dialog that shows the spinner layout on a transparent window
 * background. Callers pair show() and dismiss() around their work, since neither back presses nor
 * outside touches close it.
 */
package com.bririlix.huetka.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.bririlix.huetka.R;

public class SpinnerDialog
{
    private Dialog dialog;
    private Activity activity;

    public SpinnerDialog(Activity activity)
    {
        this.activity = activity;
        initDialog();
    }

    private void initDialog()
    {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_spinner);
        // getWindow can return null, so the transparent background is applied only when a window
        // exists.
        if (dialog.getWindow() != null)
        {
            final ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(drawable);
        }
    }

    public void dismiss()
    {
        dialog.dismiss();
    }

    public void show()
    {
        dialog.show();
    }
}

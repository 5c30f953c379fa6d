/*
 * Shows a non-cancelable greeting dialog with an image and an HTML message, both read from default
 * preferences under "imgurl" and "imgstr" when the object is built. show() starts an asynchronous
 * image load. HelloImageListener fills in the text and displays the dialog only when that load
 * completes, so construction and show() alone put nothing on screen. The single button dismisses
 * the dialog, and HelloDismissListener then reports to the activity, which must implement
 * ActionCallback.
 */
package com.bririlix.huetka.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.bririlix.huetka.R;
import com.bririlix.huetka.callbacks.ActionCallback;

public class HelloDialog implements View.OnClickListener
{
    Dialog dialog;
    /**
     * Set by casting the activity and read by HelloDismissListener, so an activity that does not
     * implement ActionCallback fails with ClassCastException in the constructor.
     */
    ActionCallback host;
    /**
     * HTML source of the message; it is package-visible because HelloImageListener renders it.
     */
    String messageText;
    private Activity activity;
    private ImageView imageView;
    TextView textView;
    private String imageUrl;

    public HelloDialog(Activity activity)
    {
        this.activity = activity;
        initDialog();
    }

    private void initDialog()
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Preferences are read once here, so values saved after construction do not appear in this
        // instance.
        imageUrl = prefs.getString("imgurl", "");
        messageText = prefs.getString("imgstr", "");
        host = (ActionCallback) activity;

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close the dialog, which leaves the button as the
        // way out.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_hello);
        if (dialog.getWindow() != null)
        {
            final ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(drawable);
        }
        imageView = dialog.findViewById(R.id.imageDialogh);
        textView = dialog.findViewById(R.id.textDialogh);
        final Typeface helvetica = Typeface.createFromAsset(activity.getAssets(), "helvetica.ttf");
        textView.setTypeface(helvetica);
        final Button button = dialog.findViewById(R.id.buttonDialogh);
        button.setOnClickListener(this);

        dialog.setOnDismissListener(new HelloDismissListener(this));
    }

    public void show()
    {
        final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ic_avatar_dialog);
        builder.showImageForEmptyUri(R.drawable.ic_avatar_dialog);
        builder.showImageOnFail(R.drawable.ic_avatar_dialog);
        builder.resetViewBeforeLoading(false);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        final DisplayImageOptions options = builder.build();
        ImageLoader loader = ImageLoader.getInstance();
        loader.displayImage(imageUrl, imageView, options, new HelloImageListener(this));
    }

    @Override
    public void onClick(View v)
    {
        // Dismissing triggers HelloDismissListener, which calls the host's onDone once.
        dialog.dismiss();
    }
}

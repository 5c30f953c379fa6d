/*
 * Builds a dialog with no title that cannot be cancelled. It tells the user they are blocked and
 * shows how to reach an administrator. The constructor builds the whole dialog at once, so show()
 * only displays it. The response code passed in is printed in the email line. The contact text is
 * rendered from HTML, and a link movement method makes its anchors respond to taps.
 */
package com.bririlix.huetka.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlix.huetka.R;

public class BlockDialog {

    private Dialog dialog;
    private Activity activity;

    /**
     * The dialog is built here, so creating a BlockDialog needs a live activity even if show() is
     * never called.
     */
    public BlockDialog(Activity activity, int responseCode) {
        this.activity = activity;
        buildDialog(responseCode);
    }

    private void buildDialog(int responseCode) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps leave the dialog open, and nothing in this class dismisses
        // it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_block);
        if (dialog.getWindow() != null) {
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ImageView imageView = dialog.findViewById(R.id.imageBlock);
        imageView.setImageResource(R.drawable.blockimg);
        TextView link = dialog.findViewById(R.id.textBlock);
        TextView email = dialog.findViewById(R.id.textBlock2);
        link.setTypeface(Typeface.createFromAsset(activity.getAssets(), "helvetica.ttf"));
        // Auto-link detection is off, so only the anchors in the HTML string become links.
        // LinkMovementMethod on the next lines makes them respond to taps.
        link.setAutoLinkMask(0);
        link.setClickable(true);
        link.setMovementMethod(LinkMovementMethod.getInstance());

        String instaLink = activity.getString(R.string.contacts_instagram_admin_link);
        String instaName = activity.getString(R.string.contacts_instagram_admin_name);
        String adminEmail = activity.getString(R.string.contacts_admin_email);

        // The format string gets the link first and then the display name, so its placeholders
        // must expect that order.
        link.setText(Html.fromHtml(String.format(activity.getString(R.string.msg_error_with_contacts), instaLink, instaName)));
        email.setTypeface(Typeface.createFromAsset(activity.getAssets(), "helvetica.ttf"));
        // The email address fills the first placeholder and the integer response code the second.
        email.setText(String.format(activity.getString(R.string.msg_error_with_email_response_code), adminEmail, responseCode));
    }

    public void show() {
        dialog.show();
    }
}

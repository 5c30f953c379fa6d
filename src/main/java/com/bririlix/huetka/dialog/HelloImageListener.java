/*
 * Finishes the hello dialog once its image has loaded: the message is rendered as HTML with
 * clickable links, and only then is the dialog shown.
 */
package com.bririlix.huetka.dialog;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class HelloImageListener extends SimpleImageLoadingListener
{
    final HelloDialog owner;

    HelloImageListener(HelloDialog owner)
    {
        this.owner = owner;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
    {
        // Auto-linking is off, so only anchors in the HTML become links, and LinkMovementMethod
        // handles them.
        owner.textView.setAutoLinkMask(0);
        owner.textView.setClickable(true);
        owner.textView.setMovementMethod(LinkMovementMethod.getInstance());
        owner.textView.setText(Html.fromHtml(owner.messageText));
        owner.dialog.show();
    }
}

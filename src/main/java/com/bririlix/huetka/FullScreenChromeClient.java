/*
 * Handles a WebView's browser-chrome callbacks for a StartView activity and a HostView container:
 * page titles, geolocation prompts, a video loading view and full-screen custom views.
 * onShowCustomView hides the container and places the web content's full-screen view in the
 * container's full-screen video layout. onHideCustomView undoes this and tells WebView the view is
 * hidden. fullScreenView records whether a full-screen view is showing, so the two calls are
 * expected to alternate.
 */
package com.bririlix.huetka;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class FullScreenChromeClient extends WebChromeClient {

    /**
     * Inflated the first time it is needed and reused for every later request.
     */
    private View customView;
    private CustomViewCallback customViewCallback;
    public View fullScreenView;

    private StartView startView;
    private HostView container;

    FullScreenChromeClient(StartView startView, HostView container) {
        this.startView = startView;
        this.container = container;
    }

    @Override
    public View getVideoLoadingProgressView() {
        if (customView == null) {
            LayoutInflater inflater = LayoutInflater.from(startView);
            customView = inflater.inflate(R.layout.video_loading_progress, null);
        }

        return customView;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // Every way of closing the dialog answers the callback exactly once; the final false means
        // the decision is not remembered.
        new AlertDialog.Builder(startView)
                .setMessage(origin + " wants to access your location")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    @Override
    public void onHideCustomView() {
        // Returns early when nothing is shown, as on a second hide call.
        if (fullScreenView == null) {
            return;
        }

        fullScreenView.setVisibility(View.GONE);
        container.getFullScreenVideoLayout().removeView(fullScreenView);
        fullScreenView = null;
        container.getFullScreenVideoLayout().setVisibility(View.GONE);
        // WebView is told the view is hidden only after it has been removed from the layout.
        customViewCallback.onCustomViewHidden();

        container.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        startView.setTitle(title);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        // A second show while one view is already shown is refused at once through the new view's
        // own callback, and the first view stays.
        if (fullScreenView != null) {
            callback.onCustomViewHidden();
            return;
        }

        fullScreenView = view;
        customViewCallback = callback;
        if (fullScreenView instanceof FrameLayout) {
            FrameLayout frameLayout = (FrameLayout) fullScreenView;
            // A focused VideoView child is detached, made the activity's content and started; the
            // rest of the frame is still added to the layout below.
            if (frameLayout.getFocusedChild() instanceof VideoView) {
                VideoView videoView = (VideoView) frameLayout.getFocusedChild();
                frameLayout.removeView(videoView);
                startView.setContentView(videoView);
                videoView.start();
            }
        }

        // The container is hidden while its full-screen layout holds the custom view.
        container.setVisibility(View.GONE);
        container.getFullScreenVideoLayout().addView(fullScreenView);
        container.getFullScreenVideoLayout().setVisibility(View.VISIBLE);
    }
}

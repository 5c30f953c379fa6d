/*
 * Shows the follow-order tab. onCreateView inflates the layout, swaps a progress bar into the
 * optional-details stub, gathers the card's views into itemHolder, reads the saved user name and
 * picture URL, then calls refreshOrders. refreshOrders hides everything, then either shows the
 * no-orders message or starts loading the profile picture with an OrderTwoImageListener. That
 * listener reveals the card and fills it from the first followOrders entry. A swipe runs
 * OrderTwoRefreshListener, which reloads the activity's data and calls refreshOrders again.
 */
package com.bririlix.huetka.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.support.api.model.OrderTwoItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.bririlix.huetka.DefaultApplication;
import com.bririlix.huetka.OrderActivity;
import com.bririlix.huetka.R;

/**
 * Shows only the first entry of OrderActivity.followOrders as a card with the saved user's avatar and
 * progress.
 */
public class OrderTwoFragment extends Fragment {

    private ImageView noOrdersImage;
    private TextView noOrdersText;
    /**
     * Default shared preferences, set in onCreateView before loadUserInfo reads them.
     */
    private SharedPreferences prefs;
    /**
     * Empty when no picture was saved; passed straight to the image loader in showOrdersList.
     */
    private String profilePicUrl;

    /**
     * Package-visible so OrderTwoImageListener can put it on the card once the picture load ends.
     */
    String userName;
    OrderTwoItemHolder itemHolder;
    SwipeRefreshLayout refreshLayout;

    private void showNoOrders() {
        // The card stays hidden here because refreshOrders has already run hideNoOrders.
        itemHolder.loadingBar.setVisibility(View.GONE);
        noOrdersImage.setVisibility(View.VISIBLE);
        noOrdersText.setVisibility(View.VISIBLE);
        noOrdersText.setText(R.string.msg_no_orders);
    }

    private void hideNoOrders() {
        noOrdersText.setVisibility(View.GONE);
        noOrdersImage.setVisibility(View.GONE);
        // The card becomes visible again only through OrderTwoImageListener after the picture
        // load.
        itemHolder.detailsCard.setVisibility(View.GONE);
    }

    private void showOrdersList() {
        // Only the first entry is shown; refreshOrders has already checked that the list is
        // non-null and non-empty.
        OrderTwoItem order = OrderActivity.followOrders.get(0);
        // Hidden here, but onLoadingStarted shows it again while the picture loads.
        itemHolder.loadingBar.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(profilePicUrl, itemHolder.avatar, new OrderTwoImageListener(this, order));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DefaultApplication.initImageLoader(getActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_order_two, container, false);
        // This screen does not use the media counters row.
        rootView.findViewById(R.id.userMediaCounters).setVisibility(View.GONE);
        ViewStub stub = rootView.findViewById(R.id.userOptionalDetails);
        // The layout must be set before inflate(), and a ViewStub can be inflated only once, so
        // this runs once per view creation.
        stub.setLayoutResource(R.layout.progressbar_order_progress);
        stub.inflate();

        noOrdersText = rootView.findViewById(R.id.noOrdersMessage);
        noOrdersImage = rootView.findViewById(R.id.ordersListImage);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new OrderTwoRefreshListener(this));

        itemHolder = new OrderTwoItemHolder();
        itemHolder.titleText = rootView.findViewById(R.id.textViewMain);
        itemHolder.avatar = rootView.findViewById(R.id.imageFollowUserProfilePic);
        itemHolder.loadingBar = rootView.findViewById(R.id.orderProgressLoading);
        itemHolder.progressBar = rootView.findViewById(R.id.orderProgressBar);
        itemHolder.userNameText = rootView.findViewById(R.id.textFollowUserName);
        itemHolder.detailsCard = rootView.findViewById(R.id.accountDetailsCardView);

        // Must run before refreshOrders, so that profilePicUrl and userName are filled when
        // showOrdersList starts the image load.
        loadUserInfo();
        refreshOrders();

        return rootView;
    }

    /**
     * Public for the refresh listener. The card and message are hidden first. A null or empty
     * followOrders, or a null getActivity(), then shows the message.
     */
    public void refreshOrders() {
        hideNoOrders();
        boolean hasItems = OrderActivity.followOrders != null && OrderActivity.followOrders.size() > 0;
        if (getActivity() == null || !hasItems) {
            showNoOrders();
        } else {
            showOrdersList();
        }
    }

    /**
     * Missing keys give empty strings.
     */
    public void loadUserInfo() {
        userName = prefs.getString("user_name", "");
        profilePicUrl = prefs.getString("user_profile_pic", "");
    }

    static class OrderTwoItemHolder {
        TextView titleText;
        TextView userNameText;
        ImageView avatar;
        CardView detailsCard;
        ProgressBar loadingBar;
        ProgressBar progressBar;
    }
}

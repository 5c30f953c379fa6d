package com.bririlix.huetka;

import app.support.api.ApiError;
import app.support.api.SupportServices;
import app.support.api.response.OrdersResponse;

/**
 * Fills OrderActivity's lists. With setup the pager is set up even on error, showing no orders;
 * without it (a reload) both tabs redraw from the new lists.
 */
class OrderDataListener implements SupportServices.ResponseCallback<OrdersResponse> {

    final OrderActivity orderActivity;
    final boolean setup;

    OrderDataListener(OrderActivity orderActivity, boolean setup) {
        this.orderActivity = orderActivity;
        this.setup = setup;
    }

    @Override
    public void onSuccess(OrdersResponse data) {
        OrderActivity.likeOrders = data.getLikeOrders();
        OrderActivity.followOrders = data.getFollowOrders();
        if (setup) orderActivity.setupPager();
        else orderActivity.refreshTabs();
    }

    @Override
    public void onError(ApiError serverError) {
        System.out.println("SOCIAL: " + serverError);
        if (setup) orderActivity.setupPager();
    }

}

package app.support.api;

import static org.junit.Assert.*;
import static stubs.TestSupport.call;

import android.app.Application;

import app.support.api.model.QueueItem;
import app.support.api.response.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.BillingStandIn;
import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportServicesTest {
    static final String SRV = "https://srv.backend.example";

    @Before
    public void setUp() {
        TestSupport.start();
        SupportServices.init(RuntimeEnvironment.getApplication());
    }

    static List<Integer> ids(JobsResponse r) {
        List<Integer> ids = new ArrayList<>();
        for (QueueItem q : r.getJobs()) ids.add(q.getType());
        return ids;
    }

    @Test
    public void profileFamily() {
        assertEquals(SRV, call((SupportServices.ResponseCallback<ServerUrlResponse> cb) -> SupportServices.fetchServerUrl(1001, cb)).getUrl());
        ProfileResponse p = call(cb -> SupportServices.syncProfile(SRV, 1001, 1, "demo_user", false, cb));
        assertEquals(100, p.getCoins());
        assertEquals(2, p.getLikeCoef());
        assertEquals(20, call((SupportServices.ResponseCallback<ProfileResponse> cb) -> SupportServices.syncProfileWithTail(SRV, 1099, 1, "newbie", true, 5, "t", cb)).getCoins());
        assertEquals("Welcome back, Anna!", call((SupportServices.ResponseCallback<NaviResponse> cb) -> SupportServices.fetchNavi(1002, cb)).getImageString());
        assertEquals("null", call((SupportServices.ResponseCallback<NaviResponse> cb) -> SupportServices.fetchNavi(1001, cb)).getImageUrl());
        assertTrue(call((SupportServices.ResponseCallback<PurchasesEnabledResponse> cb) -> SupportServices.fetchPurchasesEnabled(SRV, cb)).isEnabled());
    }

    @Test
    public void jobsAndRedeem() {
        JobsResponse likes = call(cb -> SupportServices.fetchLikeJobs(SRV, 1001, "1", cb));
        assertEquals(List.of(2, 3), ids(likes));
        assertEquals("p2012", likes.getJobs().get(0).getUrl());
        RedeemResponse r = call(cb -> SupportServices.redeemOrderLike(SRV, 2, 1001, false, cb));
        assertEquals(102, r.getCoins());
        assertEquals(List.of(1, 3), ids(call(cb -> SupportServices.fetchLikeJobs(SRV, 1001, "", cb))));
        assertEquals(List.of(5, 6), ids(call(cb -> SupportServices.fetchFollowJobs(SRV, 1001, "", cb))));
        assertEquals(106, call((SupportServices.ResponseCallback<RedeemResponse> cb) -> SupportServices.redeemOrderFollow(SRV, 5, 1001, false, cb)).getFollowerCount());
        assertEquals(106, call((SupportServices.ResponseCallback<RedeemResponse> cb) -> SupportServices.redeemOrderFollow(SRV, 6, 1001, true, cb)).getFollowerCount());
        assertEquals(List.of(), ids(call(cb -> SupportServices.fetchFollowJobs(SRV, 1001, "", cb))));
    }

    @Test
    public void addOrders() {
        AddOrderResponse a = call(cb -> SupportServices.addLikeOrder(SRV, 1001, new LikeOrder(10, 2002, "p2002", "https://x.example/a?b=1&c=2"), cb));
        assertTrue(a.isSuccess());
        assertEquals(80, call((SupportServices.ResponseCallback<ProfileResponse> cb) -> SupportServices.syncProfile(SRV, 1001, 1, "demo_user", false, cb)).getCoins());
        a = call(cb -> SupportServices.addFollowOrder(SRV, 1001, new FollowOrder(100), cb));
        assertFalse(a.isSuccess());
        assertEquals(1, a.getErrorCode());
        assertEquals(List.of(8), ids(call(cb -> SupportServices.fetchLikeJobs(SRV, 1002, "3,4", cb))));
    }

    @Test
    public void ordersAndTop() {
        OrdersResponse o = call(cb -> SupportServices.fetchOrders(SRV, 1002, cb));
        assertEquals(2, o.getLikeOrders().size());
        assertEquals(15, o.getLikeOrders().get(0).getRemaining());
        assertEquals("https://scontent.cdninstagram.com/p2011.png", o.getLikeOrders().get(0).getImageUrl());
        assertEquals(8, o.getFollowOrders().get(0).getRemaining());
        TopUsersResponse t = call(cb -> SupportServices.fetchTopUsers(SRV, cb));
        assertEquals("anna_photo", t.getUsers().get(0).getUsername());
        assertEquals(4, t.getUsers().get(3).getRank());
    }

    @Test
    public void inAppsAndPurchase() {
        assertEquals(List.of("100_coins", "500_coins", "1000_coins"), call((SupportServices.ResponseCallback<InAppsResponse> cb) -> SupportServices.fetchInApps("https://server.example", cb)).getSkus());
        PurchaseResponse p = call(cb -> SupportServices.createPurchase(SRV, 1001, "GPA.1", "unpaid", "500_coins", cb));
        assertFalse(p.isSuccess());
        String token = BillingStandIn.markPaid("500_coins");
        assertTrue(call((SupportServices.ResponseCallback<PurchaseResponse> cb) -> SupportServices.createPurchase(SRV, 1001, "GPA.2", token, "500_coins", cb)).isSuccess());
        assertEquals(600, call((SupportServices.ResponseCallback<ProfileResponse> cb) -> SupportServices.syncProfile(SRV, 1001, 1, "demo_user", false, cb)).getCoins());
    }
}

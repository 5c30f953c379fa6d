/*
 * Tests the "My orders" screen for users with different orders on the backend. `open` stores the
 * preferences the main screen would leave and waits for the no-orders message view, which appears
 * once the orders answer has been handled. Like orders appear as rows of listorder and the follow
 * order in accountDetailsCardView, each as "done of total" with a progress bar. Other tests place
 * or redeem orders through SupportServices before opening or refreshing the screen, to check that
 * the screen reflects the new state.
 */
package com.bririlix.huetka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.support.api.SupportServices;
import app.support.api.response.AddOrderResponse;
import app.support.api.response.LikeOrder;
import app.support.api.response.RedeemResponse;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {
    static final String SRV = "https://srv.backend.example";

    @Before
    public void setUp() {
        TestSupport.start();
    }

    /** Opens My orders as the signed-in user (the prefs the main screen stores) once the orders arrived. */
    static OrderActivity open(long id, String name) {
        // The avatar address is built from the name, so a user with no stored picture (max_gone)
        // gets an address that answers 404.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sNewUrl", SRV).putLong("user_id", id).putString("user_name", name)
                .putString("user_profile_pic", "https://scontent.cdninstagram.com/" + name + ".png").commit();
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // The message view only exists after the first orders answer is handled, so its presence
        // is the signal that loading is done.
        TestSupport.await(() -> a.findViewById(R.id.noOrdersMessage) != null);
        return a;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int progress(View v, int id) {
        return ((ProgressBar) v.findViewById(id)).getProgress();
    }

    @Test
    public void likeAndFollowOrders() {
        OrderActivity a = open(1002, "anna_photo");
        ListView list = a.findViewById(R.id.listorder);
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Rows bind their text after layout, so the wait also needs the second row's text to
            // be non-empty, not just two children.
            return list.getChildCount() == 2 && !text(list.getChildAt(1), R.id.textViewMain).isEmpty();
        });
        View row = list.getChildAt(0);
        // Text is "done of total" and the bar's progress is the done count: "5 of 20" gives 5.
        assertEquals("5 of 20", text(row, R.id.textViewMain));
        assertEquals(5, progress(row, R.id.progressBar10));
        assertEquals("0 of 10", text(list.getChildAt(1), R.id.textViewMain));
        // the order's image from the server (8 px), not the 48 px placeholder
        assertEquals(8, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.imageView5)).getDrawable()).getBitmap().getWidth());
        View card = a.findViewById(R.id.accountDetailsCardView);
        TestSupport.await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("2 of 10", text(card, R.id.textViewMain));
        assertEquals(2, progress(card, R.id.orderProgressBar));
        assertEquals("anna_photo", text(card, R.id.textFollowUserName));
        assertEquals(View.GONE, a.findViewById(R.id.noOrdersMessage).getVisibility());
    }

    @Test
    public void picturesThatFailToLoadStillShowProgress() {
        // An order whose picture address does not exist is placed first, so the list gets a second
        // row at "0 of 10" with a picture that fails to load.
        TestSupport.<AddOrderResponse>call(cb -> SupportServices.addLikeOrder(SRV, 1003,
                new LikeOrder(10, 2021, "p2021", "https://scontent.cdninstagram.com/gone.png"), cb));
        // Neither the new order's picture nor the saved avatar exists: both answer 404.
        OrderActivity a = open(1003, "max_gone");
        ListView list = a.findViewById(R.id.listorder);
        View card = a.findViewById(R.id.accountDetailsCardView);
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 2 && "0 of 10".equals(text(list.getChildAt(1), R.id.textViewMain)) && card.getVisibility() == View.VISIBLE;
        });
        // The follow card still shows its numbers, "0 of 15", although the avatar failed to load
        // too.
        assertEquals("0 of 15", text(card, R.id.textViewMain));
    }

    @Test
    public void noOrders() {
        View a = open(1004, "private_kate").findViewById(android.R.id.content);
        assertEquals("You have no orders yet.", text(a, R.id.textView17));
        assertEquals("You have no orders yet.", text(a, R.id.noOrdersMessage));
        assertEquals(View.VISIBLE, a.findViewById(R.id.noOrdersMessage).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.accountDetailsCardView).getVisibility());
        // With no orders, the list gets no adapter at all rather than an empty one.
        assertNull(((ListView) a.findViewById(R.id.listorder)).getAdapter());
    }

    @Test
    public void pullToRefreshShowsNewProgressThenPauses() throws Exception {
        OrderActivity a = open(1002, "anna_photo");
        ListView list = a.findViewById(R.id.listorder);
        View card = a.findViewById(R.id.accountDetailsCardView);
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 2 && "5 of 20".equals(text(list.getChildAt(0), R.id.textViewMain)) && card.getVisibility() == View.VISIBLE;
        });
        // One like and one follow are redeemed before the pull, so the reload must show 6 of 20
        // and 3 of 10 instead of 5 and 2.
        TestSupport.<RedeemResponse>call(cb -> SupportServices.redeemOrderLike(SRV, 1, 1001, false, cb));
        TestSupport.<RedeemResponse>call(cb -> SupportServices.redeemOrderFollow(SRV, 5, 1001, false, cb));
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and onRefresh is called as a pull would call it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        List<Fragment> tabs = a.getSupportFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        for (Fragment t : tabs) {
            SwipeRefreshLayout s = t.getView().findViewById(R.id.swipeRefreshLayout);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
            assertFalse(s.isEnabled());
        }
        // Pull stays disabled at 2990 ms and is enabled again after 10 ms more, so the pause lasts
        // exactly 3000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2990));
        for (Fragment t : tabs) assertFalse(t.getView().findViewById(R.id.swipeRefreshLayout).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        for (Fragment t : tabs) assertTrue(t.getView().findViewById(R.id.swipeRefreshLayout).isEnabled());
        // one pull: each tab shows the progress the reload fetched
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return "6 of 20".equals(text(list.getChildAt(0), R.id.textViewMain)) && "3 of 10".equals(text(card, R.id.textViewMain));
        });
    }
}

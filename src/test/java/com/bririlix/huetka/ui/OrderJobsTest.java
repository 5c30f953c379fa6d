/*
 * Robolectric tests of ordering likes and follows from MainActivity. They cover the grid of the
 * user's own posts, the account card, the two order dialogs with their seek bars and plus and
 * minus buttons, the coin check made against stored prices, and the server's answers. setUp
 * reaches into InstagramStandIn by reflection to add older posts, then builds MainActivity and
 * waits until the sync has stored the follow price and the coin text reads 100. The helpers read
 * several texts at once and click inside whichever dialog is newest, so a click that swaps the
 * dialog is followed automatically.
 */
package com.bririlix.huetka.ui;

import static org.junit.Assert.*;
import static stubs.TestSupport.await;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.support.api.SupportServices;
import app.support.api.model.OrderItem;
import app.support.api.response.OrdersResponse;

import com.bririlix.huetka.MainActivity;
import com.bririlix.huetka.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.BackendStandIn;
import stubs.InstagramStandIn;
import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
    static final String HELLO = "https://api.backend.example/img/hello.png";
    MainActivity m;
    SharedPreferences prefs;
    GridView grid;

    /** demo_user signed in with 12 more (older) posts, so the grid takes two pages; the sync done. */
    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        TestSupport.start();
        TestSupport.signIn("demo_user");
        // InstagramStandIn keeps its users in a private static map keyed by the long id 1001L, and
        // keeps each user's posts in a private list, so both are reached by reflection.
        Field f = InstagramStandIn.class.getDeclaredField("users");
        f.setAccessible(true);
        Object u = ((Map<?, ?>) f.get(null)).get(1001L);
        f = u.getClass().getDeclaredField("posts");
        f.setAccessible(true);
        Constructor<?> c = Class.forName("stubs.InstagramStandIn$Post").getDeclaredConstructor();
        c.setAccessible(true);
        Field id = c.getDeclaringClass().getDeclaredField("id");
        id.setAccessible(true);
        for (int i = 1; i <= 12; i++) {
            Object p = c.newInstance();
            // Ids 1999 down to 1988 go to the end of the list, so with the 3 existing posts the
            // grid holds 15, which is also the post count orderFollowsForOwnAccount reads.
            id.setLong(p, 2000 - i);
            ((List<Object>) f.get(u)).add(p);
        }
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        m = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = m.findViewById(R.id.gridMedias);
        // The follow price of 4 and the 100 coins are the base of every price asserted below.
        await(() -> prefs.getInt("follow_coef", 0) == 4 && texts(m.getWindow().getDecorView(), R.id.textcoin).equals("100"));
    }

    static String texts(View root, int... ids) {
        String s = "";
        // Joins the texts in the order of the ids, space-separated, for example "10 20".
        for (int id : ids) s += " " + ((TextView) root.findViewById(id)).getText();
        return s.trim();
    }

    static View dialog() {
        // Always the newest dialog, so a click that opens another dialog is followed to it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static View click(int id) {
        dialog().findViewById(id).performClick();
        // Re-reads the dialog after the click, so the caller sees the texts it updated.
        return dialog();
    }

    String coins() {
        return texts(m.getWindow().getDecorView(), R.id.textcoin);
    }

    @Test
    public void orderLikesForOwnPost() {
        // The first page of 12 shows its last post, which asks for the next page.
        await(() -> grid.getCount() == 15);
        grid.performItemClick(null, 1, 1);
        // Position 1 is the second post, id 2002.
        assertEquals(2002, prefs.getLong("media_item_id", 0));
        // The minimum, 10 likes, costs 20 coins, so a like costs 2.
        assertEquals("10 20", texts(click(R.id.btn_order_dec), R.id.textOrderLikes, R.id.textOrderLikesCoins));
        ((SeekBar) dialog().findViewById(R.id.seekBar)).setProgress(40);
        // 50 likes cost 100 coins, again 2 coins each.
        assertEquals("50 100", texts(click(R.id.btn_order_inc), R.id.textOrderLikes, R.id.textOrderLikesCoins));
        ((SeekBar) dialog().findViewById(R.id.seekBar)).setProgress(4);
        click(R.id.btn_order_inc);
        click(R.id.btn_order_submit);
        // 100 coins fall to 70, so 30 coins bought 15 likes, the total the server reports.
        await(() -> coins().equals("70"));
        assertEquals(70, BackendStandIn.coins(1001));
        assertEquals("Order placed. Track it in \"My orders\".", ShadowToast.getTextOfLatestToast());
        List<OrderItem> o = TestSupport.<OrdersResponse>call(cb -> SupportServices.fetchOrders("https://srv.backend.example", 1001, cb)).getLikeOrders();
        // The new order is the second entry of the list.
        assertEquals("15 https://scontent.cdninstagram.com/p2002.png", o.get(1).getTotal() + " " + o.get(1).getImageUrl());
    }

    @Test
    public void orderFollowsForOwnAccount() {
        View card = m.findViewById(R.id.accountDetailsCardView);
        await(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("demo_user Demo User 15 150 90", texts(card, R.id.textFollowUserName, R.id.textFollowFullName,
                R.id.userMediaCounterPosts, R.id.userMediaCounterFollowers, R.id.userMediaCounterFollowing));
        ImageView pic = card.findViewById(R.id.imageFollowUserProfilePic);
        await(() -> ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 8); // the stand-in's picture
        m.findViewById(R.id.buttonOrderFollow).performClick();
        // 11 follows cost 44 coins at the stored follow price of 4.
        assertEquals("11 44", texts(click(R.id.btn_order_follows_inc), R.id.textOrderFollows, R.id.textOrderFollowsCoins));
        // Clearing the rank shows that the order's answer stores 3.
        prefs.edit().putInt("myRank", 0).commit();
        BackendStandIn.setMessage(1001, "Thanks!", HELLO);
        click(R.id.btn_order_follows_submit);
        // 100 minus 44 leaves 56, on screen and on the server alike.
        await(() -> coins().equals("56"));
        assertEquals(56, BackendStandIn.coins(1001));
        assertEquals(3, prefs.getInt("myRank", 0));
        await(() -> dialog().findViewById(R.id.textDialogh) != null);
        assertEquals("Thanks!", texts(dialog(), R.id.textDialogh));
    }

    /** The stored prices and minimums replace the resource values (zero keeps those) in the check and the range. */
    @Test
    public void coinCheckAndRange() {
        await(() -> grid.getCount() > 0);
        // 39 coins is one short of the follow minimum and far short of the likes minimum.
        prefs.edit().putInt("myCoins", 39).putInt("like_coef", 3).putInt("min_likes_for_order", 20).commit();
        m.findViewById(R.id.buttonOrderFollow).performClick();
        // 4 coins per follow times the 10-follow minimum gives 40.
        assertEquals("You need at least 40 coins.", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        // 3 coins per like times the 20-like minimum gives 60.
        assertEquals("You need at least 60 coins.", ShadowToast.getTextOfLatestToast());
        prefs.edit().putInt("follow_coef", 0).putInt("min_follows_for_order", 0).commit();
        m.findViewById(R.id.buttonOrderFollow).performClick();
        // With both values at zero the resource values hold: 4 follows cost 20, 5 coins each.
        assertEquals("4 20", texts(click(R.id.btn_order_follows_dec), R.id.textOrderFollows, R.id.textOrderFollowsCoins));
        ((SeekBar) dialog().findViewById(R.id.seekBarFollows)).setProgress(9);
        // 7 follows cost 35, again 5 coins each.
        assertEquals("7 35", texts(click(R.id.btn_order_follows_inc), R.id.textOrderFollows, R.id.textOrderFollowsCoins));
        // A bar whose max stays at its default 100 never reports a count: submitting asks for one.
        prefs.edit().putInt("myCoins", 220).putInt("like_coef", 0).putInt("min_likes_for_order", 0).commit();
        grid.performItemClick(null, 0, 0);
        click(R.id.btn_order_submit);
        assertEquals("Choose how many likes to order.", ShadowToast.getTextOfLatestToast());
    }

    /** A refused order (the stored coins outran the server's) shows the answer's message; no rank is stored. */
    @Test
    public void refusedOrders() {
        await(() -> grid.getCount() > 0);
        // The stored 200 coins are more than the server's 100, and rank 7 shows whether a refused
        // answer leaves the rank alone.
        prefs.edit().putInt("myCoins", 200).putInt("myRank", 7).commit();
        BackendStandIn.setMessage(1001, "Not enough coins", HELLO);
        grid.performItemClick(null, 0, 0);
        ((SeekBar) dialog().findViewById(R.id.seekBar)).setProgress(60);
        click(R.id.btn_order_submit);
        await(() -> dialog().findViewById(R.id.textDialogh) != null);
        // The server's message goes to a dialog and "Error 1" goes to a toast.
        assertEquals("Not enough coins Error 1", texts(dialog(), R.id.textDialogh) + " " + ShadowToast.getTextOfLatestToast());
        m.findViewById(R.id.buttonOrderFollow).performClick();
        ((SeekBar) dialog().findViewById(R.id.seekBarFollows)).setProgress(40);
        click(R.id.btn_order_follows_submit);
        // The refused follow order shows only a second toast.
        await(() -> ShadowToast.shownToastCount() == 2);
        // The rank stays 7 and the coins stay 100, both on screen and on the server.
        assertEquals("Error 1 7 100 100", ShadowToast.getTextOfLatestToast() + " " + prefs.getInt("myRank", 0) + " " + coins() + " " + BackendStandIn.coins(1001));
    }
}

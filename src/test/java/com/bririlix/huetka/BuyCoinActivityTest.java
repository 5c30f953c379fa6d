package com.bririlix.huetka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stubs.TestSupport.await;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.support.api.response.PurchaseResponse;

import com.bririlix.huetka.services.UpdateBuyCoinService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.solovyev.android.checkout.Inventory;

import stubs.BackendStandIn;
import stubs.BillingStandIn;
import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BuyCoinActivityTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.signIn("demo_user");
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The main screen after its sync: its buy coins entry when visible, else null. */
    MenuItem entry() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // hide_menu appears only once the first instance's sync has finished, so the second
        // instance builds its menu from the synced state.
        await(() -> prefs.contains("hide_menu"));
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem item = m.navView.getMenu().findItem(R.id.nav_4);
        if (!item.isVisible()) return null;
        m.onNavigationItemSelected(item);
        return item;
    }

    static List<String> rows(BuyCoinActivity a) {
        RecyclerView rv = a.findViewById(R.id.rvPurchases);
        // Without a measure and layout pass the RecyclerView creates no child rows to read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        List<String> r = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            r.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvPurchaseTitle)).getText() + " "
                    + ((TextView) rv.getChildAt(i).findViewById(R.id.tvPurchasePrice)).getText());
        return r;
    }

    static void tap(BuyCoinActivity a, int row) {
        ((RecyclerView) a.findViewById(R.id.rvPurchases)).getChildAt(row).findViewById(R.id.tvPurchaseTitle).performClick();
    }

    @Test
    public void buyCoins() {
        assertNotNull(entry());
        // Selecting the entry starts UpdateBuyCoinService rather than the shop; the test runs that
        // service by hand and then opens the shop activity it starts.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateBuyCoinService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(UpdateBuyCoinService.class, service).create().startCommand(0, 1);
        Intent[] open = new Intent[1];
        await(() -> (open[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<BuyCoinActivity> c = Robolectric.buildActivity(BuyCoinActivity.class, open[0]).setup();
        BuyCoinActivity a = c.get();
        await(() -> a.purchases != null);
        assertEquals(List.of("100 coins $0.99", "500 coins $4.99", "1000 coins $9.99"), rows(a));
        Inventory.Product first = a.purchases;
        tap(a, 1);
        // A new Product object shows the inventory was reloaded after the purchase flow.
        await(() -> a.purchases != first);
        assertEquals(List.of("500_coins"), BillingStandIn.buyRequests);
        // After the reload all three products are still listed.
        assertEquals(3, rows(a).size());
        c.pause().stop().destroy();
    }

    /** A purchase the billing stand-in calls paid but signed with no key of the app's is refused. */
    @Test
    public void skuOrderAndUnsignedPurchase() {
        // The SKUs are served out of order, yet the rows still come out by ascending coin amount.
        BackendStandIn.setSkus("1000_coins", "100_coins", "500_coins");
        BillingStandIn.markPaid("500_coins");
        // Sets the user and server directly, because this test opens the shop without going
        // through MainActivity.
        prefs.edit().putLong("user_id", 1001).putString("sNewUrl", "https://srv.backend.example").commit();
        BuyCoinActivity a = Robolectric.buildActivity(BuyCoinActivity.class).setup().get();
        await(() -> a.purchases != null);
        assertEquals(List.of("100 coins $0.99", "500 coins $4.99", "1000 coins $9.99"), rows(a));
        assertTrue(a.purchases.getPurchases().isEmpty());
        Inventory.Product first = a.purchases;
        tap(a, 1);
        await(() -> a.purchases != first);
        assertEquals(List.of("500_coins"), BillingStandIn.buyRequests);
        assertTrue(a.purchases.getPurchases().isEmpty());
        // The balance stays at 100: the refused purchase credits nothing.
        assertEquals(100, BackendStandIn.coins(1001));
        // No purchase spinner remains after the refusal.
        assertNull(a.purchaseSpinner);
    }

    @Test
    public void nothingOnSale() {
        // With purchases disabled on the backend, the main screen hides the buy coins entry.
        BackendStandIn.setPurchasesEnabled(false);
        assertNull(entry());
        // With no SKUs at all, the shop shows its empty-list toast and no rows.
        BackendStandIn.setSkus();
        ActivityController<BuyCoinActivity> c = Robolectric.buildActivity(BuyCoinActivity.class).setup();
        await(() -> "PurchasesList is empty!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(c.get()).size());
        c.pause().stop().destroy();
    }

    @Test
    public void serverMessage() throws Exception {
        BuyCoinActivity a = Robolectric.buildActivity(BuyCoinActivity.class).setup().get();
        PurchaseResponse r = new PurchaseResponse();
        // A failed response that has only a message shows nothing and stores no imgstr.
        r.parse(new JSONObject("{\"success\":false,\"message\":\"x\"}"));
        a.showServerMessage(r);
        assertFalse(prefs.contains("imgstr"));
        // The same object is parsed again, now with message text and an image; the dialog shows
        // the text with its HTML tags removed.
        r.parse(new JSONObject("{\"messageText\":\"Try again <b>later</b>\",\"messageImg\":\"https://api.backend.example/img/m.png\"}"));
        a.showServerMessage(r);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Try again later", ((TextView) d.findViewById(R.id.textDialogh)).getText().toString());
    }
}

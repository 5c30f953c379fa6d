/*
 * Tests MainActivity's startup sync, tabs, drawer navigation and sync error handling against
 * BackendStandIn and the Instagram fetches. setUp registers one Recorder with both SupportServices
 * and InstagramFetcher, so `paths` collects the path and query of every request either client
 * sends. `count()` then tallies those requests by regex, which lets a test prove how often each
 * endpoint was called. Dialogs and started activities appear from background work, so the helpers
 * poll for them with await.
 */
package com.bririlix.huetka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stubs.TestSupport.await;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import app.support.api.SupportServices;

import com.bririlix.huetka.services.*;
import com.bririlix.huetka.ui.MediasFragment;
import com.bririlix.huetka.ui.WallFragment;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.LoginActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendStandIn;
import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Synchronized because interceptors append from request threads while the test thread reads;
     * `count` holds the lock for the whole stream, since iterating a synchronized list needs it.
     */
    final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    final Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs;
    /**
     * Matches the GraphQL profile queries by path and query_hash parameter, whatever the hash
     * value is; the question mark is escaped because String.matches takes a regex.
     */
    static final String HASHED = "/graphql/query/\\?query_hash=.*";

    /** Notes path and query of every request of both clients ("" for the main page). */
    class Recorder implements SupportServices.RequestInterceptor, InstagramFetcher.ConnectionInterceptor {
        public HttpsURLConnection intercept(HttpsURLConnection c, String payload) {
            // getFile returns path plus query, so the main page request records "", which
            // `count("")` matches exactly; a null connection is passed on without being recorded.
            if (c != null) paths.add(c.getURL().getFile());
            return c;
        }

        public void onRequestStart() {
        }
    }

    @Before
    public void setUp() {
        TestSupport.start();
        Recorder r = new Recorder();
        SupportServices.addInterceptor(r);
        InstagramFetcher.addInterceptor(r);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    int count(String regex) {
        synchronized (paths) {
            return (int) paths.stream().filter(p -> p.matches(regex)).count();
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The showing dialog holding this view's text, or null. */
    static String dialogText(int id) {
        // Only dialogs that are still showing and hold the view are searched, so an earlier
        // dismissed dialog with the same layout is skipped.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return ((TextView) d.findViewById(id)).getText().toString();
        return null;
    }

    static Intent nextActivity() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled; each poll removes an
        // intent from the queue, so the first non-null one must be kept.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void syncsProfileAndCoins() {
        TestSupport.signIn("demo_user");
        BackendStandIn.setMessage(1001, "Hi <b>demo</b>", "https://api.backend.example/img/hi.png");
        MainActivity m = launch();
        // Right after launch the newest dialog is the loading spinner, which must be gone once the
        // sync finishes.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        // The message dialog must show the HTML text with its tags rendered ("Hi <b>demo</b>"
        // reads "Hi demo"); the stored hide_menu key marks that the sync's final step has run.
        await(() -> "Hi demo".equals(dialogText(R.id.textDialogh)) && "3".equals(text(m, R.id.textrank))
                && !spinner.isShowing() && prefs.contains("hide_menu"));
        assertEquals("100", text(m, R.id.textcoin));
        assertEquals(100, prefs.getInt("myCoins", 0));
        View header = m.navView.getHeaderView(0);
        assertEquals("demo_user", ((TextView) header.findViewById(R.id.textUser)).getText().toString());
        await(() -> header.findViewById(R.id.imageUser).getVisibility() == View.VISIBLE);
        assertEquals(1001, prefs.getLong("user_id", 0));
        assertEquals("5b0d1f2c3a4e6d7f8091a2b3c4d5e6f7", prefs.getString("query_hash", ""));
        assertFalse(prefs.getBoolean("is_account_private", true));
        assertEquals("https://srv.backend.example", prefs.getString("sNewUrl", ""));
        assertEquals(2, prefs.getInt("like_coef", 0));
        assertEquals(3, prefs.getInt("myRank", 0));
        assertFalse(prefs.getBoolean("hide_menu", true));

        // Purchases off: hide_menu is false now, so only the answer hides buy-coins. The next start
        // takes the cached hashes and server URL.
        BackendStandIn.setPurchasesEnabled(false);
        MainActivity m2 = launch();
        await(() -> !m2.coinContainer.isEnabled());
        assertFalse(m2.navView.getMenu().findItem(R.id.nav_4).isVisible());
        assertTrue(prefs.getBoolean("hide_menu", false));
        // Across both launches, the main page and the server URL were each fetched only once,
        // while the profile was synced once per launch (2), because the second start uses the
        // cached hash and URL.
        assertEquals(1, count(""));
        assertEquals(1, count("/get_server_url.*"));
        assertEquals(2, count("/instausers/1001/sync_profile.*"));
    }

    @Test
    public void tabsAndDrawer() {
        TestSupport.signIn("demo_user");
        MainActivity m = launch();
        await(() -> "3".equals(text(m, R.id.textrank)));
        TabLayout tabs = m.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        assertEquals("Follows", text(m, R.id.texttool2));
        assertEquals(1, ((ViewPager) m.findViewById(R.id.viewpager)).getCurrentItem());
        tabs.getTabAt(0).select();
        assertEquals("Likes", text(m, R.id.texttool2));
        List<Fragment> hosts = m.getSupportFragmentManager().getFragments();
        assertTrue(hosts.get(0).getChildFragmentManager().findFragmentById(R.id.container) instanceof MediasFragment);
        assertTrue(hosts.get(1).getChildFragmentManager().findFragmentById(R.id.containera) instanceof WallFragment);

        // Each row gives a drawer item, the service it must start and the screen that service must
        // open.
        Object[][] entries = {{R.id.nav_2, UpdateOrderService.class, OrderActivity.class},
                {R.id.nav_3, UpdateWinCoinService.class, WinCoinActivity.class},
                {R.id.nav_4, UpdateBuyCoinService.class, BuyCoinActivity.class},
                {R.id.nav_5, UpdateAboutService.class, AboutProgram.class},
                {R.id.top, UpdateTopUsersService.class, TopUsers.class}};
        for (Object[] e : entries) {
            m.navView.getMenu().performIdentifierAction((int) e[0], 0);
            Intent s = shadowOf(app).getNextStartedService();
            assertEquals(((Class<?>) e[1]).getName(), s.getComponent().getClassName());
            @SuppressWarnings("unchecked") Class<Service> c = (Class<Service>) e[1];
            // The started service is only recorded, so it is created and run here to let it open
            // its screen.
            Robolectric.buildService(c, s).create().startCommand(0, 1);
            assertEquals(((Class<?>) e[2]).getName(), nextActivity().getComponent().getClassName());
        }

        // Three routes lead to the progress screen: the rank text, the image and the drawer entry.
        // Each queued intent must show rank 3.
        m.findViewById(R.id.textrank).performClick();
        m.findViewById(R.id.imageView).performClick();
        m.navView.getMenu().performIdentifierAction(R.id.yer_progress, 0);
        for (int i = 0; i < 3; i++) {
            Intent p = nextActivity();
            assertEquals(ProgressActivity.class.getName(), p.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(ProgressActivity.class, p).setup().get();
            assertTrue(text(a, R.id.progress_rank).endsWith(" 3"));
        }
        // The nav_vk entry opens StartView with the app's store page in the "url" extra.
        m.navView.getMenu().performIdentifierAction(R.id.nav_vk, 0);
        Intent store = nextActivity();
        assertEquals(StartView.class.getName(), store.getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=com.bririlix.huetka", store.getStringExtra("url"));
    }

    @Test
    public void syncErrorsAndFailedUserLoad() {
        TestSupport.signIn("demo_user");
        // 403: the profile is loaded again (and synced), and the code shown.
        BackendStandIn.failSync(1001, 403);
        MainActivity m = launch();
        await(() -> "3".equals(text(m, R.id.textrank)) && dialogText(R.id.textBlock2) != null);
        assertTrue(dialogText(R.id.textBlock2).contains("403"));
        // Two hashed queries here: the first profile load plus the reload that the 403 triggers;
        // the sync also ran twice.
        assertEquals(2, count(HASHED));
        assertEquals(2, count("/instausers/1001/sync_profile.*"));

        BackendStandIn.failSync(1001, 500);
        // Resetting the dialogs keeps the first launch's 403 dialog from answering the next check.
        ShadowDialog.reset();
        launch();
        await(() -> dialogText(R.id.textBlock2) != null);
        assertTrue(dialogText(R.id.textBlock2).contains("500"));
        // The 500 adds only one more query (2 + 1 = 3): unlike the 403, it does not trigger a
        // reload.
        assertEquals(3, count(HASHED));

        // A session Instagram does not know: signed out and sent to the web sign-in.
        prefs.edit().putString("cookies", "csrftoken=x; sessionid=gone").commit();
        launch();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // An unknown session also clears the stored cookies, so the next launch does not reuse
        // them.
        assertEquals("", prefs.getString("cookies", ""));
    }
}

/*
 * Covers the native sign-in form, its two-factor and checkpoint branches, the web sign-in fallback
 * and logout from each drawer screen. The helpers chain screens: `next` waits for the activity a
 * screen started, checks its class and builds it from that same intent. `form` reaches the form
 * through the launcher; `submit` fills both fields, ticks the terms box and presses submit;
 * `logout` picks the drawer's logout item. Because each flow follows the real intents, the extras
 * each screen passes are checked on the way.
 */
package com.bririlix.huetka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.InstagramStandIn;
import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The activity a started: the one it names, opened with its intent. */
    static <T extends Activity> T next(Activity a, Class<T> c) {
        // Peeking first leaves the intent queued until it arrives; getNextStartedActivity then
        // removes it.
        TestSupport.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static NativeLoginActivity form() {
        return next(Robolectric.buildActivity(StartingActivity.class).setup().get(), NativeLoginActivity.class);
    }

    static void submit(Activity a, String user, String password) {
        ((EditText) a.findViewById(R.id.login_user)).setText(user);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        // The terms click toggles the box, so calling `submit` again after a tick would untick it
        // unless the box was cleared in between.
        a.findViewById(R.id.login_terms).performClick();
        a.findViewById(R.id.login_submit).performClick();
    }

    static StartingActivity logout(Activity a) {
        ((NavigationView.OnNavigationItemSelectedListener) a).onNavigationItemSelected(
                ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_6));
        assertTrue(a.isFinishing());
        return next(a, StartingActivity.class);
    }

    @Test
    public void signInAndOut() {
        NativeLoginActivity form = form();
        submit(form, "demo_user", "secret");
        MainActivity main = next(form, MainActivity.class);
        // Sign-in stores the session cookie and a user agent at once; the user id arrives later
        // with the main screen's sync, hence the wait.
        assertTrue(prefs.getString("cookies", "").contains("sessionid="));
        assertFalse(prefs.getString("user_agent", "").isEmpty());
        TestSupport.await(() -> prefs.getLong("user_id", 0) == 1001);
        next(logout(main), NativeLoginActivity.class);
    }

    @Test
    public void formRules() {
        TestSupport.signIn("demo_user");
        // With a session the launcher goes straight to the main screen; clearing the preferences
        // brings the form back.
        assertEquals(MainActivity.class.getName(), shadowOf(Robolectric.buildActivity(StartingActivity.class)
                .setup().get()).getNextStartedActivity().getComponent().getClassName());
        prefs.edit().clear().commit();
        NativeLoginActivity a = form();
        // Unchecked terms disable the button, so a touch does nothing; a click that still comes
        // (accessibility, keyboard) is told to accept the terms and sends nothing.
        assertFalse(a.findViewById(R.id.login_submit).isEnabled());
        a.findViewById(R.id.login_submit).performClick();
        assertEquals(a.getString(R.string.login_agree_terms), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(R.id.login_user).isEnabled());

        submit(a, "demo_user", "wrong");
        // While a request runs, the fields are disabled; submit becoming enabled again marks that
        // the failed answer has been handled.
        assertFalse(a.findViewById(R.id.login_user).isEnabled());
        TestSupport.await(() -> a.findViewById(R.id.login_submit).isEnabled());
        assertEquals(a.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("cookies", ""));
        // Unticking the box must disable submit again; the next `submit` call ticks it once more.
        a.findViewById(R.id.login_terms).performClick();
        assertFalse(a.findViewById(R.id.login_submit).isEnabled());

        submit(a, "two_factor_user", "secret");
        // A two-factor account gets a code dialog whose view is the code field; after the positive
        // button, cookies carry that account's id 1005.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("123456");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(a, MainActivity.class);
        assertTrue(prefs.getString("cookies", "").contains("ds_user_id=1005"));
    }

    @Test
    public void checkpointOpensChallengePage() {
        NativeLoginActivity a = form();
        submit(a, "checkpoint_user", "secret");
        LoginActivity login = next(a, LoginActivity.class);
        assertTrue(a.isFinishing());
        String url = login.getIntent().getStringExtra("challenge_url");
        // The challenge page is the one the web view loads, and each value from the
        // space-separated challenge_cookies extra must already be set as a cookie for that site.
        assertTrue(url, url.startsWith("https://www.instagram.com/challenge/1006/"));
        assertEquals(url, shadowOf((WebView) login.findViewById(R.id.web)).getLastLoadedUrl());
        String cookies = CookieManager.getInstance().getCookie("https://www.instagram.com/");
        for (String c : login.getIntent().getStringExtra("challenge_cookies").split(" "))
            assertTrue(cookies, cookies.contains("=" + c));
    }

    @Test
    public void otherWaysAndWebSignIn() {
        NativeLoginActivity a = form();
        ListView list = openOtherWays(a);
        // In the "other ways" list, item 0 opens the help profile and closes the dialog, item 2
        // only closes it, and item 1 finishes the form and opens the web sign-in.
        list.performItemClick(null, 0, 0);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals("https://instagram.com/example_account", help.getDataString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        openOtherWays(a).performItemClick(null, 2, 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        openOtherWays(a).performItemClick(null, 1, 0);
        assertTrue(a.isFinishing());

        LoginActivity login = next(a, LoginActivity.class);
        WebView web = login.findViewById(R.id.web);
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(web).getLastLoadedUrl());
        // The cookies are set as a browser sign-in would set them; finishing the login page itself
        // must not end the flow, while finishing the next page must store the cookies and the web
        // view's user agent.
        for (String c : InstagramStandIn.sessionCookies("demo_user").split("; "))
            CookieManager.getInstance().setCookie("https://www.instagram.com/", c);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.instagram.com/accounts/login/");
        assertFalse(login.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.instagram.com/accounts/onetap/?next=%2F");
        assertTrue(prefs.getString("cookies", "").contains("ds_user_id=1001"));
        assertEquals(web.getSettings().getUserAgentString(), prefs.getString("user_agent", ""));
        assertTrue(login.isFinishing());
        next(login, MainActivity.class);
    }

    static ListView openOtherWays(Activity a) {
        a.findViewById(R.id.login_other).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog's list is the first child of its content view.
        return (ListView) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void logoutFromEveryDrawerScreen() {
        for (Class<? extends Activity> c : java.util.Arrays.asList(MainActivity.class, WinCoinActivity.class,
                OrderActivity.class, BuyCoinActivity.class, TopUsers.class, AboutProgram.class)) {
            // Each round signs in again because logout removes the credentials; the preferences
            // are restored so every screen opens as a synced user.
            TestSupport.signIn("demo_user");
            prefs.edit().putLong("user_id", 1001).putString("user_name", "demo_user")
                    .putString("sNewUrl", "https://srv.backend.example").putBoolean("myNewUrl", true).commit();
            logout(Robolectric.buildActivity(c).setup().get());
            assertFalse(c.getName(), InstagramFetcher.hasCredentials());
        }
    }
}

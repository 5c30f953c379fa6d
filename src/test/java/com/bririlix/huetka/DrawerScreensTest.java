/*
 * Robolectric tests for the drawer screens (top users, about, progress) and for the coin counter
 * and back key that every drawer screen shares. setUp resets shared state through
 * TestSupport.start and then stores the server URL, user id and rank that these screens read, so
 * each test runs as user 1001 at rank 3 without the main screen syncing first. The helpers read a
 * view's text, click every link of a TextView and return the action and data of each intent it
 * started, and pop the next started activity. Each `next()` or `follow` removes the intents it
 * reads from the application's queue, so later checks see only newer starts.
 */
package com.bririlix.huetka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {
    @Before
    public void setUp() {
        TestSupport.start();
        // The preferences are written with commit, which finishes before it returns, so activities
        // built later in the test already read these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sNewUrl", "https://srv.backend.example").putLong("user_id", 1001).putInt("myRank", 3).commit();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.findViewById(android.R.id.content), id);
    }

    /** Clicks each link of the text and returns the address each one opens. */
    static List<String> follow(TextView t) {
        // Checking the movement method first proves the links react to taps, not only that the
        // text carries styled spans.
        assertTrue(t.getMovementMethod() instanceof LinkMovementMethod);
        List<String> opened = new ArrayList<>();
        // Each span's click should start exactly one activity, which is removed from the queue at
        // once, so the returned list holds one "action data" entry per link.
        for (URLSpan s : ((Spanned) t.getText()).getSpans(0, t.length(), URLSpan.class)) {
            s.onClick(t);
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            opened.add(i.getAction() + " " + i.getDataString());
        }
        return opened;
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void topUsers() {
        TopUsers t = Robolectric.buildActivity(TopUsers.class).setup().get();
        RecyclerView list = t.findViewById(R.id.rvTopUsers);
        // The list fills asynchronously; each poll moves the main looper 20 ms of virtual time
        // forward so posted work runs, until exactly four rows are laid out.
        TestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 4;
        });
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            View r = list.getChildAt(i);
            // Each row is flattened to "rank name level exp", for example "1 anna_photo 6 560" for
            // the first row.
            rows.add(text(r, R.id.topUserRank) + " " + text(r, R.id.topUserName) + " " + text(r, R.id.topUserLevel) + " " + text(r, R.id.topUserExp));
        }
        assertEquals(Arrays.asList("1 anna_photo 6 560", "2 max_travel 4 310", "3 demo_user 2 120", "4 private_kate 1 40"), rows);
        // Only the second row's name is followed; its single link must open that user's profile
        // page with a VIEW intent.
        assertEquals(Arrays.asList("android.intent.action.VIEW https://www.instagram.com/max_travel/"),
                follow(list.getChildAt(1).findViewById(R.id.topUserName)));
        // Tapping the rank text must lead to the progress screen, just as it does on the main
        // screen.
        t.findViewById(R.id.textrank).performClick();
        assertEquals(ProgressActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void aboutAndProgress() {
        AboutProgram a = Robolectric.buildActivity(AboutProgram.class).setup().get();
        TextView about = a.findViewById(R.id.aboutDescription);
        assertEquals("Huetka 1.0\n\nVK: https://vk.com/example\nInstagram: @example_admin\nEmail: admin@example.com", about.getText().toString());
        assertEquals(Arrays.asList("android.intent.action.VIEW https://vk.com/example", "android.intent.action.VIEW https://instagram.com/example_admin",
                "android.intent.action.VIEW mailto:admin@example.com"), follow(about));
        a.findViewById(R.id.textrank).performClick();
        // The progress screen is built from the intent that the about screen's rank tap started,
        // so it gets whatever extras that tap passed; rank 3 from setUp must show as "Level 3".
        ProgressActivity p = Robolectric.buildActivity(ProgressActivity.class, next()).setup().get();
        assertEquals("Level 3", text(p, R.id.progress_rank));
        // After 100 ms of looper time, the bar's first child must have a running animation that
        // repeats without end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Animation moving = ((CustomProgressBar) p.findViewById(R.id.progress_bar)).getChildAt(0).getAnimation();
        assertTrue(moving.hasStarted() && !moving.hasEnded());
        assertEquals(Animation.INFINITE, moving.getRepeatCount());
    }

    @Test
    public void coinsAndBackInEveryDrawerScreen() {
        TestSupport.signIn("demo_user");
        // n starts at 500 and is raised before each screen, so the screens must show 501 for
        // MainActivity through 506 for AboutProgram. Each value is new, which proves that the open
        // screen follows the save rather than showing an older count.
        int n = 500;
        for (Class<? extends Activity> c : Arrays.asList(MainActivity.class, WinCoinActivity.class, OrderActivity.class,
                BuyCoinActivity.class, TopUsers.class, AboutProgram.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            // The coins are saved after the screen is built: its textcoin must update in place,
            // and the value must also be stored as myCoins.
            DefaultApplication.saveCoins(++n);
            assertEquals(c.getSimpleName(), String.valueOf(n), text(a, R.id.textcoin));
            assertEquals(n, PreferenceManager.getDefaultSharedPreferences(a).getInt("myCoins", 0));
            if (c == AboutProgram.class) {
                // a screen without a coin count in front: the one behind no longer follows
                Robolectric.buildActivity(ProgressActivity.class).setup();
                DefaultApplication.saveCoins(7);
                assertEquals(String.valueOf(n), text(a, R.id.textcoin));
            }
            // With the drawer closed, back leaves the screen.
            a.onBackPressed();
            assertTrue(c.getSimpleName(), a.isFinishing());
        }
    }

    @Test
    public void russianForRuUkKyKkUz() {
        // ru, uk, ky, kk and uz must all get the Russian strings, while de and en must get English
        // ones; de checks that a language outside that list also falls back to English.
        for (String lang : new String[] {"ru", "uk", "ky", "kk", "uz", "de", "en"}) {
            RuntimeEnvironment.setQualifiers(lang);
            AboutProgram a = Robolectric.buildActivity(AboutProgram.class).setup().get();
            boolean ru = !lang.matches("de|en");
            assertEquals(lang, ru ? "О программе" : "About", text(a, R.id.texttool));
            assertTrue(lang, text(a, R.id.aboutDescription).contains(ru ? "Почта:" : "Email:"));
        }
    }
}

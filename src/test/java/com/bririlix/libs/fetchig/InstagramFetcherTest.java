/*
 * Robolectric tests of InstagramFetcher. They cover how it reuses, scrapes and caches the query
 * hash and the rollout hash in the default preferences, which error types FetchTask reports, how a
 * challenge clears the credentials and starts LoginActivity, and how profiles, single posts and
 * paged post lists are fetched. setUp signs in a user and adds an interceptor that records every
 * requested address, so the tests can assert which requests ran. The call helper passes a
 * recording callback to an asynchronous request and idles the main looper until success or error
 * arrives.
 */
package com.bririlix.libs.fetchig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bririlix.libs.fetchig.model.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.InstagramStandIn;
import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InstagramFetcherTest {
    /**
     * SEED is the hash the scrape of the served pages yields, as asserted in the first test;
     * INLINE is the hash that page markup carries directly.
     */
    static final String SEED = "5b0d1f2c3a4e6d7f8091a2b3c4d5e6f7", INLINE = "00112233445566778899aabbccddeeff";
    static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Synchronized because requests may record from other threads while the test reads the list.
     */
    final List<String> urls = Collections.synchronizedList(new ArrayList<>());
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        InstagramFetcher.init(app, null);
        TestSupport.signIn("demo_user");
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        InstagramFetcher.addInterceptor(new InstagramFetcher.ConnectionInterceptor() {
            public HttpsURLConnection intercept(HttpsURLConnection c, String postData) {
                urls.add(c.getURL().toString());
                // Hands the connection back unchanged, so the interceptor only records.
                return c;
            }

            public void onRequestStart() {
            }
        });
    }

    /**
     * Keeps whichever of value or error arrives; call waits for either of them.
     */
    static final class R<T> implements InstagramFetcher.ResponseCallback<T> {
        T value;
        FetchError error;

        public void onSuccess(T response) {
            value = response;
        }

        public void onError(FetchError e) {
            error = e;
        }
    }

    static <T> R<T> call(Class<T> type, Consumer<InstagramFetcher.ResponseCallback<T>> request) {
        R<T> r = new R<>();
        request.accept(r);
        TestSupport.await(() -> r.value != null || r.error != null);
        return r;
    }

    static void scrape(String page) {
        boolean[] done = {false};
        // A JSON failure that carries the HTML body is what MainPageCallback treats as the main
        // page, so each scrape goes through its onError.
        FetchError e = new FetchError("", FetchError.ErrorType.JSON, 200);
        e.setBody(page);
        new MainPageCallback(() -> done[0] = true).onError(e);
        TestSupport.await(() -> done[0]);
    }

    @Test
    public void freshHashesAreReusedStaleOnesScrapedAndCached() {
        // A 29-day-old stamp counts as fresh: the stored hashes are used without any scrape.
        prefs.edit().putLong("query_hash_last_updated_ms", System.currentTimeMillis() - 29 * DAY)
                .putString("query_hash", SEED).putString("rollout_hash", "aaaaaaaaaaaa").commit();
        assertEquals(1001, call(UserInfo.class, InstagramFetcher::refreshQueryHash).value.getId());
        // Only one request runs, and it uses the stored hash.
        assertEquals(List.of("https://www.instagram.com/graphql/query/?query_hash=" + SEED), urls);
        assertEquals("aaaaaaaaaaaa", InstagramFetcher.rolloutHash);

        long start = System.currentTimeMillis();
        // A 30-day-old stamp counts as stale, which puts the cutoff between 29 and 30 days.
        prefs.edit().putLong("query_hash_last_updated_ms", start - 30 * DAY).putString("query_hash", INLINE).commit();
        urls.clear();
        UserInfo u = call(UserInfo.class, InstagramFetcher::refreshQueryHash).value;
        assertEquals("demo_user", u.getUsername());
        // Three requests run: the main page, a ConsumerCommons.js script, and then the query with
        // the new hash.
        assertEquals(3, urls.size());
        assertTrue(urls.get(1).contains("/ConsumerCommons.js/"));
        assertEquals(SEED, prefs.getString("query_hash", ""));
        assertEquals("3c7b9e1d2f4a", prefs.getString("rollout_hash", ""));
        // The new hashes and a fresh stamp are stored for the next call.
        assertTrue(prefs.getLong("query_hash_last_updated_ms", 0) >= start);
    }

    @Test
    public void inlineHashIsKeptMalformedHashesFallBack() {
        // A hash inside an href is taken up to the "&amp;" that follows it, and the rollout hash
        // is read from the JSON text.
        scrape("<a href=\"/graphql/query/?query_hash=" + INLINE + "&amp;variables=%7B%7D\"></a>{\"rollout_hash\":\"abcdef012345\"}");
        assertEquals(INLINE, InstagramFetcher.queryHash);
        assertEquals("abcdef012345", InstagramFetcher.rolloutHash);
        // A hash found inline means no script is fetched: only the main page was requested.
        assertEquals(List.of("https://www.instagram.com"), urls);
        // A page with no hash and a rollout value that is not hex makes both fields fall back to
        // fixed values.
        scrape("<html>{\"rollout_hash\":\"nothex\"}</html>");
        assertEquals("0a5d11877357197dfcd94d328b392cde", InstagramFetcher.queryHash);
        assertEquals("1", InstagramFetcher.rolloutHash);
    }

    @Test
    public void fetchTaskErrorTypesAndChallenge() {
        FetchError e = call(NoOpJsonParser.class, cb -> new InstagramFetcher.FetchTask<>("https://www.instagram.com/",
                NoOpJsonParser.class, cb, InstagramFetcher.HttpMethod.GET, 1).start()).error;
        assertTrue(e.toString().contains("Type: JSON"));
        assertTrue(e.getBody().startsWith("<!DOCTYPE html>"));
        e = call(UserProfile.class, cb -> InstagramFetcher.fetchUserDetails("nobody_here", cb)).error;
        assertTrue(e.toString().contains("Page not found (Type: JSON; HTTP Response Code: 404)"));
        // A post hidden from this user answers with 400 and an other error.
        e = call(StatusResponse.class, cb -> InstagramFetcher.likeMedia(2031, cb)).error;
        assertTrue(e.isOtherError());
        assertEquals(400, e.getResponseCode());

        InstagramStandIn.challenge("demo_user");
        // A challenged session still gets an answer, but one whose status is not ok, and it clears
        // the stored credentials.
        assertFalse(call(StatusResponse.class, cb -> InstagramFetcher.followUser(1002, cb)).value.isOk());
        assertFalse(InstagramFetcher.hasCredentials());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profilePostAndPostPages() {
        UserProfile p = call(UserProfile.class, cb -> InstagramFetcher.fetchUserDetails("anna_photo", cb)).value;
        assertEquals("Anna Photo", p.getFullName());
        assertEquals(3, p.getPostCount());
        assertEquals("https://scontent.cdninstagram.com/p2012.png",
                call(MediaItem.class, cb -> InstagramFetcher.fetchPost("p2012", cb)).value.getThumbnailUrl());
        // fetchMediaPage takes no user, so the stored user_id decides whose posts are listed.
        prefs.edit().putLong("user_id", 1001).commit();
        MediaPage first = call(MediaPage.class, cb -> InstagramFetcher.fetchMediaPage(2, null, cb)).value;
        assertEquals("p2003", first.getItems().get(0).getShortcode());
        assertEquals(2002, first.getItems().get(1).getId());
        assertTrue(first.hasNextPage());
        // The end cursor of the first page requests the next one; with 2 per page, the third post
        // is alone and last.
        MediaPage next = call(MediaPage.class, cb -> InstagramFetcher.fetchMediaPage(2, first.getEndCursor(), cb)).value;
        assertEquals(1, next.getItems().size());
        assertEquals(2001, next.getItems().get(0).getId());
        assertFalse(next.hasNextPage());
    }
}

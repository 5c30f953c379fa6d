/*
 * Robolectric tests of the coin-earning screen, WinCoinActivity, with its like-job tab
 * (WinOneFragment), its follow-job tab (FollowFragment), and NoWallFragment, which a private
 * account gets instead of the follow tab. Each test resets the server and Instagram data through
 * TestSupport.start and may change that data first with direct SupportServices calls. It then
 * stores the preferences the main screen would leave, builds the activity and waits for both tabs.
 * From there it taps buttons and waits on fragment fields, on the coin and rank texts, and on what
 * BackendStandIn recorded. The local await advances the main looper's clock on every poll, so the
 * app's timers and delayed steps actually run.
 */
package com.bririlix.huetka.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static stubs.TestSupport.call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import app.support.api.SupportServices;
import app.support.api.SupportServices.ResponseCallback;
import app.support.api.response.*;

import com.bririlix.huetka.MainActivity;
import com.bririlix.huetka.R;
import com.bririlix.huetka.WinCoinActivity;
import com.bririlix.libs.fetchig.FetchError;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.model.UserProfile;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.BackendStandIn;
import stubs.InstagramStandIn;
import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class EarnCoinsTest {
    /**
     * Stored under "sNewUrl" by open() and also passed to the direct SupportServices calls, so the
     * app and those calls use the same base address.
     */
    static final String SRV = "https://srv.backend.example";
    /**
     * Replaced by every tabs() call, so frag() and shown() always read the newest screen;
     * noJobsLimitAndMessage opens the screen twice and relies on this.
     */
    WinCoinActivity a;

    @Before
    public void setUp() {
        // Every test starts from freshly reloaded data, so the order ids and coin counts asserted
        // below hold in each test on its own.
        TestSupport.start();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** What MainActivity stores for demo_user, then the two-tab screen. */
    void open() {
        TestSupport.signIn("demo_user");
        // User 1001 is the id that BackendStandIn.coins and checks are asked about below, and 3 is
        // the orders_to_ad value that privateAccountGetsNoWall expects MainActivity to store
        // itself.
        prefs().edit().putLong("user_id", 1001).putString("sNewUrl", SRV).putInt("orders_to_ad", 3).commit();
        tabs();
    }

    void tabs() {
        a = Robolectric.buildActivity(WinCoinActivity.class).setup().get();
        // Two fragments means both tabs are attached, NoWallFragment counting as one of them, so
        // frag() below finds whatever the screen chose.
        await(() -> a.getSupportFragmentManager().getFragments().size() == 2);
    }

    <T> T frag(Class<T> c) {
        // Returns the first fragment of the class, or null when there is none;
        // privateAccountGetsNoWall asserts on that null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return c.cast(f);
        return null;
    }

    /** As TestSupport.await, with the main looper's clock running (timers, animations). */
    static void await(BooleanSupplier done) {
        TestSupport.await(() -> {
            // Moves the paused main looper's clock on by 20 ms per poll, so delayed runnables come
            // due; TestSupport.await on its own only runs tasks that are already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return done.getAsBoolean();
        });
    }

    static void tap(View v) {
        // performClick calls the listener whether or not the view is clickable, so the wait is
        // what holds the tap back until the app enables the button.
        await(v::isClickable);
        v.performClick();
    }

    static String text(View v, int id) {
        // The id must name a TextView under v; any other view type fails the cast.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    String shown(int id) {
        // Searches the whole window because the coin and rank texts sit outside the fragments.
        return text(a.getWindow().getDecorView(), id);
    }

    static void staleCsrf() {
        // Swaps only the first csrftoken value, for example "csrftoken=ab12; x=1" becomes
        // "csrftoken=stale; x=1", so the next Instagram action fails; if no token is stored, the
        // string stays unchanged.
        prefs().edit().putString("cookies", prefs().getString("cookies", "").replaceFirst("csrftoken=\\w+", "csrftoken=stale")).commit();
    }

    static int followers(String name) {
        // The one-element array lets the callback hand its profile to the loop below, which polls
        // until it is set.
        UserProfile[] p = new UserProfile[1];
        InstagramFetcher.fetchUserDetails(name, new InstagramFetcher.ResponseCallback<UserProfile>() {
            public void onSuccess(UserProfile r) {
                p[0] = r;
            }

            public void onError(FetchError e) {
                throw new AssertionError(e.toString());
            }
        });
        TestSupport.await(() -> p[0] != null);
        // Reads the live count from the Instagram data, so the tests can see whether a follow or
        // an unfollow really took effect.
        return p[0].getFollowerCount();
    }

    @Test
    public void likeJob() {
        // shownCount is static and TestSupport.start never resets it, so the ad counts are checked
        // relative to this start value.
        int ads = InterstitialAd.shownCount;
        // Emptying the memory cache means the check after it proves that this test's screen loaded
        // the post image.
        ImageLoader.getInstance().clearMemoryCache();
        open();
        WinOneFragment f = frag(WinOneFragment.class);
        await(() -> f.avatarView.getVisibility() == View.VISIBLE);
        // Loading the first job showed one ad.
        assertEquals(ads + 1, InterstitialAd.shownCount);
        assertEquals(1, f.currentOrderId);
        assertFalse(MemoryCacheUtils.findCachedBitmapsForImageUri("https://scontent.cdninstagram.com/p2011.png",
                ImageLoader.getInstance().getMemoryCache()).isEmpty());
        tap(f.likeButton);
        // 100 coins become 102: a like job pays 2 here.
        await(() -> shown(R.id.textcoin).equals("102"));
        assertEquals("3", shown(R.id.textrank));
        // After a liked job, the next order comes up without a tap.
        await(() -> f.currentOrderId == 2);
        tap(f.nextButton);
        await(() -> f.currentOrderId == 3);
        // The third timer shows the ad; the empty queue fetches the jobs left.
        tap(f.nextButton);
        // When the queue runs out, a new batch is fetched; it starts at order 2, with one more
        // waiting.
        await(() -> f.currentOrderId == 2 && f.queue.size() == 1);
        assertEquals(ads + 2, InterstitialAd.shownCount);
    }

    @Test
    public void followJob() {
        open();
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        FollowFragment f = frag(FollowFragment.class);
        await(() -> f.userNameText.getText().toString().equals("anna_photo"));
        assertEquals("1240", f.followersCounter.getText().toString());
        tap(f.getView().findViewById(R.id.buttonFollow));
        // 100 coins become 104: a follow job pays 4, twice a like.
        await(() -> shown(R.id.textcoin).equals("104"));
        assertEquals("3", shown(R.id.textrank));
        // 1240 followers become 1241, so the follow reached Instagram's data.
        assertEquals(1241, followers("anna_photo"));
        await(() -> f.userNameText.getText().toString().equals("max_travel"));
        f.userNameText.performClick();
        // Tapping the user name opens the profile as a view intent for that account.
        assertEquals("http://instagram.com/_u/max_travel", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void failedLikeAndMissingPost() {
        // private_kate's post: hidden from demo_user, Instagram answers 404.
        call((ResponseCallback<AddOrderResponse> cb) -> SupportServices.addLikeOrder(SRV, 1004, new LikeOrder(10, 2031, "p2031", "u"), cb));
        open();
        WinOneFragment f = frag(WinOneFragment.class);
        // Spoiling the token after the jobs have loaded makes only the like itself fail.
        staleCsrf();
        tap(f.likeButton);
        await(() -> f.currentOrderId == 2);
        // Even the failed like is reported as checked (order 1 by user 1001) but pays nothing, so
        // the coins stay at 100.
        assertEquals("[1:1001]", BackendStandIn.checks.toString());
        assertEquals(100, BackendStandIn.coins(1001));
        tap(f.nextButton);
        await(() -> f.currentOrderId == 3);
        tap(f.nextButton);
        // Order 8 fails and goes into bad_pics: the next batch leaves it (and the checked 1) out.
        await(() -> f.currentOrderId == 2);
        assertEquals(1, f.queue.size());
        // A new batch starts with nothing selected.
        assertTrue(f.selectedIds.isEmpty());
        // Instagram answers the like with a fail status: checked, and the next item follows.
        await(f.likeButton::isClickable);
        // Valid cookies come back first, so the request reaches Instagram and it is the challenge
        // that refuses it.
        prefs().edit().putString("cookies", InstagramStandIn.sessionCookies("demo_user")).commit();
        InstagramStandIn.challenge("demo_user");
        f.likeButton.performClick();
        await(() -> f.currentOrderId == 3);
        assertEquals("[1:1001, 2:1001]", BackendStandIn.checks.toString());
    }

    @Test
    public void noJobsLimitAndMessage() {
        for (int o = 1; o <= 3; o++) {
            int id = o;
            // Order ids 1 to 3 are redeemed for user 1001 before the screen opens, which leaves
            // that user no like jobs.
            call((ResponseCallback<RedeemResponse> cb) -> SupportServices.redeemOrderLike(SRV, id, 1001, false, cb));
        }
        open();
        View one = frag(WinOneFragment.class).getView();
        await(() -> text(one, R.id.textViewBottomWinOne).equals("No tasks right now. Try again later."));
        // The limit and the message are set on the server, and the second open() builds a new
        // activity that reads them.
        BackendStandIn.setJobLimit(3);
        BackendStandIn.setMessage(1001, "See you tomorrow", "https://api.backend.example/img/hello.png");
        open();
        String limit = "Daily limit of 3 reached. Come back tomorrow.";
        await(() -> text(frag(WinOneFragment.class).getView(), R.id.textViewBottomWinOne).equals(limit));
        // The follow tab shows the same limit text.
        assertEquals(limit, frag(FollowFragment.class).messageText.getText().toString());
        // The server's message shows up in its own dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("See you tomorrow", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textDialogh)).getText().toString());
    }

    @Test
    public void failedFollowAndMissingAccount() {
        // max_travel's new order names an account Instagram doesn't know.
        call((ResponseCallback<ProfileResponse> cb) -> SupportServices.syncProfile(SRV, 1003, 1, "max_gone", false, cb));
        call((ResponseCallback<AddOrderResponse> cb) -> SupportServices.addFollowOrder(SRV, 1003, new FollowOrder(10), cb));
        open();
        FollowFragment f = frag(FollowFragment.class);
        await(() -> f.userNameText.getText().toString().equals("anna_photo"));
        // The first job has loaded; only the follow itself should fail.
        staleCsrf();
        tap(f.getView().findViewById(R.id.buttonFollow));
        // need_check, then jobs again: 6 and 8.
        await(() -> f.orderId == 6 && f.pendingItems.size() == 1);
        // The failed follow is still checked (order 5 by user 1001) and pays nothing.
        assertEquals("[5:1001]", BackendStandIn.checks.toString());
        assertEquals(100, BackendStandIn.coins(1001));
        tap(f.getView().findViewById(R.id.imageButtonNext));
        // 8's card fails: bad_users=8 leaves only 6.
        await(() -> f.orderId == 6 && f.pendingItems.isEmpty());
        // Instagram answers the follow with a fail status: checked, and the jobs are asked again.
        View follow = f.getView().findViewById(R.id.buttonFollow);
        await(follow::isClickable);
        prefs().edit().putString("cookies", InstagramStandIn.sessionCookies("demo_user")).commit();
        InstagramStandIn.challenge("demo_user");
        follow.performClick();
        // No fragment field changes when the jobs are asked for again, so the wait is on the
        // backend's record instead.
        await(() -> BackendStandIn.checks.size() == 2);
        assertEquals("[5:1001, 6:1001]", BackendStandIn.checks.toString());
    }

    @Test
    public void inspectionUnfollows() {
        open();
        FollowFragment f = frag(FollowFragment.class);
        await(() -> f.userNameText.getText().toString().equals("anna_photo"));
        tap(f.getView().findViewById(R.id.buttonFollow));
        await(() -> f.userNameText.getText().toString().equals("max_travel"));
        assertEquals(1241, followers("anna_photo"));
        // Makes the backend report an account that user 1001 has to unfollow on the next check,
        // which the Next tap triggers.
        BackendStandIn.inspect(1001, 1002);
        tap(f.getView().findViewById(R.id.imageButtonNext));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The check found 1 accounts to unfollow. Unfollow them now?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The count dropping back to 1240 shows that the positive button really unfollowed.
        await(() -> followers("anna_photo") == 1240);
    }

    @Test
    public void privateAccountGetsNoWall() {
        TestSupport.signIn("private_kate");
        // MainActivity runs on its own here and stores the preferences that open() would otherwise
        // write.
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> prefs().getInt("orders_to_ad", 0) == 3);
        tabs();
        assertNotNull(frag(NoWallFragment.class));
        // For this account the follow tab is replaced, not added to.
        assertNull(frag(FollowFragment.class));
    }
}

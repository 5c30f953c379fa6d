/*
 * Checks behaviour without a usable network: the backend screens and the Instagram fetcher both
 * fail, and a single retry dialog appears. The dialog's button relaunches the screen once the
 * network is back. network switches the active network between connected, disconnected and none.
 * fetch runs a profile fetch, waits for either callback and returns the username or "error". setUp
 * signs in and stores the backend URL, so the screens have a server to call.
 */
package com.bririlix.huetka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;

import com.bririlix.libs.fetchig.FetchError;
import com.bririlix.libs.fetchig.InstagramFetcher;
import com.bririlix.libs.fetchig.LoginActivity;
import com.bririlix.libs.fetchig.model.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ConnectionGuardTest {
    @Before
    public void setUp() {
        TestSupport.start();
        TestSupport.signIn("demo_user");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("sNewUrl", "https://srv.backend.example").commit();
    }

    /** Null: no active network at all. */
    static void network(Boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on == null ? null : ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    static String fetch() {
        // A one-element array lets the anonymous callback set a result that this method can read.
        String[] r = {null};
        InstagramFetcher.fetchUserDetails("anna_photo", new InstagramFetcher.ResponseCallback<UserProfile>() {
            public void onSuccess(UserProfile p) { r[0] = p.getUsername(); }
            public void onError(FetchError e) { r[0] = "error"; }
        });
        TestSupport.await(() -> r[0] != null);
        return r[0];
    }

    @Test
    public void offlineRefusesBothClientsWithOneRetryDialog() {
        network(false);
        TopUsers t = Robolectric.buildActivity(TopUsers.class).setup().get();
        // The top users screen shows the dialog by itself once it finds the network down.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("error", fetch());
        assertEquals(0, ((RecyclerView) t.findViewById(R.id.rvTopUsers)).getAdapter().getItemCount());
        // The failed fetch adds no second dialog while the first one is still up.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog d = ShadowDialog.getLatestDialog();
        network(true);
        // The network comes back before the click, so the relaunched screen can load.
        d.findViewById(R.id.buttonDialog).performClick();
        assertFalse(d.isShowing());
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopUsers.class.getName(), i.getComponent().getClassName());
        RecyclerView.Adapter<?> users = ((RecyclerView) Robolectric.buildActivity(TopUsers.class, i).setup().get()
                .findViewById(R.id.rvTopUsers)).getAdapter();
        TestSupport.await(() -> users.getItemCount() == 4);
        assertEquals("anna_photo", fetch());
        // offline again (no network this time): a new dialog
        network(null);
        // With the first dialog dismissed, the next failure shows a new dialog, counted as the
        // second one shown.
        assertEquals("error", fetch());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    /** The offline start signs out; after the retry the reopened main screen's request, with no csrftoken left, fails into the sign-in. */
    @Test
    public void retryAfterOfflineStartOpensSignIn() {
        network(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // An offline start of the main screen opens the sign-in at once.
        assertEquals(LoginActivity.class.getName(), MainActivityTest.nextActivity().getComponent().getClassName());
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null);
        network(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDialog).performClick();
        assertEquals(MainActivity.class.getName(), MainActivityTest.nextActivity().getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), MainActivityTest.nextActivity().getComponent().getClassName());
    }
}

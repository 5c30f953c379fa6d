package app.support.api;

import static org.junit.Assert.*;
import static stubs.TestSupport.call;

import android.app.Application;

import app.support.api.response.ProfileResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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

    /** The one public call that no screen makes. */
    @Test
    public void syncProfileWithTail() {
        // call returns the ProfileResponse that the callback received.
        ProfileResponse p = call(cb -> SupportServices.syncProfileWithTail(SRV, 1001, 1, "demo_user", false, 5, "t", cb));
        assertEquals(100, p.getCoins());
        assertEquals(2, p.getLikeCoef());
    }
}

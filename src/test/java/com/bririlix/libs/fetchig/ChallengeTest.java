package com.bririlix.libs.fetchig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.bririlix.libs.fetchig.model.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.InstagramStandIn;
import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {
    @Test
    public void challengeAnswerSignsOutAndOpensLogin() {
        TestSupport.start();
        TestSupport.signIn("demo_user");
        InstagramStandIn.challenge("demo_user");
        FetchError[] error = {null};
        InstagramFetcher.fetchUserDetails("anna_photo", new InstagramFetcher.ResponseCallback<UserProfile>() {
            public void onSuccess(UserProfile p) {
            }

            public void onError(FetchError e) {
                error[0] = e;
            }
        });
        TestSupport.await(() -> error[0] != null);
        assertTrue(error[0].toString(), error[0].toString().contains("challenge_required"));
        assertFalse(InstagramFetcher.hasCredentials());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}

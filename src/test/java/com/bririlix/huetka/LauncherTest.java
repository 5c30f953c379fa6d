/*
 * Checks where the launcher sends the user: StartingActivity finishes at once and starts the
 * native sign-in form when no session is stored, or MainActivity once TestSupport.signIn has
 * stored one. The form must open with the user hint, a visible password field, the terms box
 * unchecked and submit disabled.
 */
package com.bririlix.huetka;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    static Intent launch() {
        Activity starting = Robolectric.buildActivity(StartingActivity.class).setup().get();
        assertTrue(starting.isFinishing());
        // The intent is read from the launcher's own shadow, so it is the one forward the launcher
        // made before finishing.
        return shadowOf(starting).getNextStartedActivity();
    }

    @Test
    public void withoutSessionReachesSignInForm() {
        Intent next = launch();
        assertEquals(NativeLoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(NativeLoginActivity.class, next).setup().get();
        assertEquals(login.getString(R.string.login_user_hint), ((EditText) login.findViewById(R.id.login_user)).getHint().toString());
        assertTrue(login.findViewById(R.id.login_password).isShown());
        assertFalse(((CheckBox) login.findViewById(R.id.login_terms)).isChecked());
        assertFalse(login.findViewById(R.id.login_submit).isEnabled());

        // Between the two launches only the stored session changes; the same launch path must then
        // reach MainActivity.
        TestSupport.signIn("demo_user");
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}

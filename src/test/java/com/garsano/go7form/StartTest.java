/*
 * Checks where Splash leads: Login by default, Walkthrough and then Login on a start with the es
 * qualifier, and a single screen when Splash is recreated during its wait. afterSplash builds
 * Splash and polls the application's started-activity queue, returning the first intent found;
 * StartApp reuses it to reach the first real screen.
 */
package com.garsano.go7form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Waits for Splash's 2 s timer and returns the screen it opened. */
    static Intent afterSplash() throws InterruptedException {
        Robolectric.buildActivity(Splash.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // 100 tries of 100 ms wait about 10 s in all before the assertion fails.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(100);
        }
        throw new AssertionError("Splash opened no screen");
    }

    @Test
    public void splashLeadsToLogin() throws Exception {
        assertEquals(Login.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void aSplashTurnedDuringItsWaitOpensTheNextScreenOnce() throws Exception {
        // recreate replaces Splash mid-wait, and the 3 s sleep lets any pending timer fire.
        // Finding exactly one queued Login, with nothing after it, shows the next screen opened
        // once.
        Robolectric.buildActivity(Splash.class).setup().recreate();
        Thread.sleep(3000);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "es")
    public void firstStartInSpanishShowsWalkthroughThenLogin() throws Exception {
        // With the es qualifier, Splash must open Walkthrough first, and skipping Walkthrough must
        // start Login.
        Intent next = afterSplash();
        assertEquals(Walkthrough.class.getName(), next.getComponent().getClassName());
        Activity walkthrough = Robolectric.buildActivity(Walkthrough.class, next).setup().get();
        walkthrough.findViewById(R.id.botonOmitirWalkthrough).performClick();
        Intent login = shadowOf(walkthrough).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
    }
}

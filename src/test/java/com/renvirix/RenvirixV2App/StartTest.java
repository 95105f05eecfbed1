/*
 * Launches the splash screen and steps the main looper to check that it starts the dashboard only
 * once three seconds have passed, then finishes.
 */
package com.renvirix.RenvirixV2App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvirix.RenvirixV2App.UI.Activities.DashboardActivity;
import com.renvirix.RenvirixV2App.UI.Activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensTheDashboardAfterThreeSeconds() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashActivity> splash =
                Robolectric.buildActivity(SplashActivity.class, launch).setup();

        // At 2.9 s of looper time nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());

        // Another 200 ms takes the clock to 3.1 s, past the three-second delay, so the dashboard
        // intent must now be queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}

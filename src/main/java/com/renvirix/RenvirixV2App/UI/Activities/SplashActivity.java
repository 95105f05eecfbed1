/*
 * Shows the splash layout for three seconds in total, then opens DashboardActivity and finishes.
 * Time already spent before a recreation is saved in the instance state and subtracted from the
 * delay.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.renvirix.RenvirixV2App.R;

public class SplashActivity extends AppCompatActivity {
    private static final String SAVED_ELAPSED_TIME = "savedElapsedTime";
    private static int SPLASH_TIME_OUT = 3000;
    /**
     * Set in onDestroy. The posted runnable checks it so that a destroyed instance never starts
     * the dashboard.
     */
    private boolean mIsDestroying = false;
    private long startMilliseconds;
    private long elapsedMilliseconds = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When relaunched from the launcher into an already running task, skip the splash
        if (isTaskRoot() || !getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                || getIntent().getAction() == null || !getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            setContentView(R.layout.activity_splash);

            if (savedInstanceState != null) {
                elapsedMilliseconds = savedInstanceState.getLong(SAVED_ELAPSED_TIME);
            }

            startMilliseconds = SystemClock.elapsedRealtime();
            // For example, if 1200 ms were saved before a rotation, the delay becomes 3000 - 1200
            // = 1800 ms. A saved value above 3000 is clamped to 0.
            long timeOut = SPLASH_TIME_OUT - elapsedMilliseconds;

            if (timeOut < 0) {
                timeOut = 0;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After a configuration change, the old instance's runnable is still queued.
                    // This return stops it, and the recreated instance posts its own runnable with
                    // the shortened delay.
                    if (mIsDestroying) {
                        return;
                    }

                    Intent i = new Intent(SplashActivity.this, DashboardActivity.class);
                    startActivity(i);
                    finish();
                }
            }, timeOut);
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds this instance's running time to any earlier saved total, so the count accumulates
        // across several recreations.
        long totalElapsedTime = elapsedMilliseconds + (SystemClock.elapsedRealtime() - startMilliseconds);
        outState.putLong(SAVED_ELAPSED_TIME, totalElapsedTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsDestroying = true;
    }
}

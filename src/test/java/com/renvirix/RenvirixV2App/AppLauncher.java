/*
 * Starts the launcher activity as the home screen would and lets its timers run. It then builds
 * whatever activity was requested next and waits until that screen's list has rows or a dialog has
 * appeared. Finally it lays out the window at a fixed 480x800, prints each visible non-empty text
 * indented by depth, reports the message of a showing progress dialog, and writes a PNG of the
 * drawn window under target.
 */
package com.renvirix.RenvirixV2App;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renvirix.RenvirixV2App.UI.Activities.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: launches the app from its launcher activity under Robolectric, with
 * the stand-in backend running, and prints and saves what the dashboard shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs create, start, resume and visible, so the splash schedules its work as it
        // would on a device.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the paused main-looper clock by three seconds, so delayed posts due within that
        // time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Robolectric records started activities instead of launching them, so the next screen is
        // built by hand from the class named in the intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity dashboard = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Either condition ends the wait: rows in the directory list, or any dialog having been
        // shown.
        waitFor("the dashboard's rows or a dialog", () -> ShadowDialog.getLatestDialog() != null
                || ((ListView) dashboard.findViewById(R.id.directoryList)).getCount() > 0);
        // Twenty 100 ms steps give the screen two more simulated seconds to settle after the
        // condition first held.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        View root = dashboard.getWindow().getDecorView();
        // No real window lays these views out, so measure and layout are forced with exact sizes
        // before the texts are read or anything is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("== " + dashboard.getClass().getSimpleName());
        printTexts(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof ProgressDialog && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf((ProgressDialog) dialog).getMessage());
        }
        // The class runs in native graphics mode, so drawing into this bitmap produces real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory of the test run.
        File png = new File("target/dashboard.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Recursive walk: a view that is not visible prunes its whole subtree, and each level adds two
     * spaces of indent.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent + "  ");
            }
        }
    }
}

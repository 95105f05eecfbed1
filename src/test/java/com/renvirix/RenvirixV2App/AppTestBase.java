package com.renvirix.RenvirixV2App;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;

import com.renvirix.RenvirixV2App.UI.Activities.DashboardActivity;

import com.renvirix.stubs.server.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import org.apache.cordova.CordovaWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs each test against a fresh stand-in backend on the address of the app's base-URL setting,
 * with a copy of its data files, and with the app's singletons forgotten as on a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StubServer server;
    protected File dataDir;

    @Before
    public void startServer() throws Exception {
        // Cleared before the server starts, so no singleton carries state over from a previous
        // test.
        forgetSingletons();
        dataDir = Files.createTempDirectory("stubdata").toFile();
        // Each test works on its own copy, so uploads and deletions never touch the files under
        // stubs/server/data. listFiles returns null if that directory is missing, and the loop
        // then throws.
        for (File file : new File("stubs/server/data").listFiles()) {
            Files.copy(file.toPath(), new File(dataDir, file.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        server = new StubServer(dataDir, StubServer.DEFAULT_PORT);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * As after a process restart: the app's singletons are gone, its stored data stays.
     */
    protected static void forgetSingletons() throws Exception {
        for (String name : new String[]{"DashboardService", "LocalStorageService", "UserService",
                "UtilsService", "ForumUserService"}) {
            // Each listed class needs a static field named mInstance. Renaming one makes this
            // throw in every test.
            Field instance = Class.forName("com.renvirix.RenvirixV2App.Services." + name)
                    .getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Starts the dashboard with this intent and waits until its first refresh has shown data.
     */
    protected static ActivityController<DashboardActivity> startDashboard(Intent intent)
            throws Exception {
        ActivityController<DashboardActivity> controller =
                Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        View progressBar = controller.get().findViewById(R.id.dashboardProgressBar);
        // The progress bar being gone is taken to mean the first refresh has finished; if it is
        // already gone, this returns at once.
        waitFor("the dashboard's data", () -> progressBar.getVisibility() == View.GONE);
        return controller;
    }

    /**
     * The page's cordova.js talking to native code through its prompt() bridge.
     */
    protected static String pagePrompt(CordovaWebView web, String message, String defaultValue) {
        // The receiver is never used; the answer is read back from the result after onJsPrompt.
        JsPromptResult result = new JsPromptResult(r -> { });
        web.getWebChromeClient().onJsPrompt(web, "file://", message, defaultValue, result);
        return result.getStringResult();
    }

    /**
     * Runs the main looper until the condition holds, while the app's background work goes on.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // A 15 second wall-clock deadline. Each turn runs the main looper's due tasks without
        // moving its clock, then sleeps 20 ms so the app's other threads can progress. A null
        // answer counts as false.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }
}

/*
 * Robolectric tests that drive the dashboard and favorite-settings screens as a user would and
 * check what the test server received, what local storage holds and what the lists show. Users
 * start, restart, pull to refresh, tap stars, gears, tabs and the toolbar. Most tests first wait
 * for the user that registration stores, because its id keys the server's user and favorite
 * records. restart rebuilds the dashboard from stored data after dropping cached singletons, like
 * a new process. The private helpers find a page's list by its pager fragment tag and a card by
 * its title. They read rows, and they advance the main looper's clock so posted and delayed work
 * runs before views are read.
 */
package com.renvirix.RenvirixV2App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renvirix.RenvirixV2App.Helpers.UtilsHelper;
import com.renvirix.RenvirixV2App.Models.ForumUser;
import com.renvirix.RenvirixV2App.Models.User;
import com.renvirix.RenvirixV2App.Services.LocalStorageService;
import com.renvirix.RenvirixV2App.Services.UserService;
import com.renvirix.RenvirixV2App.UI.Activities.DashboardActivity;
import com.renvirix.RenvirixV2App.UI.Activities.FavoriteSettingsActivity;
import com.renvirix.RenvirixV2App.UI.Widgets.SwipeToRefresh;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lets the list lay out every row as a child at once; rows and card only see
 * laid-out children, so a short screen would hide the footer and later cards.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class DashboardJobsTest extends AppTestBase {

    @Test
    public void firstStartRegistersTheUserAndShowsTheDirectory() throws Exception {
        // The user is written to storage only after registration finishes in the background, so
        // user() is null until this wait passes.
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        Application app = RuntimeEnvironment.getApplication();
        waitFor("the registered user", () -> user() != null);

        User user = user();
        Map<String, String> onServer = server.user(Long.toString(user.getUserId()));
        // Exactly one user id on the server means the first start registered once.
        assertEquals(Arrays.asList(Long.toString(user.getUserId())), server.userIds());
        assertTrue(user.getPushToken().startsWith("gcm-"));
        assertEquals(user.getPushToken(), onServer.get("push_token"));
        // A single /appinfo request on first start; the later test counts further fetches from
        // this baseline.
        assertEquals(1, server.requestCount("/appinfo"));
        // Directory rows in order: four forum titles, one row with neither a title nor a version
        // text (shown as [ad]), then the version footer.
        assertEquals(Arrays.asList("Adventure Bikes", "Cafe Racer Garage", "Track Day Talk",
                "Vintage Riders", "[ad]", "Version 1.3.1"), rows(list(dashboard.get(), 0)));
        assertEquals(View.GONE,
                dashboard.get().findViewById(R.id.dashboardProgressBar).getVisibility());
        // The web app's index.html must match the server's copy byte for byte, compared as UTF-8
        // text.
        assertEquals(new String(Files.readAllBytes(new File(dataDir, "index.html").toPath()),
                StandardCharsets.UTF_8), new String(Files.readAllBytes(
                new File(app.getFilesDir(), "index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(app.getFilesDir(), "cordova.js").length() > 0);
    }

    @Test
    public void laterStartsUseStoredDataAndPingUntilTheServerHasNewer() throws Exception {
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        waitFor("the registered user", () -> user() != null);

        // A second start on stored data pings instead of fetching; /appinfo stays at 1 and the
        // stored directory still shows Vintage Riders at index 3.
        dashboard = restart(dashboard);
        waitFor("the ping", () -> server.requestCount("/ping") == 1);
        assertEquals(1, server.requestCount("/appinfo"));
        assertEquals("Vintage Riders", rows(list(dashboard.get(), 0)).get(3));

        // Renames a forum in the server's data file and moves its modification time 2000 ms later;
        // the next start must then fetch /appinfo again (count 1 to 2) and show the new name.
        File forums = new File(dataDir, "forums.json");
        long modified = forums.lastModified();
        Files.write(forums.toPath(), new String(Files.readAllBytes(forums.toPath()),
                StandardCharsets.UTF_8).replace("Vintage Riders", "Antique Riders")
                .getBytes(StandardCharsets.UTF_8));
        forums.setLastModified(modified + 2000);
        dashboard = restart(dashboard);
        ListView directory = list(dashboard.get(), 0);
        // Antique Riders now appears at index 1, where Vintage Riders was at index 3.
        waitFor("the renamed forum", () -> rows(directory).get(1).equals("Antique Riders"));
        assertEquals(2, server.requestCount("/appinfo"));

        Application app = RuntimeEnvironment.getApplication();
        // Raising the installed versionCode by one makes this start look like one after an app
        // update.
        int newVersion = UtilsHelper.getAppVersion(app) + 1;
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .versionCode = newVersion;
        String userId = Long.toString(user().getUserId());
        ConnectivityManager manager =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network, the restart's background work must send no push token, which
        // waitForSerialAsyncTasks lets the test check after that work has run.
        shadowOf(manager).setActiveNetworkInfo(null);
        dashboard = restart(dashboard);
        waitForSerialAsyncTasks();
        assertEquals(0, server.requestCount("/users/pushtoken"));
        // Once the network is back, a restart must report the raised version, read from the
        // server's record for this user.
        shadowOf(manager).setActiveNetworkInfo(network);
        dashboard = restart(dashboard);
        waitFor("the new app version on the server",
                () -> Integer.toString(newVersion).equals(server.user(userId).get("app_version")));
        // After one more start, exactly one /users/pushtoken request has reached the server in
        // total, and the token it holds equals the stored one.
        dashboard = restart(dashboard);
        waitForSerialAsyncTasks();
        assertEquals(1, server.requestCount("/users/pushtoken"));
        assertEquals(user().getPushToken(), server.user(userId).get("push_token"));
    }

    @Test
    public void aWebAppReleaseThatCouldNotBeWrittenIsFetchedAgainOnTheNextStart()
            throws Exception {
        // A directory created at the index.html path makes writing the web app's file fail on the
        // first start.
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "index.html");
        assertTrue(index.mkdirs());
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        waitFor("the registered user", () -> user() != null);

        // delete succeeds only on an empty directory, so this confirms the blocking directory was
        // removed and the path is free.
        assertTrue(index.delete());
        // The returned controller is unused; only the file the new start writes is compared.
        restart(dashboard);
        assertEquals(new String(Files.readAllBytes(new File(dataDir, "index.html").toPath()),
                StandardCharsets.UTF_8), new String(Files.readAllBytes(index.toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void aRefreshWhileAPageHasNoViewWaitsForItsNextView() throws Exception {
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        FragmentManager fragments = dashboard.get().getSupportFragmentManager();
        // The fragment tag names the pager's page 0, the Directory.
        Fragment directory =
                fragments.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        LocalStorageService storage =
                LocalStorageService.getInstance(RuntimeEnvironment.getApplication());
        // The stored time of the last /appinfo request; a larger value later proves the refresh
        // completed.
        long fetched = storage.getLastAppInfoRequestTime();
        // Detaching destroys the page's view, so the refresh below finishes while the page has
        // none.
        fragments.beginTransaction().detach(directory).commit();
        fragments.executePendingTransactions();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dashboard.get().onSwipeToRefresh();
        waitFor("the refresh", () -> storage.getLastAppInfoRequestTime() > fetched);
        // Re-attaching builds a new view, which must show the refreshed forums rather than an
        // empty list.
        fragments.beginTransaction().attach(directory).commit();
        fragments.executePendingTransactions();
        assertEquals("Adventure Bikes", rows(list(dashboard.get(), 0)).get(0));
    }

    @Test
    public void pullingTheDirectoryDownFetchesFromTheServerAndStopsTheSpinner() throws Exception {
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        // The swipe container is the Directory list's parent.
        SwipeToRefresh swipe = (SwipeToRefresh) list(dashboard.get(), 0).getParent();
        int fetches = server.requestCount("/appinfo");

        pullDown(swipe);
        // The spinner shows as soon as the pull ends, then must stop once the forced /appinfo
        // fetch has reached the server.
        assertTrue(swipe.isRefreshing());
        waitFor("the forced fetch", () -> server.requestCount("/appinfo") > fetches);
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
    }

    @Test
    public void theStarAddsAndRemovesFavoritesThatTheDashboardOpensOnAfterARestart()
            throws Exception {
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        waitFor("the registered user", () -> user() != null);
        String userId = Long.toString(user().getUserId());
        ListView directory = list(dashboard.get(), 0);
        // getCreatedFromResId names the drawable resource, so the star's state is compared by
        // resource id.
        assertEquals(R.drawable.favorites_star_empty, starImage(directory, "Track Day Talk"));

        tapStar(directory, "Track Day Talk");
        assertEquals("Added to Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorites_star, starImage(directory, "Track Day Talk"));
        tapStar(directory, "Vintage Riders");
        // Set.of makes the check independent of the order the server stored the two favorites in.
        waitFor("both favorites on the server",
                () -> server.favorites(userId).keySet().equals(Set.of("103", "101")));
        tapTab(dashboard.get(), 1);
        assertEquals(Arrays.asList("Track Day Talk", "Vintage Riders"),
                rows(list(dashboard.get(), 1)));

        tapTab(dashboard.get(), 0);
        // Tapping a filled star asks for confirmation instead of removing; Cancel must leave the
        // star filled.
        tapStar(directory, "Vintage Riders");
        assertEquals("Remove from Favorites?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        confirm("Cancel");
        assertEquals(R.drawable.favorites_star, starImage(directory, "Vintage Riders"));
        tapStar(directory, "Vintage Riders");
        confirm("Remove");
        assertEquals("Removed from Favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorites_star_empty, starImage(directory, "Vintage Riders"));
        waitFor("the removal on the server",
                () -> server.favorites(userId).keySet().equals(Set.of("103")));

        // With one favorite left, the restarted dashboard opens on page 1, Favorites.
        dashboard = restart(dashboard);
        assertEquals(1, ((ViewPager) dashboard.get().findViewById(R.id.pager)).getCurrentItem());
        assertEquals(Arrays.asList("Track Day Talk"), rows(list(dashboard.get(), 1)));
    }

    @Test
    public void favoriteSettingsSendTheForumUsersSwitchesAndRemoveTheFavorite() throws Exception {
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        waitFor("the registered user", () -> user() != null);
        String userId = Long.toString(user().getUserId());
        LocalStorageService storage =
                LocalStorageService.getInstance(RuntimeEnvironment.getApplication());
        // A stored forum user for forum 102 gives the settings screen a username, rider77, to
        // show.
        storage.saveForumUser(new ForumUser(
                new JSONObject("{\"forumId\":102,\"userId\":77,\"username\":\"rider77\"}")));
        tapStar(list(dashboard.get(), 0), "Adventure Bikes");
        tapTab(dashboard.get(), 1);

        // Robolectric does not launch started activities, so the settings screen is built from the
        // intent the gear started.
        Intent started = tapGear(dashboard.get(), "Adventure Bikes");
        ActivityController<FavoriteSettingsActivity> settings =
                Robolectric.buildActivity(FavoriteSettingsActivity.class, started).setup();
        SwitchCompat messages = (SwitchCompat) settings.get()
                .findViewById(R.id.favSettingsPushNotificationSwitch);
        SwitchCompat newPosts = (SwitchCompat) settings.get()
                .findViewById(R.id.favSettingsNewPostPushNotificationSwitch);
        assertEquals("Private message notifications for rider77",
                text(settings.get(), R.id.favSettingsPushNotificationText));
        assertEquals("New post notifications for rider77",
                text(settings.get(), R.id.favSettingsNewPostPushNotificationText));
        assertTrue(messages.isChecked() && newPosts.isChecked());
        // Turning off the message switch sends push_notifications_pms as 0 for forum 102, keeps
        // push_notifications_newposts at 1 and updates the stored forum user.
        messages.performClick();
        waitFor("the switch on the server", () -> "0".equals(
                server.favorites(userId).get("102").get("push_notifications_pms")));
        assertEquals("1", server.favorites(userId).get("102").get("push_notifications_newposts"));
        assertFalse(storage.getForumUser(102).isPushNotificationsEnabled());
        settings.pause().stop().destroy();

        // Without a stored forum user the settings screen shows the sign-in message and hides the
        // new-post switch's container.
        storage.removeForumUser(102);
        started = tapGear(dashboard.get(), "Adventure Bikes");
        settings = Robolectric.buildActivity(FavoriteSettingsActivity.class, started).setup();
        assertEquals("Sign in to this forum to manage its notifications",
                text(settings.get(), R.id.favSettingsPushNotificationText));
        assertEquals(View.GONE, settings.get().findViewById(R.id.newPostNotificationsContainer)
                .getVisibility());
        settings.get().findViewById(R.id.favSettingsItemRemoveFavorite).performClick();
        confirm("Remove");
        assertTrue(settings.get().isFinishing());
        // The dashboard's empty-Favorites message stays hidden until the finished settings
        // screen's result is delivered.
        View noFavorites = dashboard.get().findViewById(R.id.noFavoritesMessage);
        assertEquals(View.GONE, noFavorites.getVisibility());
        // receiveResult hands the settings screen's result code and intent to the dashboard, as
        // the system would on return.
        shadowOf(dashboard.get()).receiveResult(started, shadowOf(settings.get()).getResultCode(),
                shadowOf(settings.get()).getResultIntent());
        assertEquals(View.VISIBLE, noFavorites.getVisibility());
        waitFor("the removal on the server", () -> server.favorites(userId).isEmpty());
    }

    @Test
    public void aRemoveDialogRecreatedWithItsScreenOnlyClosesWhenTapped() throws Exception {
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        tapStar(list(dashboard.get(), 0), "Adventure Bikes");
        tapTab(dashboard.get(), 1);
        ActivityController<FavoriteSettingsActivity> settings = Robolectric.buildActivity(
                FavoriteSettingsActivity.class, tapGear(dashboard.get(), "Adventure Bikes"))
                .setup();
        settings.get().findViewById(R.id.favSettingsItemRemoveFavorite).performClick();

        // Recreating the settings screen rebuilds the remove dialog that was showing before the
        // tap.
        settings.recreate();
        confirm("Remove");
        // Tapping Remove on the recreated dialog must close it without finishing the screen.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(settings.get().isFinishing());
    }

    @Test
    public void fiveQuickToolbarTapsToggleDebugModeAndItsForum() throws Exception {
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        View toolbar = dashboard.get().findViewById(R.id.mainToolbar);
        ListView directory = list(dashboard.get(), 0);
        int fetches = server.requestCount("/appinfo");

        // Four taps 200 ms apart, a 1500 ms gap, then four more: the gap must keep the two groups
        // from counting together, so no toast appears.
        tapTimes(toolbar, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        tapTimes(toolbar, 4);
        assertNull(ShadowToast.getLatestToast());
        // This fifth tap completes five quick taps in a row and turns debug mode on, with exactly
        // one extra /appinfo fetch that adds Sandbox Paddock.
        tapTimes(toolbar, 1);
        assertEquals("Debug mode enabled, refreshing...", ShadowToast.getTextOfLatestToast());
        waitFor("the dev-mode forum", () -> rows(directory).contains("Sandbox Paddock"));
        assertEquals(fetches + 1, server.requestCount("/appinfo"));

        // Five more quick taps turn debug mode off and the dev-mode forum leaves the list.
        tapTimes(toolbar, 5);
        assertEquals("Debug mode disabled, refreshing...", ShadowToast.getTextOfLatestToast());
        waitFor("the dev-mode forum to go", () -> !rows(directory).contains("Sandbox Paddock"));
    }

    @Test
    public void withoutInternetARefreshOrATapWaitsForTheConnectionAndIsRetried() throws Exception {
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        ListView directory = list(dashboard.get(), 0);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager connectivity = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();
        waitFor("the registered user", () -> user() != null);
        int fetches = server.requestCount("/appinfo");
        int pings = server.requestCount("/ping");

        // No network and a stopped server make the pull show the no-internet dialog instead of
        // fetching.
        connectivity.setActiveNetworkInfo(null);
        server.stop();
        pullDown((ViewGroup) directory.getParent());
        waitFor("the no-internet dialog", () -> noInternetDialogShowing());
        server.start();
        connectivity.setActiveNetworkInfo(network);
        // Restoring the connection must close the dialog and retry with exactly one ping and no
        // /appinfo fetch.
        waitFor("the retried refresh", () -> !noInternetDialogShowing()
                && server.requestCount("/ping") == pings + 1);
        assertEquals(fetches, server.requestCount("/appinfo"));

        // Offline, a card tap shows the dialog at once and keeps the loading cover hidden until
        // the connection returns.
        connectivity.setActiveNetworkInfo(null);
        View row = card(directory, "Adventure Bikes");
        directory.performItemClick(row, directory.getPositionForView(row), 0);
        assertTrue(noInternetDialogShowing());
        View cover = dashboard.get().findViewById(R.id.cordovaLoadingCover);
        assertEquals(View.GONE, cover.getVisibility());
        connectivity.setActiveNetworkInfo(network);
        waitFor("the retried tap", () -> !noInternetDialogShowing()
                && cover.getVisibility() == View.VISIBLE);
        // After the retried tap, the loading text names the tapped forum.
        assertEquals("Communicating with Adventure Bikes...",
                text(dashboard.get(), R.id.cordovaLoadingText));
    }

    @Test
    public void theNoInternetPollStopsWhileTheDashboardIsAwayAndGoesOnWhenItIsBack()
            throws Exception {
        ActivityController<DashboardActivity> dashboard = startDashboard(new Intent());
        ListView directory = list(dashboard.get(), 0);
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Snapshot of timer threads before the offline tap; the difference afterwards isolates the
        // poll's thread.
        Set<Thread> before = timerThreads();

        shadowOf(manager).setActiveNetworkInfo(null);
        View row = card(directory, "Adventure Bikes");
        directory.performItemClick(row, directory.getPositionForView(row), 0);
        assertTrue(noInternetDialogShowing());
        Set<Thread> poll = timerThreads();
        poll.removeAll(before);
        // The offline tap must start exactly one new timer thread.
        assertEquals(1, poll.size());
        dashboard.pause().stop();
        Thread stopped = poll.iterator().next();
        // Pausing and stopping the dashboard must end that thread.
        waitFor("the poll to stop", () -> !stopped.isAlive());

        dashboard.restart().resume();
        // Back in front, the dialog is still up and the tap is retried once the network returns.
        assertTrue(noInternetDialogShowing());
        shadowOf(manager).setActiveNetworkInfo(network);
        waitFor("the retried tap", () -> !noInternetDialogShowing() && dashboard.get()
                .findViewById(R.id.cordovaLoadingCover).getVisibility() == View.VISIBLE);
    }

    /**
     * Collects live threads whose names start with Timer-, the default naming of java.util.Timer
     * threads; callers diff two snapshots.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    private static User user() {
        // Null until registration has stored a user.
        return UserService.getInstance(RuntimeEnvironment.getApplication()).getUserFromStorage();
    }

    /** As after the user left the app and its process ended: a new start on the stored data. */
    private static ActivityController<DashboardActivity> restart(
            ActivityController<DashboardActivity> dashboard) throws Exception {
        // The activity goes through pause, stop and destroy before the cached services are
        // dropped, so the new start reads only what was stored.
        dashboard.pause().stop().destroy();
        forgetSingletons();
        return startDashboard(new Intent());
    }

    /** Waits until the tasks queued before on AsyncTask's serial executor have run. */
    private static void waitForSerialAsyncTasks() throws Exception {
        // The serial executor runs tasks one at a time in queue order, so this latch reaches zero
        // only after every task queued before it has finished.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor("the queued background tasks", () -> done.getCount() == 0);
    }

    /**
     * A finger's pull from the top of the view down. The spinner then moves into place; on a
     * device the drawn frame that ends that move calls the spinner's onAnimationEnd, which
     * Robolectric, drawing no frames, leaves to this helper.
     */
    private static void pullDown(ViewGroup swipe) throws Exception {
        // The drag goes from y=10 down 80 px per move in ten moves, 20 ms apart, to y=810, and
        // lifts at 220 ms: an 800 px pull at the list's horizontal centre.
        long time = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10,
                0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20,
                    MotionEvent.ACTION_MOVE, x, 10 + i * 80, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 220, MotionEvent.ACTION_UP, x,
                810, 0));
        // One second of clock lets the spinner's move to its resting place run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // onAnimationEnd is protected on View, so reflection is needed to call it.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        // Every child except the list, meaning the spinner, gets the end-of-animation call.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            if (!(swipe.getChildAt(i) instanceof ListView)) {
                onAnimationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    private static boolean noInternetDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = RuntimeEnvironment.getApplication()
                .getString(R.string.noInternetConnectionMessage);
        // False for any other latest dialog, a hidden one or one whose message differs from the
        // no-internet string.
        return dialog instanceof ProgressDialog && dialog.isShowing()
                && message.equals(shadowOf((ProgressDialog) dialog).getMessage().toString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tapTimes(View view, int taps) {
        for (int i = 0; i < taps; i++) {
            // A 200 ms clock step after each click; five taps span about one second of simulated
            // time.
            view.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static void tapTab(DashboardActivity dashboard, int page) {
        ViewGroup tabs = (ViewGroup) dashboard.findViewById(R.id.dashboardTabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the star on that forum's card. A second's wait comes first: the remove dialog ignores
     * a show within a second of the last one and of the device's start, which on Robolectric's
     * clock is a moment ago.
     */
    private static void tapStar(ListView list, String forum) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        card(list, forum).findViewById(R.id.directoryRowForumToggleFavoriteButton).performClick();
        // Idling runs what the click posted, such as the toast or the remove dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int starImage(ListView list, String forum) {
        ImageButton star = (ImageButton) card(list, forum)
                .findViewById(R.id.directoryRowForumToggleFavoriteButton);
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    /** Taps the gear on that forum's Favorites card; returns the intent it started. */
    private static Intent tapGear(DashboardActivity dashboard, String forum) {
        card(list(dashboard, 1), forum).findViewById(R.id.directoryRowForumSettingsButton)
                .performClick();
        // If the gear started no activity for result, the lookup returns null and reading its
        // intent throws.
        return shadowOf(dashboard).getNextStartedActivityForResult().intent;
    }

    /** Clicks the button with that text in the dialog on screen (after a second, see tapStar). */
    private static void confirm(String button) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the positive and negative buttons are checked; if neither has that text, nothing is
        // clicked and no error is raised.
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which).getText().toString().equals(button)) {
                dialog.getButton(which).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View card(ListView list, String forum) {
        // A short clock step lets pending layout finish; only laid-out children are searched, and
        // a missing title fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name =
                    (TextView) list.getChildAt(i).findViewById(R.id.directoryRowForumTitle);
            if (name != null && name.getText().toString().equals(forum)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No card for " + forum);
    }

    /** The list of a dashboard page: 0 Directory, 1 Favorites. */
    private static ListView list(DashboardActivity dashboard, int page) {
        // The pager's adapter tags its pages android:switcher:<pager id>:<page>; a page whose
        // fragment has no view makes getView return null and this throws.
        Fragment fragment = dashboard.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return (ListView) fragment.getView().findViewById(R.id.directoryList);
    }

    /** What the list's rows show, after the pending layout: forum names, ads, the version. */
    private static List<String> rows(ListView list) {
        // A row with a forum title yields the title, one with a version text yields the version,
        // and any other row is counted as [ad].
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.directoryRowForumTitle);
            TextView version = (TextView) row.findViewById(R.id.appVersionText);
            rows.add(name != null ? name.getText().toString()
                    : version != null ? version.getText().toString() : "[ad]");
        }
        return rows;
    }
}

/*
 * Each test starts DashboardActivity, taps directory rows or passes launch intents, and plays the
 * page's part by calling bridge actions with call(). The dashboard keeps two web view containers:
 * a forum loads into one while the other holds a preloaded page, and the two swap roles after each
 * forum is shown. Time-driven behaviour (reveal delays, retries, timeouts) is stepped with idle(),
 * which runs the main looper for a set span. Results are read from shadow web views' last loaded
 * URLs, view visibility, toasts, started intents and the requests recorded by the server.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.renvirix.RenvirixV2App.AppTestBase;
import com.renvirix.RenvirixV2App.Helpers.CordovaBridge;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.Services.UserService;
import com.renvirix.stubs.server.StubServer;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Forums in their web views, launch routes, and the web app's calls into CordovaBridge, made as
 * the page's cordova.exec makes them: through the web view's own PluginManager.
 */
public class WebAppJobsTest extends AppTestBase {
    /**
     * Container view ids; they also name each CordovaFragment through the tag "webAppFragment" +
     * id.
     */
    private static final int WEB1 = R.id.webAppContainer1;
    private static final int WEB2 = R.id.webAppContainer2;
    /**
     * Every loaded URL must end with this path and query followed by the expected route, once
     * assertRoute has cut off the scheme and files directory.
     */
    private static final String INDEX = "/files/index.html?nativeversion=1.3.1";

    /**
     * Set by open() or by recreate(); every helper reads views, fragments and web views through
     * it.
     */
    private DashboardActivity dashboard;
    /**
     * Counter that gives each call() a new callback id ("CordovaBridge1", "CordovaBridge2", ...);
     * JUnit runs each test on a new instance, so it starts at 0 per test.
     */
    private int callbackIds;

    @Test
    public void tappedForumLoadsIntoTheNextWebViewAndShowsOnForumReady() throws Exception {
        open(new Intent());
        tapForum(0);
        // The loading cover shows the tapped forum's name before the page has even reported ready.
        assertEquals(View.VISIBLE, view(R.id.cordovaLoadingCover).getVisibility());
        assertEquals("Communicating with Adventure Bikes...", text(R.id.cordovaLoadingText));
        // Until the page calls browserReady, the first web view holds only the bare index with no
        // route.
        assertRoute("", WEB1);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE,
                web(WEB1).getSettings().getMixedContentMode());

        // Row 0 is forum 102: the route "#/forumsite/102" is loaded only once the page reports
        // ready.
        call(WEB1, "browserReady", "[]");
        assertRoute("#/forumsite/102", WEB1);
        call(WEB1, "forumReady", "[]");
        // The cover is checked after 700 ms of looper time, once forumReady has been handled.
        idle(700);
        assertEquals(View.GONE, view(R.id.cordovaLoadingCover).getVisibility());
        assertEquals(View.VISIBLE, view(WEB1).getVisibility());
        // Showing a forum makes the other container start loading a fresh bare page to preload.
        assertRoute("", WEB2);

        // The preloaded page is ready before the next tap: that forum loads at once.
        call(WEB1, "loadDashboard", "[]");
        call(WEB2, "browserReady", "[]");
        tapForum(2);
        assertEquals("Communicating with Track Day Talk...", text(R.id.cordovaLoadingText));
        // Because WEB2 had already reported browserReady, the route for row 2 (forum 103) is
        // loaded at once, without another ready call.
        assertRoute("#/forumsite/103", WEB2);
        call(WEB2, "forumReady", "[]");
        idle(700);
        assertEquals(View.VISIBLE, view(WEB2).getVisibility());
        // The roles have swapped: WEB1 now preloads the bare page.
        assertRoute("", WEB1);

        call(WEB2, "loadDashboard", "[]");
        int pages = web(WEB2).copyBackForwardList().getSize();
        tapForum(2);
        assertEquals(View.VISIBLE, view(WEB2).getVisibility());
        assertEquals(View.GONE, view(R.id.cordovaLoadingCover).getVisibility());
        // Tapping the forum that is already loaded only shows its view again: no cover appears and
        // the back-forward list keeps its size, so no new page was loaded.
        assertEquals(pages, web(WEB2).copyBackForwardList().getSize());
    }

    @Test
    public void forumLoadWithoutForumReadyRetriesTimesOutOrIsCancelledByBack() throws Exception {
        open(new Intent());
        tapForum(0);
        call(WEB1, "browserReady", "[]");
        // Just past 15 s without forumReady the cover text switches to the retry message.
        idle(15100);
        assertEquals("Experiencing communication issues, retrying...",
                text(R.id.cordovaLoadingText));
        // After a second 15 s wait the load gives up: a toast reports the failure and the cover is
        // hidden.
        idle(15000);
        assertEquals("There was a problem loading the forum", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(R.id.cordovaLoadingCover).getVisibility());

        ShadowToast.reset();
        tapForum(1);
        assertEquals(View.VISIBLE, view(R.id.cordovaLoadingCover).getVisibility());
        // A full back press (down then up) cancels a forum load that is still in progress and must
        // not finish the activity.
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, view(R.id.cordovaLoadingCover).getVisibility());
        assertFalse(dashboard.isFinishing());
        // The page that was to show it gets ready only now: the cancelled forum stays unloaded.
        call(WEB2, "browserReady", "[]");
        assertRoute("", WEB2);
        // 31 s covers both 15 s waits of a load; no toast means the cancelled load left no timers
        // running.
        idle(31000);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void launchRouteOrDeepLinkLoadsItsRoute() throws Exception {
        open(new Intent().putExtra("com.renvirix.routeData", "{\"forumId\":104,\"pmId\":77}"));
        // A route that gives only a forum id shows the generic cover text instead of a forum's
        // name.
        assertEquals("Communicating with the forum...", text(R.id.cordovaLoadingText));
        browserReadyInPreloaded(WEB2);
        // Route data {forumId:104, pmId:77} becomes route=pms.pm with routeId 77; launch routes go
        // to WEB1 once the page preloaded in WEB2 reports ready.
        assertRoute("&forumId=104&route=pms.pm&routeId=77", WEB1);

        // Deep links use the scheme from resources with the host "open" and the forum id in fsid;
        // each open() below starts a new dashboard.
        String scheme = RuntimeEnvironment.getApplication().getString(R.string.deep_linking_scheme)
                + "://open?fsid=";
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "101&type=topic&id=55")));
        browserReadyInPreloaded(WEB2);
        assertRoute("&forumId=101&route=topics&routeId=55", WEB1);

        open(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "101&type=forum&id=9")));
        browserReadyInPreloaded(WEB2);
        // type=forum maps to route=forums, as type=topic mapped to route=topics.
        assertRoute("&forumId=101&route=forums&routeId=9", WEB1);

        open(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "103")));
        browserReadyInPreloaded(WEB2);
        // With no type or id, only the forumId is added.
        assertRoute("&forumId=103", WEB1);

        // A forum id that is not a number gives no cover and no route: WEB1 is then used for the
        // plain preload and stays on the bare index.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "abc&type=forum&id=9")));
        assertEquals(View.GONE, view(R.id.cordovaLoadingCover).getVisibility());
        browserReadyInPreloaded(WEB1);
        assertRoute("", WEB1);
    }

    @Test
    public void loadDashboardReportErrorAndEventsReachThePage() throws Exception {
        openForum(0);
        // A refresh is counted as requests to /appinfo plus /ping, so any rise after loadDashboard
        // shows the dashboard refreshed its data.
        int before = refreshes();
        call(WEB1, "loadDashboard", "[]");
        assertEquals(View.INVISIBLE, view(WEB1).getVisibility());
        waitFor("the dashboard's refresh", () -> refreshes() > before);

        // With no active network, the NO_INTERNET report must raise the no-connection progress
        // dialog.
        shadowOf((ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        call(WEB1, "reportError", "[\"NO_INTERNET\"]");
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(dashboard.getString(R.string.noInternetConnectionMessage),
                shadowOf(dialog).getMessage().toString());

        int secret = initBridge(web(WEB1));
        String listener = call(WEB1, "bindListener", "[]");
        // In Cordova's message encoding, "S11" is success with the callback kept and status 1
        // (OK), and "sOK" is a string payload; bindListener answers at once and keeps the callback
        // open for later events.
        assertEquals("S11 " + listener + " sOK", unpack(poll(web(WEB1), secret)));
        CordovaBridge bridge = (CordovaBridge) web(WEB1).pluginManager.getPlugin("CordovaBridge");
        bridge.sendEvent(CordovaBridge.Events.loadTopic(102, 55));
        // idle(0) runs whatever sendEvent left on the main looper, so the event is queued before
        // the next poll.
        idle(0);
        // A JSON payload carries no type letter, unlike the "s" of a string; loadTopic(102, 55)
        // arrives as a topic event for forumsite 102.
        assertEquals("S11 " + listener + " {\"type\":\"topic\",\"forumsiteId\":102,\"id\":55}",
                unpack(poll(web(WEB1), secret)));
    }

    @Test
    public void analyticsHitsGoThroughTheTrackerOfTheirId() throws Exception {
        openForum(0);
        call(WEB1, "trackGAPageview", "[{\"analyticsId\":\"UA-77\",\"pageName\":\"/forum/102\","
                + "\"dim1\":\"102\",\"dim3\":\"riders\"}]");
        call(WEB1, "trackGAEvent", "[{\"analyticsId\":\"UA-77\",\"pageName\":\"/topic/5\","
                + "\"dim1\":\"102\",\"optionalCategory\":\"post\",\"optionalAction\":\"like\","
                + "\"label\":\"5\",\"optionalValue\":\"lots\"}]");

        // Both hits go to the tracker of their analyticsId; the map keys are Google Analytics hit
        // parameters.
        List<Map<String, String>> hits =
                ((RenvirixApp) dashboard.getApplication()).getTracker("UA-77").getSentHits();
        assertEquals(2, hits.size());
        Map<String, String> page = hits.get(0);
        assertEquals("screenview", page.get("&t"));
        assertEquals("/forum/102", page.get("&dp"));
        assertEquals("Motorcycle Forums", page.get("&an"));
        assertEquals("Renvirix Branded", page.get("&aid"));
        assertEquals("102", page.get("&cd1"));
        // The page sends no dim2; "branded" is added on the app side.
        assertEquals("branded", page.get("&cd2"));
        assertEquals("riders", page.get("&cd3"));
        Map<String, String> event = hits.get(1);
        assertEquals("event", event.get("&t"));
        assertEquals("/topic/5", event.get("&dp"));
        assertEquals("post", event.get("&ec"));
        assertEquals("like", event.get("&ea"));
        assertEquals("5", event.get("&el"));
        // "lots" is not a number, so the event hit carries no value, and dim1 is not copied onto
        // event hits as it is onto page views.
        assertFalse(event.containsKey("&ev"));
        assertFalse(event.containsKey("&cd1"));
    }

    @Test
    public void fixedBottomAdFollowsTheWebAppsAdCalls() throws Exception {
        openForum(0);
        // The fixed bottom ad is added to the forum fragment's main container, not to the web
        // view.
        ViewGroup container = fragment(WEB1).mainContainer;
        call(WEB1, "refreshDfpAds",
                "[{\"fixedBottomAdId\":\"/1/bottom\",\"targeting\":{\"f\":\"102\"}}]");
        PublisherAdView ad = adIn(container);
        assertEquals("/1/bottom", ad.getAdUnitId());
        // Targeting pairs are passed as network extras keyed by the AdMob adapter class.
        assertEquals("102", extras(ad, "f"));

        idle(2000);
        call(WEB1, "refreshDfpAds",
                "[{\"fixedBottomAdId\":\"/1/bottom\",\"targeting\":{\"f\":\"7\"}}]");
        // A refresh with the same ad unit reuses the same view and only reloads it with the new
        // targeting.
        assertSame(ad, adIn(container));
        assertEquals("7", extras(ad, "f"));

        call(WEB1, "preventBottomFixedAd", "[]");
        assertEquals(View.INVISIBLE, ad.getVisibility());
        call(WEB1, "allowBottomFixedAd", "[]");
        assertEquals(View.VISIBLE, ad.getVisibility());

        call(WEB1, "refreshDfpAds", "[{\"fixedBottomAdId\":\"/1/other\",\"targeting\":{}}]");
        assertEquals("/1/other", adIn(container).getAdUnitId());
        // A different ad unit replaces the view: the old one is detached from its parent.
        assertNull(ad.getParent());

        call(WEB1, "refreshDfpAds", "[{\"targeting\":{}}]");
        // A refresh without fixedBottomAdId removes the bottom ad.
        assertNull(adIn(container));
    }

    @Test
    public void shareAndOpenInBrowserStartTheirIntents() throws Exception {
        openForum(0);
        call(WEB1, "shareUrl", "[{\"url\":\"http://forum.example/t/5\",\"title\":\"Share\","
                + "\"subtitle\":\"Tom &amp; Jerry&#39;s ride\"}]");
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://forum.example/t/5", send.getStringExtra(Intent.EXTRA_TEXT));
        // HTML entities in the subtitle are decoded before it becomes the share subject.
        assertEquals("Tom & Jerry's ride", send.getStringExtra(Intent.EXTRA_SUBJECT));

        call(WEB1, "openUrlInNativeBrowser", "[{\"url\":\"example.com/rides\"}]");
        Intent view = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://example.com/rides"), view.getData());
    }

    @Test
    public void signedInForumUserIsStoredSentForAFavoriteAndShownInSettings() throws Exception {
        open(new Intent());
        waitFor("registration",
                () -> UserService.getInstance(dashboard).getUserFromStorage() != null);
        // The first user id registered with the server owns the favorites checked below.
        String userId = server.userIds().get(0);
        ListView list = (ListView) view(R.id.directoryList);
        // Clicking the favorite toggle of row 0 (forum 102) in a freshly built row view should
        // post that favorite to the server.
        list.getAdapter().getView(0, null, list)
                .findViewById(R.id.directoryRowForumToggleFavoriteButton).performClick();
        waitFor("the favorite on the server", () -> server.favorites(userId).containsKey("102"));
        openForum(0);

        String rider = "[{\"forumId\":102,\"userId\":7,\"username\":\"rider\"}]";
        call(WEB1, "userSignedIn", rider);
        waitFor("the forum user on the server",
                () -> "rider".equals(server.favorites(userId).get("102").get("forum_username")));
        assertEquals("7", server.favorites(userId).get("102").get("forum_userid"));

        int posts = server.requestCount("/favorites");
        call(WEB1, "userSignedIn", rider);
        call(WEB1, "userSignedOut", "[{\"forumId\":102}]");
        waitFor("the forum user cleared on the server",
                () -> "".equals(server.favorites(userId).get("102").get("forum_username")));
        // Only the sign-out added a /favorites request: signing in again as the same user sends
        // nothing.
        assertEquals(posts + 1, server.requestCount("/favorites"));
        assertEquals(dashboard.getString(R.string.favSettingsPushNotificationsNoUserText),
                settingsText(102));

        call(WEB1, "userSignedIn", rider);
        // Checked at once, without waiting for the server, so the settings screen shows the user
        // stored on the device.
        assertEquals("Private message notifications for rider", settingsText(102));
    }

    @Test
    public void exelateRequestReachesTheServerWithItsQuery() throws Exception {
        openForum(0);
        call(WEB1, "sendExelateRequest", "[{\"url\":\"http://localhost:" + StubServer.DEFAULT_PORT
                + "/exelate?adid=<adId>&lat=<latitude>&lon=<longitude>&ip=<ipAddress>\"}]");
        waitFor("the exelate request", () -> !server.recordedRequests().isEmpty());
        String request = server.recordedRequests().get(0);
        assertTrue(request, request.startsWith("GET /exelate?"));
        String query = request.substring("GET /exelate?".length());
        // Every placeholder is filled: the ad id in UUID form (36 characters of hex digits and
        // dashes), latitude and longitude as 0, and a dotted IP address.
        assertTrue(query, query.matches("adid=[0-9a-f-]{36}&lat=0&lon=0&ip=[0-9.]+"));
    }

    @Test
    public void forumRestoredWithItsActivityIsDestroyedWithIt() throws Exception {
        ActivityController<DashboardActivity> controller = startDashboard(new Intent());
        dashboard = controller.get();
        openForum(0);
        String forumUrl = shadowOf(web(WEB1)).getLastLoadedUrl();

        // recreate() builds a new activity; the restored WEB1 must show the same page as before.
        dashboard = controller.recreate().get();
        CordovaWebView restored = web(WEB1);
        assertEquals(forumUrl, shadowOf(restored).getLastLoadedUrl());
        controller.pause().stop().destroy();
        // Destroying the activity leaves the restored web view on about:blank.
        assertEquals("about:blank", shadowOf(restored).getLastLoadedUrl());
    }

    @Test
    public void fileChooserGetsThePickedFileBack() throws Exception {
        openForum(0);
        Uri[] picked = new Uri[1];
        web(WEB1).getWebChromeClient().openFileChooser(uri -> picked[0] = uri);
        // peek leaves the request queued, so the next get returns the same request and takes it
        // off the queue.
        Intent chooser = shadowOf(dashboard).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals(5173, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);

        Uri file = Uri.parse("content://media/external/images/media/12");
        // The result goes to the activity with the chooser intent it started, and the picked URI
        // must reach the page's callback.
        shadowOf(dashboard).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0]);
    }

    // ---- helpers ----

    private void open(Intent intent) throws Exception {
        dashboard = startDashboard(intent).get();
    }

    /** Opens the dashboard and the forum at this directory row in the first web view. */
    private void openForum(int row) throws Exception {
        // Reuses a dashboard a test has already opened, as the sign-in test does after
        // registration.
        if (dashboard == null) {
            open(new Intent());
        }
        // The first forum lands in WEB1 only once its preloaded page has reported browserReady.
        browserReadyInPreloaded(WEB1);
        tapForum(row);
        call(WEB1, "forumReady", "[]");
        // Gives the reveal the same 700 ms the tests use before checking visibility.
        idle(700);
    }

    /** The preloaded page (it loads once the dashboard's data is refreshed) reports ready. */
    private void browserReadyInPreloaded(int container) throws Exception {
        waitFor("the preloaded page", () -> shadowOf(web(container)).getLastLoadedUrl() != null);
        call(container, "browserReady", "[]");
    }

    private void tapForum(int row) {
        ListView list = (ListView) view(R.id.directoryList);
        // Clicks a freshly built row view; idle(0) then runs the work the click posted to the main
        // looper.
        list.performItemClick(list.getAdapter().getView(row, null, list), row,
                list.getItemIdAtPosition(row));
        idle(0);
    }

    /** The page's cordova.exec(...) into CordovaBridge; returns the call's callback id. */
    private String call(int container, String action, String args) {
        String callbackId = "CordovaBridge" + (++callbackIds);
        // The same entry point the page's cordova.exec reaches, so the plugin sees the call as it
        // would from the page.
        web(container).pluginManager.exec("CordovaBridge", action, callbackId, args);
        idle(0);
        return callbackId;
    }

    /** As cordova.js starts its bridge: prompt('', 'gap_init:0') (polling) gives the secret. */
    private static int initBridge(CordovaWebView web) {
        // The prompt's answer is the bridge secret, which every later poll must send.
        return Integer.parseInt(pagePrompt(web, "", "gap_init:0"));
    }

    /** As cordova.js polls for native-to-JS messages: prompt('0', 'gap_poll:' + secret). */
    private static String poll(CordovaWebView web, int secret) {
        return pagePrompt(web, "0", "gap_poll:" + secret);
    }

    /** One message of a polled batch, without its length prefix. */
    private static String unpack(String batch) {
        // A batch is "<length> <message>"; e.g. "9 S11 a sOK" gives space 1, 9 == 11 - 1 - 1, and
        // returns "S11 a sOK".
        int space = batch.indexOf(' ');
        assertEquals(batch, Integer.parseInt(batch.substring(0, space)),
                batch.length() - space - 1);
        return batch.substring(space + 1);
    }

    private int refreshes() {
        return server.requestCount("/appinfo") + server.requestCount("/ping");
    }

    private void assertRoute(String route, int container) {
        String url = shadowOf(web(container)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///"));
        // Cutting at "/files/index.html" drops the files directory, which differs between runs;
        // e.g. ".../files/index.html?nativeversion=1.3.1#/forumsite/102" matches INDEX +
        // "#/forumsite/102".
        assertEquals(INDEX + route, url.substring(url.indexOf("/files/index.html")));
    }

    private String settingsText(int forumId) {
        // Builds a new settings screen for the forum each time, so the text reflects what is
        // stored at that moment.
        Intent intent = new Intent(dashboard, FavoriteSettingsActivity.class)
                .putExtra("com.renvirix.forumId", forumId);
        Activity settings = Robolectric.buildActivity(FavoriteSettingsActivity.class, intent)
                .setup().get();
        return ((TextView) settings.findViewById(R.id.favSettingsPushNotificationText))
                .getText().toString();
    }

    private static PublisherAdView adIn(ViewGroup container) {
        PublisherAdView found = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof PublisherAdView) {
                // More than one ad view in the container fails the test; no ad view returns null.
                assertNull("one fixed bottom ad", found);
                found = (PublisherAdView) container.getChildAt(i);
            }
        }
        return found;
    }

    private static String extras(PublisherAdView ad, String key) {
        // Reads the targeting value that was loaded into the ad under the AdMob adapter's key.
        return ad.getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString(key);
    }

    private CordovaFragment fragment(int container) {
        // Fragments are tagged "webAppFragment" + container id, so this finds the forum fragment
        // in that container.
        return (CordovaFragment) dashboard.getSupportFragmentManager()
                .findFragmentByTag("webAppFragment" + container);
    }

    private CordovaWebView web(int container) {
        return fragment(container).cordovaWebView;
    }

    private View view(int id) {
        return dashboard.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Runs every main-looper task due within the span; idle(0) runs only tasks that are due
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}

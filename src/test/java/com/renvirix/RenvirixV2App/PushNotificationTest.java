/*
 * Checks that a push message delivered as a broadcast becomes one system notification and that
 * tapping it opens the topic it names. The notification's content intent is started as the
 * dashboard, the page preloaded in the second container reports ready, and the topic route is then
 * expected in the first container's web view.
 */
package com.renvirix.RenvirixV2App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.renvirix.RenvirixV2App.UI.Activities.DashboardActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PushNotificationTest extends AppTestBase {

    @Test
    public void pushMessageBecomesNotificationThatOpensItsTopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Built like a message from the push service: the RECEIVE action with the app's package as
        // its category, and its data as string extras.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("title", "New reply")
                .putExtra("message", "Someone answered your topic")
                .putExtra("forumId", "101")
                .putExtra("topicId", "55");
        app.sendBroadcast(push);
        NotificationManager notificationManager =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The broadcast may be handled off the test thread, so the test waits until exactly one
        // notification is posted rather than checking at once.
        waitFor("the notification", () -> shadowOf(notificationManager).size() == 1);

        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("New reply", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Someone answered your topic",
                notification.extras.getString(Notification.EXTRA_TEXT));

        // The saved intent is the one wrapped in the pending intent, so the test can start what a
        // tap would start.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
        DashboardActivity dashboard = startDashboard(opened).get();
        CordovaWebView preloaded = (CordovaWebView) dashboard.findViewById(R.id.webAppContainer2)
                .findViewById(R.id.cordovaView);
        // As in the other dashboard tests, a route waits for the preloaded page to report ready,
        // and the forum then loads into the first container.
        preloaded.pluginManager.exec("CordovaBridge", "browserReady", "cb1", "[]");
        WebView forumView = dashboard.findViewById(R.id.webAppContainer1).findViewById(R.id.cordovaView);
        waitFor("the topic to load", () -> shadowOf(forumView).getLastLoadedUrl() != null);

        String url = shadowOf(forumView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///" + app.getFilesDir() + "/index.html?"));
        // forumId 101 and topicId 55 from the push turn into the route
        // "&forumId=101&route=topics&routeId=55".
        assertTrue(url, url.endsWith("&forumId=101&route=topics&routeId=55"));
    }
}

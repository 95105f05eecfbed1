/*
 * Turns each incoming push broadcast into one system notification. The string extras are parsed
 * into PushNotificationData, whose route data goes as JSON to DashboardActivity through a
 * PendingIntent. A broadcast without extras is ignored.
 */
package com.renvirix.RenvirixV2App.Services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.renvirix.RenvirixV2App.Helpers.Messages;
import com.renvirix.RenvirixV2App.Models.PushNotificationData;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.UI.Activities.DashboardActivity;

/**
 * Receives GCM push messages and posts each as a notification whose tap opens the dashboard on
 * the message's route.
 */
public class PushNotificationReceiver extends BroadcastReceiver {
    /**
     * Counts notifications posted in this process; it starts again from 0 when the process
     * restarts.
     */
    private static int mNotificationId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        PushNotificationData data = new PushNotificationData(
                extras.getString("title"),
                extras.getString("message"),
                getId(extras, "forumId"),
                getId(extras, "subForumId"),
                getId(extras, "topicId"),
                getId(extras, "pmId"));

        Intent dashboardIntent = new Intent(context, DashboardActivity.class);
        dashboardIntent.putExtra(Messages.ROUTE_DATA, data.getRouteData().toJsonString());
        // Needed to start an activity from a receiver's context, which is not an activity.
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // This number is both the notification id and the PendingIntent request code. Intents that
        // differ only in extras would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT
        // would overwrite the route of earlier notifications.
        int notificationId = ++mNotificationId;
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
                dashboardIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(data.getTitle())
                .setContentText(data.getMessage())
                .setAutoCancel(true)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * GCM delivers every field as a string; a missing or non-number id counts as absent (-1).
     */
    private static int getId(Bundle extras, String key) {
        try {
            // parseInt also throws NumberFormatException for null, so an absent key ends in the
            // catch as well; e.g. "42" gives 42, "abc" gives -1.
            return Integer.parseInt(extras.getString(key));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

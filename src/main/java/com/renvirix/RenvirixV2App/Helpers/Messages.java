/*
 * Holds shared string keys and codes used across the app; the private constructor prevents
 * instances, so members are reached statically.
 */
package com.renvirix.RenvirixV2App.Helpers;

public class Messages {
    private Messages() {}

    public static final String SHOW_CLOSE_BUTTON = "com.renvirix.closeDashboard";
    public static final String REFRESH_LIST = "com.renvirix.refreshList";
    public static final String NOTIFICATION_DATA = "com.renvirix.notificationData";
    public static final String ROUTE_DATA = "com.renvirix.routeData";
    public static final String FORUM_ID = "com.renvirix.forumId";
    public static final String PRELOAD_EMPTY_ROUTE = "com.renvirix.preloadEmptyRoute";
    public static int FavoriteSettingsRequestCode = 451;

    /**
     * Error codes the web content sends to CordovaBridge.reportError as its first argument.
     */
    public static class CORDOVA_ERROR {
        public static final String NO_INTERNET = "NO_INTERNET";
    }
}

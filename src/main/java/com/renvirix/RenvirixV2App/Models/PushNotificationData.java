/*
 * Holds a notification's title and message, plus a route built from the forum, sub forum, topic
 * and message ids passed in.
 */
package com.renvirix.RenvirixV2App.Models;

public class PushNotificationData {
    private String title;
    private String message;
    private RouteData routeData;

    public String getTitle() { return this.title; }
    public String getMessage() { return this.message; }
    public RouteData getRouteData() { return this.routeData; }

    public PushNotificationData(String title, String message, int forumId, int subForumId, int topicId, int pmId) {
        this.title = title;
        this.message = message;
        // The forum id seeds the route builder, and the other three ids are chained on before
        // build.
        this.routeData = new RouteData.Builder(forumId).subForumId(subForumId).topicId(topicId).pmId(pmId).build();
    }
}

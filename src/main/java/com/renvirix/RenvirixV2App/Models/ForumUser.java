/*
 * Holds a user's identity on one forum plus two push notification switches. The user can be read
 * from JSON, created empty for a forum, or written back to JSON under the same keys.
 */
package com.renvirix.RenvirixV2App.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class ForumUser {
    private int forumId;
    private int userId;
    private String username;
    private boolean pushNotificationsEnabled;
    private boolean newPostPushNotificationsEnabled;

    public int getUserId() {
        return userId;
    }

    public int getForumId() {
        return forumId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isPushNotificationsEnabled() {
        return pushNotificationsEnabled;
    }

    public boolean isNewPostPushNotificationsEnabled() {
        return newPostPushNotificationsEnabled;
    }

    public void setPushNotificationsEnabled(boolean pushNotificationsEnabled) {
        this.pushNotificationsEnabled = pushNotificationsEnabled;
    }

    public void setNewPostPushNotificationsEnabled(boolean newPostPushNotificationsEnabled) {
        this.newPostPushNotificationsEnabled = newPostPushNotificationsEnabled;
    }

    /**
     * Forum id, user id and username are required, and a missing or unconvertible one throws
     * JSONException. Both notification flags default to true when absent.
     */
    public ForumUser(JSONObject jsonObject) throws JSONException {
        this.forumId = jsonObject.getInt("forumId");
        this.userId = jsonObject.getInt("userId");
        this.username = jsonObject.getString("username");
        this.pushNotificationsEnabled = jsonObject.optBoolean("pushNotificationsEnabled", true);
        this.newPostPushNotificationsEnabled = jsonObject.optBoolean("newPostPushNotificationsEnabled", true);
    }

    /**
     * Builds a placeholder with user id 0, an empty username and both flags false. This differs
     * from the JSON constructor, where absent flags mean true.
     */
    private ForumUser(int forumId) {
        this.forumId = forumId;
        this.userId = 0;
        this.username = "";
        this.pushNotificationsEnabled = false;
        this.newPostPushNotificationsEnabled = false;
    }

    public static ForumUser emptyForumUser(int forumId) {
        return new ForumUser(forumId);
    }

    /**
     * Produces a string that the JSON constructor accepts back. On a JSONException it returns the
     * empty string instead of throwing.
     */
    public String toJsonString() {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("forumId", this.forumId);
            jsonObject.put("userId", this.userId);
            jsonObject.put("username", this.username);
            jsonObject.put("pushNotificationsEnabled", this.pushNotificationsEnabled);
            jsonObject.put("newPostPushNotificationsEnabled", this.newPostPushNotificationsEnabled);
            return jsonObject.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Two users are equal when user id, forum id and username all match. The notification flags
     * are ignored, so toggling them does not change equality. A null or non-ForumUser argument
     * gives false.
     */
    @Override
    public boolean equals(Object o) {
        return ForumUser.class.isInstance(o)
                && (this.getUserId() == ((ForumUser)o).getUserId())
                && (this.getForumId() == ((ForumUser)o).getForumId())
                && (this.getUsername().equals(((ForumUser)o).getUsername()));
    }
}

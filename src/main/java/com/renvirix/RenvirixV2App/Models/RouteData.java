/*
 * Describes a navigation target: a required forum id plus optional sub-forum, topic and
 * private-message ids, a forum name and a directory image URL, assembled through the nested
 * Builder. A Builder starts either from a bare forum id with every optional field defaulted, or
 * from a JSON object whose keys match those written by toJsonString, so a serialised route can be
 * read back with the same field values. Absent ids are held as -1, and the has* checks test
 * against that.
 */
package com.renvirix.RenvirixV2App.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteData {
    private int forumId;
    private int subForumId;
    private int topicId;
    private int pmId;
    private String forumName;
    private String directoryImageUrl;

    /**
     * Copies every field from the builder, so later builder changes do not affect a route already
     * built.
     */
    public RouteData(RouteData.Builder builder) {
        this.forumId = builder.forumId;
        this.subForumId = builder.subForumId;
        this.topicId = builder.topicId;
        this.pmId = builder.pmId;
        this.forumName = builder.forumName;
        this.directoryImageUrl = builder.directoryImageUrl;
    }

    public int getForumId() {
        return forumId;
    }

    public int getSubForumId() {
        return subForumId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getPmId() {
        return pmId;
    }

    /**
     * Any id of 0 or above counts as present, so 0 reports true and -1 reports false; a route
     * built from only a forum id reports false for all three checks.
     */
    public boolean hasSubForumId() {
        return subForumId > -1;
    }

    public boolean hasTopicId() {
        return topicId > -1;
    }

    public boolean hasPmId() {
        return pmId > -1;
    }

    public String getForumName() {
        return forumName;
    }

    public String getDirectoryImageUrl() {
        return directoryImageUrl;
    }

    /**
     * Returns null when a JSONException is thrown. Otherwise every field is written, including -1
     * ids, which the JSON Builder constructor reads back as the same -1.
     */
    public String toJsonString() {
        String routeData = null;

        try {
            JSONObject routeDataJson = new JSONObject();
            routeDataJson.put("forumId", this.forumId);
            routeDataJson.put("subForumId", this.subForumId);
            routeDataJson.put("topicId", this.topicId);
            routeDataJson.put("pmId", this.pmId);
            routeDataJson.put("forumName", this.forumName);
            routeDataJson.put("directoryImageUrl", this.directoryImageUrl);

            routeData = routeDataJson.toString();
        } catch (JSONException e) {
        }

        return routeData;
    }

    public static class Builder {
        private int forumId;
        private int subForumId;
        private int topicId;
        private int pmId;
        private String forumName;
        private String directoryImageUrl;

        /**
         * Optional ids start at -1 and strings at empty, so any setter left uncalled keeps the
         * matching has* check false.
         */
        public Builder(int forumId) {
            this.forumId = forumId;
            this.subForumId = -1;
            this.topicId = -1;
            this.pmId = -1;
            this.forumName = "";
            this.directoryImageUrl = "";
        }

        /**
         * forumId is required, and getInt throws JSONException when it is missing or not a number;
         * every other key falls back to the same defaults as the forum-id constructor.
         */
        public Builder(JSONObject routeDataJson) throws JSONException {
            this.forumId = routeDataJson.getInt("forumId");
            this.subForumId = routeDataJson.optInt("subForumId", -1);
            this.topicId = routeDataJson.optInt("topicId", -1);
            this.pmId = routeDataJson.optInt("pmId", -1);
            this.forumName = routeDataJson.optString("forumName", "");
            this.directoryImageUrl = routeDataJson.optString("directoryImageUrl", "");
        }

        public RouteData.Builder subForumId(int subForumId) {
            this.subForumId = subForumId;

            return this;
        }

        public RouteData.Builder topicId(int topicId) {
            this.topicId = topicId;

            return this;
        }

        public RouteData.Builder pmId(int pmId) {
            this.pmId = pmId;

            return this;
        }

        public RouteData.Builder forumName(String forumName) {
            this.forumName = forumName;

            return this;
        }

        public RouteData.Builder directoryImageUrl(String directoryImageUrl) {
            this.directoryImageUrl = directoryImageUrl;

            return this;
        }

        /**
         * Setters return this, so calls chain, e.g. new Builder(3).topicId(7).build() gives
         * hasTopicId() true and hasPmId() false.
         */
        public RouteData build() {
            return new RouteData(this);
        }
    }

}

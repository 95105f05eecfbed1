/*
 * Holds one forum of the directory. Every field is fixed at build time except the favorite flag.
 * Forums are made only through the nested Builder, either field by field or straight from a JSON
 * object. The builder's JSON constructor and toJsonObject use the same twelve keys, so an object
 * written by toJsonObject can be passed back to new Builder(obj) and built again.
 */
package com.renvirix.RenvirixV2App.Models;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryForum {
    private int forumId;
    private String forumName;
    private String forumTitle;
    private String coverPhotoUrl;
    private String directoryPhotoUrl;
    private String forumUrl;
    /**
     * Read with optInt, so a missing key yields 0.
     */
    private int sortOrder;
    /**
     * The three counts are kept as already-formatted strings, not numbers, so they are shown as
     * received and cannot be summed or compared numerically.
     */
    private String formattedTopicsCount;
    private String formattedPostsCount;
    private String formattedMembersCount;
    /**
     * This is the only field with a setter, so it can change after build. toJsonObject writes its
     * current value.
     */
    private boolean isFavorite;
    private boolean isDevMode;

    public int getForumId() {
        return forumId;
    }

    public String getForumName() {
        return forumName;
    }

    public String getForumTitle() {
        return forumTitle;
    }

    public String getCoverPhotoUrl() {
        return coverPhotoUrl;
    }

    public String getDirectoryPhotoUrl() {
        return directoryPhotoUrl;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getFormattedTopicsCount() {
        return formattedTopicsCount;
    }

    public String getFormattedPostsCount() {
        return formattedPostsCount;
    }

    public String getFormattedMembersCount() {
        return formattedMembersCount;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        this.isFavorite = favorite;
    }

    public boolean isDevMode() {
        return this.isDevMode;
    }

    /**
     * Collects the field values before construction. Each setter returns the builder itself so
     * calls can be chained, e.g. new Builder().forumId(3).forumName("a").build().
     */
    public static class Builder {
        private int forumId;
        private String forumName;
        private String forumTitle;
        private String coverPhotoUrl;
        private String directoryPhotoUrl;
        private String forumUrl;
        private int sortOrder;
        private String formattedTopicsCount;
        private String formattedPostsCount;
        private String formattedMembersCount;
        /**
         * Both flags default to false, the same value optBoolean gives for an absent key, so the
         * two constructors agree when a flag is not supplied.
         */
        private boolean isFavorite = false;
        private boolean isDevMode = false;

        public Builder() {
        }

        /**
         * Fills every field with opt getters, so missing keys never throw. Absent ints become 0,
         * absent strings become the empty string and absent booleans become false. Values that
         * cannot be converted fall to the same defaults.
         */
        public Builder(JSONObject obj) {
            this.forumId = obj.optInt("forumId");
            this.forumName = obj.optString("forumName");
            this.forumTitle = obj.optString("forumTitle");
            this.directoryPhotoUrl = obj.optString("directoryPhotoUrl");
            this.coverPhotoUrl = obj.optString("coverPhotoUrl");
            this.forumUrl = obj.optString("forumUrl");
            this.sortOrder = obj.optInt("sortOrder");
            this.formattedTopicsCount = obj.optString("formattedTopicsCount");
            this.formattedPostsCount = obj.optString("formattedPostsCount");
            this.formattedMembersCount = obj.optString("formattedMembersCount");
            this.isFavorite = obj.optBoolean("isFavorite");
            this.isDevMode = obj.optBoolean("isDevMode");
        }

        public Builder forumId(int forumId) {
            this.forumId = forumId;
            return this;
        }

        public Builder forumTitle(String forumTitle) {
            this.forumTitle = forumTitle;
            return this;
        }

        public Builder forumName(String forumName) {
            this.forumName = forumName;
            return this;
        }

        public Builder directoryPhotoUrl(String directoryPhotoUrl) {
            this.directoryPhotoUrl = directoryPhotoUrl;
            return this;
        }

        public Builder coverPhotoUrl(String coverPhotoUrl) {
            this.coverPhotoUrl = coverPhotoUrl;
            return this;
        }

        public Builder forumUrl(String forumUrl) {
            this.forumUrl = forumUrl;
            return this;
        }

        public Builder sortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Builder formattedTopicsCount(String formattedTopicsCount) {
            this.formattedTopicsCount = formattedTopicsCount;
            return this;
        }

        public Builder formattedPostsCount(String formattedPostsCount) {
            this.formattedPostsCount = formattedPostsCount;
            return this;
        }

        public Builder formattedMembersCount(String formattedMembersCount) {
            this.formattedMembersCount = formattedMembersCount;
            return this;
        }

        public Builder isFavorite(boolean isFavorite) {
            this.isFavorite = isFavorite;
            return this;
        }

        public Builder isDevMode(boolean isDevMode) {
            this.isDevMode = isDevMode;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new forum from the builder's current
         * values.
         */
        public DirectoryForum build() {
            return new DirectoryForum(this);
        }
    }

    /**
     * Private, so the builder is the only way to create a forum. It copies each builder field one
     * to one.
     */
    private DirectoryForum(Builder builder) {
        this.forumId = builder.forumId;
        this.forumName = builder.forumName;
        this.forumTitle = builder.forumTitle;
        this.directoryPhotoUrl = builder.directoryPhotoUrl;
        this.coverPhotoUrl = builder.coverPhotoUrl;
        this.forumUrl = builder.forumUrl;
        this.sortOrder = builder.sortOrder;
        this.formattedTopicsCount = builder.formattedTopicsCount;
        this.formattedPostsCount = builder.formattedPostsCount;
        this.formattedMembersCount = builder.formattedMembersCount;
        this.isFavorite = builder.isFavorite;
        this.isDevMode = builder.isDevMode;
    }

    /**
     * Writes the fields under the same keys the JSON builder reads. A string field left null by
     * the no-argument builder is dropped, because org.json removes a key that is put with a null
     * value. Reading that object back then gives the empty string for the field.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject object = new JSONObject();
            object.put("forumId", this.forumId);
            object.put("forumName", this.forumName);
            object.put("forumTitle", this.forumTitle);
            object.put("directoryPhotoUrl", this.directoryPhotoUrl);
            object.put("coverPhotoUrl", this.coverPhotoUrl);
            object.put("forumUrl", this.forumUrl);
            object.put("sortOrder", this.sortOrder);
            object.put("formattedTopicsCount", this.formattedTopicsCount);
            object.put("formattedPostsCount", this.formattedPostsCount);
            object.put("formattedMembersCount", this.formattedMembersCount);
            object.put("isFavorite", this.isFavorite);
            object.put("isDevMode", this.isDevMode);

            return object;
        }
        catch (JSONException e) {
            // Returns null instead of a partial object if any put fails.
            return null;
        }
    }
}

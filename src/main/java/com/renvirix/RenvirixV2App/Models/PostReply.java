package com.renvirix.RenvirixV2App.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostReply {

    /**
     * Post reply JSON object data
     *
     *      forumId: number      // Directory ID Topic was created in [REQUIRED]
     *      subForumId: number   // Sub forum ID Topic was created in [REQUIRED]
     *      topicId: number      // ID of the existing topic, absent for a new topic
     *      userId: number       // The logged in user's ID [REQUIRED]
     *      username: string     // The logged in user's username [REQUIRED]
     *      avatarUrl: string    // The user's avatar URL [REQUIRED]
     *      postText: string     // Initial text of the post
     *      pluginUrl: string    // Plugin endpoint for posting [REQUIRED]
     *      uploadLimits: {      // The upload limits by file type, for any attachments (images) in the post [REQUIRED]
     *          jpg: {             // Image type
     *              height: 1000,
     *              width: 1000,
     *              size: 20097
     *          },
     *          gif: {             // Image type
     *              height: 250,
     *              width: 250,
     *              size: 20097
     *          }
     *      },
     *      editData: {          // If exists editing a post instead
     *          postId: number,
     *          attachments: [ { id, url } ]
     *      }
     *
     */

    private int forumId;
    private int subForumId;
    private int topicId;
    private int userId;
    private String username;
    private String avatarUrl;
    private String postText;
    private String pluginUrl;
    private JSONObject uploadLimits;
    private JSONObject editData;

    public int getForumId() { return this.forumId; }
    public int getSubForumId() { return this.subForumId; }
    public int getUserId() { return this.userId; }
    public String getUsername() { return this.username; }
    public String getAvatarUrl() { return this.avatarUrl; }
    public String getPostText() { return this.postText; }
    public int getTopicId() { return topicId; }
    public String getPluginUrl() { return this.pluginUrl; }

    public int getEditPostId() {
        return editData != null ? editData.optInt("postId", 0) : 0; }

    /**
     * Returns null when there is no limit entry for the type.
     */
    public UploadLimit getUploadLimit(String type) {
        try {
            JSONObject obj = this.uploadLimits.getJSONObject(type);
            if (obj != null) {
                return new UploadLimit(obj);
            }
        }
        catch (JSONException e) {

        }

        return null;
    }

    public boolean isEditMode() { return editData != null; }
    /**
     * A topic ID of -1 marks a new topic; the constructor uses -1 when the key is absent.
     */
    public boolean isNewTopicMode() { return this.getTopicId() == -1; }

    public class UploadLimit {
        private int height;
        private int width;
        private int size;

        public int getHeight() { return this.height; }
        public int getWidth() { return this.width; }
        public int getSize() { return this.size; }

        public UploadLimit(JSONObject obj) throws JSONException {
            this.height = obj.getInt("height");
            this.width = obj.getInt("width");
            this.size = obj.getInt("size");
        }
    }

    /**
     * Attachments that already exist on a post being edited. They have a server URL and ID but no
     * thumbnail or local URI.
     */
    public List<PostAttachment> getEditAttachments() {
        List<PostAttachment> attachments = new ArrayList<PostAttachment>();

        if (editData != null) {
            JSONArray jsonAttachments = editData.optJSONArray("attachments");
            // Requires an "attachments" array whenever editData is present; optJSONArray returns
            // null otherwise, and this loop would then throw.
            for (int i = 0; i < jsonAttachments.length(); i++) {
                JSONObject obj = jsonAttachments.optJSONObject(i);
                if (obj != null) {
                    PostAttachment attachment = new PostAttachment(obj.optString("url"), null, null);
                    attachment.setAttachmentId(obj.optString("id"));
                    attachments.add(attachment);
                }
            }
        }

        return attachments;
    }

    public PostReply(JSONObject jsonObject) throws JSONException {
        this.forumId = jsonObject.getInt("forumId");
        this.subForumId = jsonObject.getInt("subForumId");
        // -1 when the key is absent, which switches this reply into new-topic mode.
        this.topicId = jsonObject.optInt("topicId", -1);
        this.userId = jsonObject.getInt("userId");
        this.username = jsonObject.getString("username");
        this.avatarUrl = jsonObject.getString("avatarUrl");
        this.postText = jsonObject.optString("postText", "");
        this.pluginUrl = jsonObject.getString("pluginUrl");
        this.uploadLimits = jsonObject.getJSONObject("uploadLimits");
        this.editData = jsonObject.optJSONObject("editData");
    }

    public String toJsonString() {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("forumId", this.forumId);
            jsonObject.put("subForumId", this.subForumId);
            // A -1 topic ID is written back out, and reading it in again keeps new-topic mode.
            jsonObject.put("topicId", this.topicId);
            jsonObject.put("userId", this.userId);
            jsonObject.put("username", this.username);
            jsonObject.put("avatarUrl", this.avatarUrl);
            jsonObject.put("postText", this.postText);
            jsonObject.put("pluginUrl", this.pluginUrl);
            jsonObject.put("uploadLimits", this.uploadLimits);
            // When editData is null, put removes the key, so edit mode stays off after a round
            // trip.
            jsonObject.put("editData", this.editData);

            return jsonObject.toString();
        }
        catch(JSONException e) {
            return null;
        }
    }
}

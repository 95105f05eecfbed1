/*
 * Holds the app account's credentials and push-registration details, built either field by field
 * or from a JSON object and written back by toJsonString under the same keys, so a stored user can
 * be rebuilt. getSignature derives a per-request value from the security token, the current Unix
 * time and the user key, and the services pass it with the user and install ids when building
 * server URLs. The push token and its app version are the only fields that change after
 * construction.
 */
package com.renvirix.RenvirixV2App.Models;

import com.renvirix.RenvirixV2App.Helpers.UtilsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private long userId;
    private String userKey;
    private String password;
    private String securityToken;
    private String pushToken;
    private long installId;
    private int pushTokenAppVersion;

    public User(long userId, String userKey, String password, String securityToken,
                String pushToken, long installId, int pushTokenAppVersion) {
        this.userId = userId;
        this.userKey = userKey;
        this.password = password;
        this.securityToken = securityToken;
        this.pushToken = pushToken;
        this.installId = installId;
        this.pushTokenAppVersion = pushTokenAppVersion;
    }

    /**
     * Every key except pushTokenAppVersion is required and a missing one throws JSONException; a
     * stored user without the version gets 0.
     */
    public User(JSONObject userJson) throws JSONException {
        this.userId = userJson.getLong("userId");
        this.userKey = userJson.getString("userKey");
        this.password = userJson.getString("password");
        this.securityToken = userJson.getString("securityToken");
        this.pushToken = userJson.getString("pushToken");
        this.installId = userJson.getLong("installId");
        this.pushTokenAppVersion = userJson.optInt("pushTokenAppVersion", 0);
    }

    public long getUserId() {
        return userId;
    }

    public String getUserKey() {
        return userKey;
    }

    public String getPassword() {
        return password;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getPushToken() {
        return pushToken;
    }

    public long getInstallId() {
        return installId;
    }

    /**
     * MD5 of securityToken, timestamp and userKey joined in that order; because the timestamp is
     * read on each call, the result depends on when it is called rather than being fixed for the
     * user.
     */
    public String getSignature() {
        return UtilsHelper.getMd5Hash(
                this.getSecurityToken() + UtilsHelper.getUnixTimestamp() + this.getUserKey()
        );
    }

    /**
     * Token and version are updated together so the stored version always belongs to the current
     * token.
     */
    public void updatePushToken(String pushToken, int pushTokenAppVersion) {
        this.pushToken = pushToken;
        this.pushTokenAppVersion = pushTokenAppVersion;
    }

    public int getPushTokenAppVersion() {
        return this.pushTokenAppVersion;
    }

    /**
     * Returns an empty string, not null, when a JSONException is thrown.
     */
    public String toJsonString() {
        String userJson = "";

        try {
            JSONObject jsonUser = new JSONObject();
            jsonUser.put("userId", this.userId);
            jsonUser.put("userKey", this.userKey);
            jsonUser.put("password", this.password);
            jsonUser.put("securityToken", this.securityToken);
            jsonUser.put("pushToken", this.pushToken);
            jsonUser.put("installId", this.installId);
            jsonUser.put("pushTokenAppVersion", this.pushTokenAppVersion);

            userJson = jsonUser.toString();
        } catch (JSONException e) {
        }

        return userJson;
    }
}

/*
 * Gives the app one access point to its registered user. Reading and saving go through
 * LocalStorageService; registration and push-token updates are POSTs to URLs from
 * ServerServiceBase. SyncHttpClient runs each request on the calling thread and calls the handler
 * before post returns, so registration can pass its result out of the handler through a
 * one-element array.
 */
package com.renvirix.RenvirixV2App.Services;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.renvirix.RenvirixV2App.Helpers.UtilsHelper;
import com.renvirix.RenvirixV2App.Models.User;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's registered user: kept in local storage, registered on the backend and its push token
 * kept up to date there. The server calls are synchronous; callers run them in the background.
 */
public class UserService extends ServerServiceBase {
    /**
     * Set in the constructor; the registration handler reads it for the app version.
     */
    private static Context mContext;
    private static LocalStorageService mLocalStorageService;

    private static UserService mInstance = null;

    protected UserService(Context context) {
        super(context);

        mContext = context;
        mLocalStorageService = LocalStorageService.getInstance(mContext);
    }

    public static UserService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UserService(context.getApplicationContext());
        }

        return mInstance;
    }

    public User getUserFromStorage() {
        return mLocalStorageService.getUser();
    }

    public void saveUserToStorage(User user) {
        mLocalStorageService.saveUser(user);
    }

    /**
     * Registers a new user on the backend; returns it, or null when the server refused or could
     * not be reached.
     */
    public User registerNewUserToServer(final String password, String deviceId,
                                        final String pushToken, String appId) {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("app_id", appId);
        postParams.put("device_id", deviceId);
        postParams.put("password", password);
        postParams.put("push_token", pushToken);

        // A final one-element array, because the anonymous handler can only capture final locals
        // but must hand back the user; it stays null unless a success response carries a user id.
        final User[] registeredUser = new User[1];
        new SyncHttpClient().post(getRegisterUserUrl(), new RequestParams(postParams),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // -1 marks a response without user_id; then no user is built and the
                        // method returns null.
                        long userId = response.optLong("user_id", -1);
                        if (userId != -1) {
                            // The password and push token that were sent are kept on the user,
                            // next to the server's key, token and install id; the app version is
                            // the current versionCode, or 0 if it can't be read.
                            registeredUser[0] = new User(userId, response.optString("user_key"),
                                    password, response.optString("security_token"), pushToken,
                                    response.optLong("install_id"),
                                    UtilsHelper.getAppVersion(mContext));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        // Only logged; registeredUser[0] stays null, and that is what the caller
                        // gets.
                        Log.e("UserService", "Failed to register the user", throwable);
                    }
                });

        return registeredUser[0];
    }

    public void updatePushTokenOnServer(User user) {
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("push_token", user.getPushToken());
        // The app version stored with the token is sent too, as decimal text.
        postParams.put("app_version", Integer.toString(user.getPushTokenAppVersion()));

        String url = getUpdatePushTokenUrl(user.getSignature(), user.getUserId(),
                user.getInstallId());
        // Nothing is returned or saved locally: success is ignored and failure is only logged.
        new SyncHttpClient().post(url, new RequestParams(postParams), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Log.e("UserService", "Failed to update the push token", throwable);
            }
        });
    }
}

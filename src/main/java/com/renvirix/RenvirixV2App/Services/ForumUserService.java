/*
 * Keeps per-forum login details in local storage and mirrors them to the server for favorited
 * forums. Saving or removing a forum user writes local storage first, then, if DashboardService
 * reports that forum as a favorite, posts the details to the add-favorite endpoint signed with the
 * stored app user. Removal posts an empty forum user for that forum in place of the removed one.
 * The service is a singleton whose context and storage handle are static and set by the
 * constructor.
 */
package com.renvirix.RenvirixV2App.Services;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renvirix.RenvirixV2App.Models.DirectoryForum;
import com.renvirix.RenvirixV2App.Models.ForumUser;
import com.renvirix.RenvirixV2App.Models.User;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONObject;

public class ForumUserService extends ServerServiceBase {
    private static Context mContext;
    private static LocalStorageService mLocalStorageService;

    private static ForumUserService mInstance = null;

    protected ForumUserService(Context context) {
        super(context);

        mContext = context;
        mLocalStorageService = LocalStorageService.getInstance(mContext);
    }

    /**
     * Keeps the application context, so the static reference does not hold an Activity.
     */
    public static ForumUserService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ForumUserService(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Reads straight from local storage; no server call is made.
     */
    public ForumUser getForumUser(int forumId) {
        return mLocalStorageService.getForumUser(forumId);
    }

    /**
     * Precondition: the forum is in DashboardService's loaded list, since the result of getForum
     * is used directly. Storage is written before the favorite check, so the local save happens
     * even for non-favorites.
     */
    public void saveForumUser(ForumUser forumUser) {
        DashboardService dashboardService = DashboardService.getInstance(mContext);
        DirectoryForum directoryForum = dashboardService.getForum(forumUser.getForumId());

        mLocalStorageService.saveForumUser(forumUser);

        if (directoryForum.isFavorite()) {
            this.updateFavoriteForumUserOnServer(forumUser);
        }
    }

    /**
     * Same precondition as saveForumUser; the local record is removed before any server update.
     */
    public void removeForumUser(int forumId) {
        DashboardService dashboardService = DashboardService.getInstance(mContext);
        DirectoryForum directoryForum = dashboardService.getForum(forumId);

        mLocalStorageService.removeForumUser(forumId);

        if (directoryForum.isFavorite()) {
            // The empty user for forumId is posted with favorite 1, so the forum stays a favorite
            // on the server while its login details are replaced.
            this.updateFavoriteForumUserOnServer(ForumUser.emptyForumUser(forumId));
        }
    }

    /**
     * Always posts favorite as 1 with the forum login, both push flags as 1 or 0 and the app
     * user's push token; skipped when no app user is stored. Only failures are handled, and they
     * are just logged.
     */
    private void updateFavoriteForumUserOnServer(ForumUser forumUser) {
        UserService userService = UserService.getInstance(mContext);
        User user = userService.getUserFromStorage();

        if (user != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("favorite", "1");
            postParams.put("forum_id", Integer.toString(forumUser.getForumId()));
            postParams.put("forum_userid", Integer.toString(forumUser.getUserId()));
            postParams.put("forum_username", forumUser.getUsername());
            postParams.put(
                    "push_notifications_pms",
                    (forumUser.isPushNotificationsEnabled() ? "1" : "0")
            );
            postParams.put(
                    "push_notifications_newposts",
                    (forumUser.isNewPostPushNotificationsEnabled() ? "1" : "0")
            );
            postParams.put("pushtoken", user.getPushToken());

            String url = this.getAddFavoriteUrl(
                    user.getSignature(),
                    user.getUserId(),
                    user.getInstallId()
            );
            client.post(
                    url,
                    new RequestParams(postParams),
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            Log.e(
                                    "ForumUserService",
                                    "Failed to save forum user to server",
                                    throwable
                            );
                        }
                    }
            );
        }
    }
}

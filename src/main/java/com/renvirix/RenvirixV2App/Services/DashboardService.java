/*
 * Loads the forum directory, ad unit ids and web-app release info for the dashboard, either by a
 * full server request or from local storage plus a lighter signed ping, and keeps them in static
 * fields read by the getters. refreshDashboardData picks the path: cached data is used only when a
 * release number is stored, an app user exists and the last full request is at most a day old on
 * the elapsed-realtime clock. Both paths pass the server's release block to updateAppHtml, which
 * rewrites index.html and copies cordova.js into internal storage on a new release, then report
 * through DashboardServiceCallback. Favorite toggles are saved locally, then posted when an app
 * user is stored.
 */
package com.renvirix.RenvirixV2App.Services;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renvirix.RenvirixV2App.Models.DfpAdType;
import com.renvirix.RenvirixV2App.Models.DfpAdsData;
import com.renvirix.RenvirixV2App.Models.DirectoryForum;
import com.renvirix.RenvirixV2App.Models.ForumUser;
import com.renvirix.RenvirixV2App.Models.RenvirixInfo;
import com.renvirix.RenvirixV2App.Models.User;
import com.renvirix.RenvirixV2App.R;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardService extends ServerServiceBase {
    /**
     * All fields are static, so they are shared by every caller and reset whenever the constructor
     * runs; getInstance builds the instance only once.
     */
    private static Context mContext;
    private static LocalStorageService mLocalStorageService;
    private static List<DirectoryForum> mDirectoryForums;
    private static HashMap<DfpAdType, String> mAdUnitIds;
    private static RenvirixInfo mRenvirixInfo;
    /**
     * The server's last_updated value for the forum list in memory, -1 when unknown; the ping path
     * compares against it to decide whether to refetch.
     */
    private static int mForumsLastUpdated;
    private static boolean mDebugModeEnabled;

    private static DashboardService mInstance = null;

    /**
     * Release info starts at 0 until updateAppHtml replaces it, and debug mode is read from
     * storage so a toggle lasts across launches.
     */
    protected DashboardService(Context context) {
        super(context);

        mContext = context;
        mLocalStorageService = LocalStorageService.getInstance(mContext);
        mDirectoryForums = new ArrayList<>();
        mAdUnitIds = new HashMap<>();
        mRenvirixInfo = new RenvirixInfo(0);
        mForumsLastUpdated = -1;
        mDebugModeEnabled = mLocalStorageService.getDebugMode();
    }

    /**
     * Keeps the application context rather than the caller's, so the static field does not hold on
     * to an Activity.
     */
    public static DashboardService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DashboardService(context.getApplicationContext());
        }

        return mInstance;
    }

    /**
     * Flips and persists the flag; it only changes which dev-mode forums the next full server load
     * keeps.
     */
    public void toggleDebugMode() {
        mDebugModeEnabled = !mDebugModeEnabled;

        mLocalStorageService.saveDebugMode(mDebugModeEnabled);
    }

    public boolean isDebugModeEnabled() {
        return mDebugModeEnabled;
    }

    public void refreshDashboardData(final DashboardServiceCallback callbacks) {
        this.refreshDashboardData(false, callbacks);
    }

    public void refreshDashboardData(boolean forceServerData,
                                     final DashboardServiceCallback callbacks) {
        // The stored release number and page hash go to the server and are also the baseline
        // updateAppHtml compares against.
        final int releaseNumber = mLocalStorageService.getReleaseNumber();
        final String indexHtmlHash = mLocalStorageService.getIndexHtmlHash();
        UserService userService = UserService.getInstance(mContext);
        final User user = userService.getUserFromStorage();
        long currentTime = SystemClock.elapsedRealtime();
        long prevRequestTime = mLocalStorageService.getLastAppInfoRequestTime();

        // currentTime >= prevRequestTime handles a reboot, since elapsedRealtime restarts from
        // zero: a stored 90,000,000 with a current 5,000 fails and forces a server load. A stored
        // release number of -1, forceServerData or no app user also force it, and the storage path
        // needs the user to sign its ping.
        if (
                releaseNumber != -1 && !forceServerData &&
                currentTime >= prevRequestTime && (currentTime - prevRequestTime) <= DateUtils.DAY_IN_MILLIS &&
                user != null
        ) {
            populateAppInfoFromStorage(Integer.toString(releaseNumber), indexHtmlHash, user,
                    callbacks);
        } else {
            populateAppInfoFromServer(Integer.toString(releaseNumber), indexHtmlHash, user,
                    callbacks);
        }
    }

    /**
     * Returns a new list so callers cannot reorder or resize the shared one; the DirectoryForum
     * objects inside are the same instances.
     */
    public List<DirectoryForum> getForums() {
        return new ArrayList<>(mDirectoryForums);
    }

    /**
     * Filters on each forum's in-memory favorite flag, keeping list order.
     */
    public List<DirectoryForum> getFavoriteForums() {
        List<DirectoryForum> favoriteForums = new ArrayList<>();

        for (DirectoryForum directoryForum : mDirectoryForums) {
            if (directoryForum.isFavorite()) {
                favoriteForums.add(directoryForum);
            }
        }

        return favoriteForums;
    }

    /**
     * Linear scan that keeps the last match, so with duplicate ids the later entry wins; null when
     * the id is not loaded.
     */
    public DirectoryForum getForum(int forumId) {
        DirectoryForum directoryForum = null;

        for (DirectoryForum forum : mDirectoryForums) {
            if (forum.getForumId() == forumId) {
                directoryForum = forum;
            }
        }

        return directoryForum;
    }

    public boolean hasForum(int forumId) {
        return this.getForum(forumId) != null;
    }

    public boolean hasFavoriteForumsSaved() {
        return mLocalStorageService.hasFavoriteForums();
    }

    /**
     * Does nothing for an id that is not loaded. The flag is flipped and stored before the server
     * call so the post carries the new state.
     */
    public void toggleIsFavorite(int forumId) {
        DirectoryForum directoryForum = this.getForum(forumId);

        if (directoryForum != null) {
            directoryForum.setFavorite(!directoryForum.isFavorite());
            if (directoryForum.isFavorite()) {
                mLocalStorageService.addFavoriteForumId(forumId);
            } else {
                mLocalStorageService.removeFavoriteForumId(forumId);
            }

            this.addOrRemoveFavoriteForumOnServer(directoryForum);
        }
    }

    public DfpAdsData getDfpAds() {
        return new DfpAdsData(mAdUnitIds);
    }

    /**
     * 0 until updateAppHtml has handled a response, and 0 too when that response has no renvirix
     * block or release_number.
     */
    public int getWebAppReleaseNumber() {
        return mRenvirixInfo.getReleaseNumber();
    }

    /**
     * Full load of forums, ad units and release info; the URL carries the signature, user id and
     * install id only when a user exists, otherwise the shorter getAppInfoUrl form is used.
     */
    private void populateAppInfoFromServer(final String releaseNumber,
                                           final String indexHtmlHash,
                                           final User user,
                                           final DashboardServiceCallback callbacks) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = this.getAppInfoUrl(mContext.getString(R.string.app_id),
                releaseNumber, indexHtmlHash);
        if (user != null) {
            url = this.getAppInfoUrl(
                    mContext.getString(R.string.app_id),
                    releaseNumber,
                    indexHtmlHash,
                    user.getSignature(), user.getUserId(), user.getInstallId()
            );
        }

        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                List<DirectoryForum> directoryForums = new ArrayList<>();
                JSONArray forumsJson = response.optJSONArray("forums");
                // Favorite state comes from locally stored ids, not from the server response, so
                // favorites survive each reload.
                List<Integer> favoriteForumIds = mLocalStorageService.getFavoriteForumIds();

                if (forumsJson != null) {
                    for (int i = 0; i < forumsJson.length(); i++) {
                        DirectoryForum directoryForum = mapJsonForumToDirectoryForum(
                                forumsJson.optJSONObject(i)
                        );

                        directoryForum.setFavorite(
                                favoriteForumIds.contains(directoryForum.getForumId())
                        );
                        // Dev-mode forums are dropped unless debug mode is on; the favorite flag
                        // is set first either way.
                        if (mDebugModeEnabled || !directoryForum.isDevMode()) {
                            directoryForums.add(directoryForum);
                        }
                    }
                }

                HashMap<DfpAdType, String> adUnitIds = new HashMap<>();
                JSONArray adUnitsJson = response.optJSONArray("adunits");
                if (adUnitsJson != null) {
                    for (int i = 0; i < adUnitsJson.length(); i++) {
                        JSONObject adUnitJson = adUnitsJson.optJSONObject(i);
                        // Entries for which DfpAdType.get returns null are skipped; a later entry
                        // of the same type overwrites an earlier one in the map.
                        DfpAdType adType = DfpAdType.get(adUnitJson.optInt("ad_type"));

                        if (adType != null) {
                            adUnitIds.put(adType, adUnitJson.optString("ad_unit"));
                        }
                    }
                }

                // Sort forums by forum name in ascending order
                Collections.sort(directoryForums, new Comparator<DirectoryForum>() {
                    @Override
                    public int compare(DirectoryForum lhs, DirectoryForum rhs) {
                        return lhs.getForumName().compareToIgnoreCase(
                                rhs.getForumName()
                        );
                    }
                });

                // The sorted list and map replace the shared fields whole and are then persisted,
                // and the request time is stamped on the elapsed-realtime clock that
                // refreshDashboardData measures its one-day window with.
                mDirectoryForums = directoryForums;
                mAdUnitIds = adUnitIds;

                // Save data to local storage
                mLocalStorageService.saveLastAppInfoRequestTime(SystemClock.elapsedRealtime());
                mLocalStorageService.saveForums(directoryForums);
                mLocalStorageService.saveDashboardAdUnitIds(adUnitIds);

                JSONObject renvirixInfoJson = response.optJSONObject("renvirix");
                // A missing renvirix block or last_updated key stores -1, so the next ping
                // refetches whenever it reports any value above -1.
                mForumsLastUpdated = renvirixInfoJson != null
                        ? renvirixInfoJson.optInt("last_updated", -1) : -1;
                mLocalStorageService.saveForumsLastUpdated(mForumsLastUpdated);
                // indexHtmlHash is the hash read before the request, letting updateAppHtml detect
                // a changed page.
                boolean newWebAppRelease = updateAppHtml(renvirixInfoJson, indexHtmlHash);

                callbacks.onSuccess(newWebAppRelease);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                callbacks.onFailure(statusCode, throwable, errorResponse);
            }
        });
    }

    /**
     * Cached path: loads forums, ad units and last_updated from storage at once, then pings the
     * server signed by the user, which must be non-null; refreshDashboardData only takes this path
     * with a user.
     */
    private void populateAppInfoFromStorage(final String releaseNumber,
                                            final String indexHtmlHash,
                                            final User user,
                                            final DashboardServiceCallback callbacks) {
        mDirectoryForums = mLocalStorageService.getForums();
        mAdUnitIds = mLocalStorageService.getDashboardAdUnitIds();
        mForumsLastUpdated = mLocalStorageService.getForumsLastUpdated();

        AsyncHttpClient client = new AsyncHttpClient();
        String url = this.getPingUrl(releaseNumber, indexHtmlHash, user.getSignature(),
                user.getUserId(), user.getInstallId());

        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                JSONObject renvirixInfoJson = response.optJSONObject("renvirix");
                boolean newWebAppRelease = updateAppHtml(renvirixInfoJson, indexHtmlHash);

                // The callback runs before the staleness check, so when a refetch starts,
                // callbacks.onSuccess runs again once the full load finishes.
                callbacks.onSuccess(newWebAppRelease);

                int lastUpdated = renvirixInfoJson != null
                        ? renvirixInfoJson.optInt("last_updated", -1) : -1;

                // Example: stored 100, ping reports 120, so a full load starts and 120 is saved
                // immediately, before that load completes.
                if (lastUpdated > mForumsLastUpdated) {
                    populateAppInfoFromServer(releaseNumber, indexHtmlHash, user, callbacks);

                    mForumsLastUpdated = lastUpdated;

                    mLocalStorageService.saveForumsLastUpdated(lastUpdated);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                callbacks.onFailure(statusCode, throwable, errorResponse);
            }
        });
    }

    /**
     * Records the response's release number (0 when absent) and, when it or the page hash differs
     * from storage and the response carries HTML, writes index.html and makes sure cordova.js
     * exists. Returns true only when both writes succeed, and only then are the release number and
     * hash saved.
     */
    private boolean updateAppHtml(JSONObject renvirixInfoJson, String prevIndexHtmlHash) {
        int releaseNumber = 0;
        String indexHtml = "";
        String indexHtmlHash = "";

        if (renvirixInfoJson != null) {
            releaseNumber = renvirixInfoJson.optInt("release_number");
            indexHtml = renvirixInfoJson.optString("index");
            indexHtmlHash = renvirixInfoJson.optString("index_hash");
        }

        mRenvirixInfo = new RenvirixInfo(releaseNumber);

        // Update android-generated index.html and copy cordova.js if there is a new release
        boolean newWebAppRelease = false;
        // Example: stored release 5, response 5 with the same hash gives false; response 6 with
        // non-empty index gives a rewrite. The hash comparison ignores case, and empty HTML never
        // triggers a write.
        if (
                (
                        mRenvirixInfo.getReleaseNumber() !=
                                mLocalStorageService.getReleaseNumber() ||
                                !prevIndexHtmlHash.equalsIgnoreCase(indexHtmlHash)
                ) && !TextUtils.isEmpty(indexHtml)
        ) {
            Log.d("DashboardService", "Updating index.html");

            // a failed write saves nothing, so the next refresh fetches the release again
            if (!writeFileToInternalStorage("index.html", indexHtml)
                    || !copyCordovaJsToInternalStorage()) {
                return false;
            }

            mLocalStorageService.saveReleaseNumber(mRenvirixInfo.getReleaseNumber());
            mLocalStorageService.saveIndexHtmlHash(indexHtmlHash);

            newWebAppRelease = true;
        }

        return newWebAppRelease;
    }

    /**
     * Requires a stats object on each forum entry. Missing strings become empty and missing ints
     * 0; dev_mode counts as off only when it is exactly "0", so a missing key marks the forum as
     * dev mode.
     */
    private DirectoryForum mapJsonForumToDirectoryForum(JSONObject forumJson) {
        JSONObject statsJson = forumJson.optJSONObject("stats");

        return new DirectoryForum.Builder()
                .forumId(forumJson.optInt("forum_id"))
                .forumTitle(forumJson.optString("forum_title"))
                .forumName(forumJson.optString("forum_name"))
                .directoryPhotoUrl(forumJson.optString("dir_photo"))
                .coverPhotoUrl(forumJson.optString("cover_photo"))
                .forumUrl(forumJson.optString("forum_url"))
                .sortOrder(forumJson.optInt("order"))
                .formattedMembersCount(statsJson.optString("n_members_hr"))
                .formattedPostsCount(statsJson.optString("n_posts_hr"))
                .formattedTopicsCount(statsJson.optString("n_threads_hr"))
                .isDevMode(!forumJson.optString("dev_mode", "").equals("0"))
                .build();
    }

    /**
     * Posts the forum's current favorite flag with any stored forum login for it; with no forum
     * user both forum fields are sent as empty strings, and with no app user nothing is sent.
     * Failures are only logged, so the local flag stays as toggled.
     */
    private void addOrRemoveFavoriteForumOnServer(DirectoryForum directoryForum) {
        UserService userService = UserService.getInstance(mContext);
        User user = userService.getUserFromStorage();
        String forumUserId = "";
        String forumUsername = "";
        ForumUserService forumUserService = ForumUserService.getInstance(mContext);
        ForumUser forumUser = forumUserService.getForumUser(directoryForum.getForumId());

        if (forumUser != null) {
            forumUserId = Integer.toString(forumUser.getUserId());
            forumUsername = forumUser.getUsername();
        }

        if (user != null) {
            AsyncHttpClient client = new AsyncHttpClient();
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("favorite", (directoryForum.isFavorite() ? "1" : "0"));
            postParams.put("forum_id", Integer.toString(directoryForum.getForumId()));
            postParams.put("forum_userid", forumUserId);
            postParams.put("forum_username", forumUsername);
            // Push notifications are always requested as on from this path.
            postParams.put("push_notifications", "1");

            String url = this.getAddFavoriteUrl(user.getSignature(), user.getUserId(),
                    user.getInstallId());

            Log.d("DashboardService", "Saving favorite forum to server");

            client.post(
                    url,
                    new RequestParams(postParams),
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            Log.e(
                                    "DashboardService",
                                    "Failed to save favorite forum to server",
                                    throwable
                            );
                        }
                    });
        }
    }

    /**
     * Copies the bundled www/cordova.js asset into internal storage only when no copy exists yet,
     * so an existing file is left as it is. Lines are rejoined with \n, so the copy ends with a
     * newline.
     */
    private boolean copyCordovaJsToInternalStorage() {
        File cordovaJs = mContext.getFileStreamPath("cordova.js");

        if (!cordovaJs.exists()) {
            StringBuilder cordovaJsContent = new StringBuilder();
            BufferedReader br = null;
            try {
                br = new BufferedReader(
                        new InputStreamReader(mContext.getAssets().open("www/cordova.js"))
                );

                String line = br.readLine();
                while (line != null) {
                    cordovaJsContent.append(line);
                    cordovaJsContent.append("\n");

                    line = br.readLine();
                }
            } catch (IOException e) {
                Log.d("DashboardService", e.getMessage(), e);
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        Log.d("DashboardService", e.getMessage(), e);
                    }
                }
            }

            // a part-written copy is removed, so that the next refresh writes it again
            if (!writeFileToInternalStorage("cordova.js", cordovaJsContent.toString())) {
                cordovaJs.delete();
                return false;
            }
        }
        return true;
    }

    /**
     * Overwrites filename in app-private storage using the platform default charset; any
     * exception, including one from close, gives false.
     */
    private boolean writeFileToInternalStorage(String filename, String content) {
        try {
            FileOutputStream fos = mContext.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                fos.write(content.getBytes());
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception e) {
            Log.d("DashboardService", e.getMessage(), e);
            return false;
        }
    }
}

/*
 * Persists the app's state under fixed keys in one private preferences file, reached through a
 * single shared instance. Lists and maps are turned into JSON text on save and parsed again on
 * every read, so each getter returns a new object and changes stick only after a save. Forums and
 * favorite ids are stored under separate keys and joined when forums are read. Each forum user has
 * its own key per forum id. Stored JSON that fails to parse reads as an empty collection or null.
 */
package com.renvirix.RenvirixV2App.Services;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvirix.RenvirixV2App.Models.DfpAdType;
import com.renvirix.RenvirixV2App.Models.DirectoryForum;
import com.renvirix.RenvirixV2App.Models.ForumUser;
import com.renvirix.RenvirixV2App.Models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's saved state, in its shared preferences: web-app release, dashboard data, favorites,
 * forum users, the registered user and debug mode.
 */
public class LocalStorageService {
    private static final String PREFERENCES_NAME = "com.renvirix.localStorage";
    private static final String KEY_DEBUG_MODE = "debugMode";
    private static final String KEY_RELEASE_NUMBER = "releaseNumber";
    private static final String KEY_INDEX_HTML_HASH = "indexHtmlHash";
    private static final String KEY_LAST_APP_INFO_REQUEST_TIME = "lastAppInfoRequestTime";
    private static final String KEY_FORUMS = "forums";
    private static final String KEY_FORUMS_LAST_UPDATED = "forumsLastUpdated";
    private static final String KEY_FAVORITE_FORUM_IDS = "favoriteForumIds";
    private static final String KEY_DASHBOARD_AD_UNIT_IDS = "dashboardAdUnitIds";
    private static final String KEY_FORUM_USER_PREFIX = "forumUser_";
    private static final String KEY_USER = "user";

    /**
     * Created lazily by getInstance and then reused for the rest of the process.
     */
    private static LocalStorageService mInstance = null;

    private final SharedPreferences mPreferences;

    protected LocalStorageService(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static LocalStorageService getInstance(Context context) {
        if (mInstance == null) {
            // Only the application context is used, so the instance does not hold on to the
            // activity or service that first asked for it.
            mInstance = new LocalStorageService(context.getApplicationContext());
        }

        return mInstance;
    }

    public boolean getDebugMode() {
        return mPreferences.getBoolean(KEY_DEBUG_MODE, false);
    }

    public void saveDebugMode(boolean debugMode) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getter called right after already sees the new value; every setter here works this
        // way.
        mPreferences.edit().putBoolean(KEY_DEBUG_MODE, debugMode).apply();
    }

    public int getReleaseNumber() {
        // -1 means no release number has been saved yet.
        return mPreferences.getInt(KEY_RELEASE_NUMBER, -1);
    }

    public void saveReleaseNumber(int releaseNumber) {
        mPreferences.edit().putInt(KEY_RELEASE_NUMBER, releaseNumber).apply();
    }

    public String getIndexHtmlHash() {
        // An empty string when no hash has been saved.
        return mPreferences.getString(KEY_INDEX_HTML_HASH, "");
    }

    public void saveIndexHtmlHash(String indexHtmlHash) {
        mPreferences.edit().putString(KEY_INDEX_HTML_HASH, indexHtmlHash).apply();
    }

    public long getLastAppInfoRequestTime() {
        return mPreferences.getLong(KEY_LAST_APP_INFO_REQUEST_TIME, 0);
    }

    public void saveLastAppInfoRequestTime(long time) {
        mPreferences.edit().putLong(KEY_LAST_APP_INFO_REQUEST_TIME, time).apply();
    }

    public int getForumsLastUpdated() {
        // -1 when no forums update time has been saved.
        return mPreferences.getInt(KEY_FORUMS_LAST_UPDATED, -1);
    }

    public void saveForumsLastUpdated(int lastUpdated) {
        mPreferences.edit().putInt(KEY_FORUMS_LAST_UPDATED, lastUpdated).apply();
    }

    /**
     * The saved forums, each marked favorite when its id is among the saved favorites.
     */
    public List<DirectoryForum> getForums() {
        List<DirectoryForum> forums = new ArrayList<>();
        // Favorites come from their own key and are applied below, overriding the flag the stored
        // forum JSON built; e.g. with saved ids [3, 7], forum 7 is marked favorite and forum 5 is
        // not.
        List<Integer> favoriteForumIds = getFavoriteForumIds();

        try {
            // A missing key parses as an empty array, giving an empty list.
            JSONArray forumsJson = new JSONArray(mPreferences.getString(KEY_FORUMS, "[]"));
            for (int i = 0; i < forumsJson.length(); i++) {
                DirectoryForum forum = new DirectoryForum.Builder(forumsJson.getJSONObject(i)).build();
                forum.setFavorite(favoriteForumIds.contains(forum.getForumId()));
                forums.add(forum);
            }
        } catch (JSONException e) {
            // A parse error drops the forums already built, so the caller gets an empty list and
            // never a partial one.
            forums.clear();
        }

        return forums;
    }

    public void saveForums(List<DirectoryForum> forums) {
        JSONArray forumsJson = new JSONArray();
        for (DirectoryForum forum : forums) {
            forumsJson.put(forum.toJsonObject());
        }
        // The whole list replaces what was stored; nothing is merged.
        mPreferences.edit().putString(KEY_FORUMS, forumsJson.toString()).apply();
    }

    public List<Integer> getFavoriteForumIds() {
        List<Integer> favoriteForumIds = new ArrayList<>();

        try {
            JSONArray idsJson = new JSONArray(mPreferences.getString(KEY_FAVORITE_FORUM_IDS, "[]"));
            for (int i = 0; i < idsJson.length(); i++) {
                favoriteForumIds.add(idsJson.getInt(i));
            }
        } catch (JSONException e) {
            favoriteForumIds.clear();
        }

        return favoriteForumIds;
    }

    public boolean hasFavoriteForums() {
        return !getFavoriteForumIds().isEmpty();
    }

    public void addFavoriteForumId(int forumId) {
        List<Integer> favoriteForumIds = getFavoriteForumIds();
        // Keeps the ids unique: an id already present is not added again, and nothing is written.
        if (!favoriteForumIds.contains(forumId)) {
            favoriteForumIds.add(forumId);
            saveFavoriteForumIds(favoriteForumIds);
        }
    }

    public void removeFavoriteForumId(int forumId) {
        List<Integer> favoriteForumIds = getFavoriteForumIds();
        // Integer.valueOf selects remove(Object), so the id itself is removed; remove(int) would
        // treat it as an index, e.g. id 2 would drop the third entry. The list is saved even when
        // the id was absent.
        favoriteForumIds.remove(Integer.valueOf(forumId));
        saveFavoriteForumIds(favoriteForumIds);
    }

    public HashMap<DfpAdType, String> getDashboardAdUnitIds() {
        HashMap<DfpAdType, String> adUnitIds = new HashMap<>();

        try {
            // Stored as an object keyed by the ad type number as text; keys that DfpAdType.get
            // maps to null are skipped.
            JSONObject adUnitsJson = new JSONObject(mPreferences.getString(KEY_DASHBOARD_AD_UNIT_IDS, "{}"));
            Iterator<String> adTypes = adUnitsJson.keys();
            while (adTypes.hasNext()) {
                String adType = adTypes.next();
                DfpAdType dfpAdType = DfpAdType.get(Integer.parseInt(adType));
                if (dfpAdType != null) {
                    adUnitIds.put(dfpAdType, adUnitsJson.getString(adType));
                }
            }
        } catch (JSONException e) {
            adUnitIds.clear();
        }

        return adUnitIds;
    }

    public void saveDashboardAdUnitIds(Map<DfpAdType, String> adUnitIds) {
        JSONObject adUnitsJson = new JSONObject();
        try {
            for (Map.Entry<DfpAdType, String> adUnitId : adUnitIds.entrySet()) {
                // Keys are written with the type's toString(), which the getter reads back through
                // Integer.parseInt and DfpAdType.get.
                adUnitsJson.put(adUnitId.getKey().toString(), adUnitId.getValue());
            }
        } catch (JSONException e) {
            // On a JSON error nothing is written, so the ids stored before stay.
            return;
        }
        mPreferences.edit().putString(KEY_DASHBOARD_AD_UNIT_IDS, adUnitsJson.toString()).apply();
    }

    /**
     * The signed-in user of that forum, or null when there is none.
     */
    public ForumUser getForumUser(int forumId) {
        // The key is the prefix plus the id, e.g. forumUser_12 for forum 12; null is returned by
        // getString when that key is absent.
        String forumUserJson = mPreferences.getString(KEY_FORUM_USER_PREFIX + forumId, null);

        try {
            return forumUserJson != null ? new ForumUser(new JSONObject(forumUserJson)) : null;
        } catch (JSONException e) {
            // Stored text that fails to parse gives null, the same as no user.
            return null;
        }
    }

    public void saveForumUser(ForumUser forumUser) {
        // Keyed by the user's own forum id, so this replaces that forum's earlier user and leaves
        // other forums' users alone.
        mPreferences.edit()
                .putString(KEY_FORUM_USER_PREFIX + forumUser.getForumId(), forumUser.toJsonString())
                .apply();
    }

    public void removeForumUser(int forumId) {
        mPreferences.edit().remove(KEY_FORUM_USER_PREFIX + forumId).apply();
    }

    /**
     * The registered user, or null when there is none.
     */
    public User getUser() {
        String userJson = mPreferences.getString(KEY_USER, null);

        try {
            return userJson != null ? new User(new JSONObject(userJson)) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    public void saveUser(User user) {
        mPreferences.edit().putString(KEY_USER, user.toJsonString()).apply();
    }

    private void saveFavoriteForumIds(List<Integer> favoriteForumIds) {
        // Written as a JSON array of numbers, e.g. [3,7], the form getFavoriteForumIds reads back.
        mPreferences.edit().putString(KEY_FAVORITE_FORUM_IDS, new JSONArray(favoriteForumIds).toString())
                .apply();
    }
}

package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an Analytics tracker: each sent hit is merged with the tracker's fields, logged and
 * kept in getSentHits() instead of going to the network.
 */
public class Tracker {
    private final Map<String, String> mFields = new HashMap<>();
    private final List<Map<String, String>> mSentHits = new ArrayList<>();

    Tracker(String trackingId) {
        mFields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void setPage(String page) {
        set("&dp", page);
    }

    public void setAppName(String appName) {
        set("&an", appName);
    }

    public void setAppId(String appId) {
        set("&aid", appId);
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(mFields);
        sent.putAll(hit);
        Log.d("Tracker", "hit " + sent);
        synchronized (mSentHits) {
            mSentHits.add(sent);
        }
    }

    public List<Map<String, String>> getSentHits() {
        synchronized (mSentHits) {
            return new ArrayList<>(mSentHits);
        }
    }
}

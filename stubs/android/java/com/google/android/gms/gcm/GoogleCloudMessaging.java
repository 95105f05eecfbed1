package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for GCM registration: the push service hands out one token per install and sender,
 * kept for the install like the real registration, and can't be reached without a network.
 */
public class GoogleCloudMessaging {
    private final Context mContext;
    private final SharedPreferences mPrefs;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("gcm_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("MISSING_SENDER");
        }
        NetworkInfo network = ((ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        synchronized (GoogleCloudMessaging.class) {
            // Only the first sender id keys the token, so the others are ignored; the real call
            // registers for every sender in the list.
            String key = "token_" + senderIds[0];
            String token = mPrefs.getString(key, null);
            if (token == null) {
                token = "gcm-" + UUID.randomUUID().toString().replace("-", "");
                mPrefs.edit().putString(key, token).commit();
            }
            return token;
        }
    }
}

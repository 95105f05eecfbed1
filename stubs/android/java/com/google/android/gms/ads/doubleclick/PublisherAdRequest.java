/*
 * Only stores the extras, content URL and location handed to its builder, for tests to read back;
 * nothing is requested.
 */
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a DFP ad request: it only holds what the app puts in it.
 */
public class PublisherAdRequest {
    private final Map<Class<?>, Bundle> mNetworkExtras;
    private final String mContentUrl;
    private final Location mLocation;

    private PublisherAdRequest(Builder builder) {
        mNetworkExtras = new HashMap<>(builder.mNetworkExtras);
        mContentUrl = builder.mContentUrl;
        mLocation = builder.mLocation;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return mNetworkExtras.get(adapterClass);
    }

    public String getContentUrl() {
        return mContentUrl;
    }

    public Location getLocation() {
        return mLocation;
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> mNetworkExtras = new HashMap<>();
        private String mContentUrl;
        private Location mLocation;

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mNetworkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setLocation(Location location) {
            mLocation = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}

package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for a DFP ad view: a plain grey box of the ad's size that shows its ad unit, and keeps
 * the last request it was asked to load instead of fetching an ad.
 */
public class PublisherAdView extends TextView {
    private String mAdUnitId;
    private PublisherAdRequest mLoadedRequest;

    public PublisherAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
        setText("Ad: " + adUnitId);
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth((int) (adSizes[0].getWidth() * density));
        setMinHeight((int) (adSizes[0].getHeight() * density));
    }

    public void loadAd(PublisherAdRequest request) {
        mLoadedRequest = request;
    }

    public PublisherAdRequest getLoadedRequest() {
        return mLoadedRequest;
    }
}

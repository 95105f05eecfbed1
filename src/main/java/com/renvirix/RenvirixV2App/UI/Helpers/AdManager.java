/*
 * Keeps one DFP banner view per ad type and places it in a RelativeLayout container supplied by
 * the caller. createDfpAd either moves an existing view into a different container or builds a new
 * PublisherAdView when the data has a non-empty ad unit id, and in both cases ends with
 * reloadDfpAd. reloadDfpAd sends a new ad request only when more whole seconds than the configured
 * refresh interval have passed since that view last loaded. removeDfpAd detaches the view and
 * leaves a null entry in the map. The three mutating methods post their work through
 * runOnUiThread, so the map and views are changed on the UI thread.
 */
package com.renvirix.RenvirixV2App.UI.Helpers;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.renvirix.RenvirixV2App.Models.DfpAdType;
import com.renvirix.RenvirixV2App.Models.DfpAdsData;
import com.renvirix.RenvirixV2App.Services.UtilsService;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

  public AdManager(Activity activity) {
    // A refresh interval of 0 means any reload at least one full second after the previous load
    // sends a new request.
    this(activity,0);
  }

  public AdManager(Activity activity, int adRefreshSeconds) {
    mActivity = activity;
    mAdViews = new HashMap<>();
    mAdRefreshSeconds = adRefreshSeconds;
  }

  public PublisherAdView getDfpAdView(DfpAdType adType) {
    // Null for a type never created, for one with no ad unit id, or after removeDfpAd has stored
    // null for it.
    return mAdViews.get(adType) != null ? mAdViews.get(adType).adView : null;
  }

  public boolean hasDfpAdView(DfpAdType adType, View adContainer) {
    AdHolder adHolder = mAdViews.get(adType);
    // True only when a live view exists for the type and it is attached to this same container, so
    // callers can skip createDfpAd.
    return mAdViews.containsKey(adType) && adHolder != null && adHolder.adView != null && adHolder.adContainer.equals(adContainer);
  }

  public void createDfpAd(final DfpAdsData data, final DfpAdType adType, final View adContainer) {
    mActivity.runOnUiThread(new Runnable() {
      @Override public void run() {
        // A null entry left by removeDfpAd fails this test and falls through to building a fresh
        // view.
        if (mAdViews.containsKey(adType) && mAdViews.get(adType) != null) {
          AdHolder adHolder = mAdViews.get(adType);

          // Same container means nothing to move; the method still goes on to reloadDfpAd.
          // removeDfpAd is called from the UI thread here, so runOnUiThread runs it at once and
          // the view has no parent before addView, which would otherwise reject it.
          if (! adHolder.adContainer.equals(adContainer)) {
            removeDfpAd(adType);

            // The container is cast to RelativeLayout, so any other container type throws; only
            // FixedBottomBanner is pinned to the parent's bottom edge.
            if (adType.equals(DfpAdType.FixedBottomBanner)) {
              RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
              adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
              adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              ((RelativeLayout)adContainer).addView(adHolder.adView, adParams);
            } else if (adType.equals(DfpAdType.BottomContentSquare)) {
              RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
              adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
              ((RelativeLayout)adContainer).addView(adHolder.adView, adParams);
            } else if (adType.equals(DfpAdType.InContentBanner)) {
              RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
              adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
              ((RelativeLayout)adContainer).addView(adHolder.adView, adParams);
            }
            // Recording the new container makes later hasDfpAdView calls match it; the put
            // restores the holder after removeDfpAd stored null.
            adHolder.adContainer = adContainer;
            mAdViews.put(adType, adHolder);
          }
        } else {
          // With no ad unit id no view or map entry is created, and the reloadDfpAd call below
          // finds nothing to load.
          if (! TextUtils.isEmpty(data.getAdUnitId(adType))) {
            PublisherAdView adView = new PublisherAdView(mActivity);
            adView.setAdUnitId(data.getAdUnitId(adType));

            if (adType.equals(DfpAdType.FixedBottomBanner)) {
              // Banner-sized for the two banner types, medium rectangle for BottomContentSquare.
              adView.setAdSizes(AdSize.BANNER);
              RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
              adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
              adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
              ((RelativeLayout)adContainer).addView(adView, adParams);
            } else if (adType.equals(DfpAdType.BottomContentSquare)) {
              adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
              RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
              adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
              ((RelativeLayout)adContainer).addView(adView, adParams);
            } else if (adType.equals(DfpAdType.InContentBanner)) {
              adView.setAdSizes(AdSize.BANNER);
              RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
              adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
              ((RelativeLayout)adContainer).addView(adView, adParams);
            }

            // The new holder starts with timestamp 0, so the reload below always counts as due.
            mAdViews.put(adType, new AdHolder(adView, adContainer));
          }
        }

        // Runs for new, moved and unchanged views alike; the refresh interval decides whether a
        // request goes out.
        reloadDfpAd(data, adType);
      }
    });
  }

  public void reloadDfpAd(final DfpAdsData data, final DfpAdType adType) {
    mActivity.runOnUiThread(new Runnable() {
      @Override public void run() {
        AdHolder adHolder = mAdViews.get(adType);

        if (adHolder != null) {
          // Integer division truncates, e.g. with a 30 second interval a gap of 30999 ms gives 30,
          // not above 30, so no reload; 31000 ms gives 31 and the ad loads.
          long secondsSinceLastRefresh = (SystemClock.elapsedRealtime() - adHolder.lastRefreshTimestamp) / 1000;

          // Check the elapsed time between the last ad refresh and when we load the ad again
          if (secondsSinceLastRefresh > mAdRefreshSeconds) {
            PublisherAdRequest.Builder adBuilder = new PublisherAdRequest.Builder();

            // Add targeting paramaters if they exists
            if (data.getTargeting().size() > 0) {
              Bundle adRequestExtras = new Bundle();
              for (Map.Entry<String, String> entry : data.getTargeting().entrySet()) {
                adRequestExtras.putString(entry.getKey(), entry.getValue());
              }
              adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, adRequestExtras);
            }

            // Add current URL if we know what it is
            if (! TextUtils.isEmpty(data.getContentUrl())) {
              adBuilder.setContentUrl(data.getContentUrl());
            }

            // Set location if we have it
            UtilsService utilsService = UtilsService.getInstance(mActivity);
            Location location = utilsService.getLocation();
            if (location != null) {
              adBuilder.setLocation(location);
            }

            // Load the ad
            adHolder.adView.loadAd(adBuilder.build());
            // The timestamp moves only when a request is actually sent, so skipped reloads do not
            // push the next refresh further out.
            adHolder.lastRefreshTimestamp = SystemClock.elapsedRealtime();
          }

          // Save ad holder back to hashmap
          mAdViews.put(adType, adHolder);
        }
      }
    });
  }

  public void removeDfpAd(final DfpAdType adType) {
    mActivity.runOnUiThread(new Runnable() {
      @Override public void run() {
        AdHolder adHolder = mAdViews.get(adType);

        // The view is removed from whatever parent it has now, which may differ from the stored
        // container.
        if (adHolder != null) {
          ((ViewGroup)adHolder.adView.getParent()).removeView(adHolder.adView);
          // The key is kept with a null value; createDfpAd and the getters treat null like a
          // missing entry.
          mAdViews.put(adType, null);
        }
      }
    });
  }

  /**
   * Minimum whole seconds between two ad requests for the same view.
   */
  private final int mAdRefreshSeconds;
  private HashMap<DfpAdType, AdHolder> mAdViews;
  private Activity mActivity;

  /**
   * Ties a view to its current container and to the elapsed-realtime millisecond value of its last
   * ad request.
   */
  static class AdHolder {
    public PublisherAdView adView;
    public View adContainer;
    public long lastRefreshTimestamp;

    public AdHolder(PublisherAdView ad, View container) {
      adView = ad;
      adContainer = container;
      lastRefreshTimestamp = 0;
    }
  }
}

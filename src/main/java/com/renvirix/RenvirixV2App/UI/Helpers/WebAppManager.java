/*
 * Manages a ring of Cordova web-app fragments, one per container id, and picks which one shows a
 * forum. loadForum reuses a slot already holding that forum id, otherwise takes the next slot in
 * round-robin order, shows a loading cover and starts a 15 second message timer and a 30 second
 * timeout. The route is sent at once if onBrowserReady has already fired, otherwise it is held
 * until that call. onForumReady stops the timers, fades the cover and resets the following slot
 * for the next forum, while the timeout calls cancelForumLoad instead. On recreation the slots are
 * rebuilt from saved fragment tags matching what getFragmentTags and getActiveFragmentTag return.
 */
package com.renvirix.RenvirixV2App.UI.Helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvirix.RenvirixV2App.Models.RouteData;
import com.renvirix.RenvirixV2App.UI.Activities.CordovaFragment;

import java.util.ArrayList;
import java.util.List;

public class WebAppManager {

  /**
   * The container ids are matched to saved tags by index, so their order must be the same as when
   * the tags were saved.
   */
  public WebAppManager(
    AppCompatActivity activity, List<Integer> webAppContainerResIds,
    RelativeLayout loadingCover,
    TextView loadingCoverText,
    ImageView loadingCoverImage,
    @Nullable Bundle savedInstanceState) {
    mActivity = activity;
    mWebApps = new ArrayList<>();
    mActivePosition = -1;
    mBrowserReady = false;
    mWaitingForBrowserReady = false;

    cordovaLoadingCover = loadingCover;
    cordovaLoadingImage = loadingCoverImage;
    cordovaLoadingText = loadingCoverText;

    if (savedInstanceState == null) {
      // activity first created, create our data holders and fragments
      for (Integer resId : webAppContainerResIds) {
        // Tags are derived from the container id, e.g. id 5 gives "webAppFragment5", which later
        // findFragmentByTag calls rely on.
        mWebApps.add(new WebAppHolder("webAppFragment" + resId, resId, (FrameLayout) mActivity.findViewById(resId)));
      }
      initFragments();
    } else {
      // activity recreated, use our saved data to set up the data holders
      ArrayList<String> fragmentTags = savedInstanceState.getStringArrayList("fragment_tags");
      String activeFragment = savedInstanceState.getString("active_fragment");

      // If saved tags are missing or their count differs from the container ids, no slots are
      // built and no position becomes active. Fragments are not added here because the
      // FragmentManager restores them by tag.
      if (fragmentTags != null && fragmentTags.size() == webAppContainerResIds.size()) {
        for (int i = 0; i < webAppContainerResIds.size(); i++) {
          mWebApps.add(new WebAppHolder(fragmentTags.get(i), webAppContainerResIds.get(i), (FrameLayout) mActivity.findViewById(webAppContainerResIds.get(i))));

          if (fragmentTags.get(i).equals(activeFragment)) {
            mActivePosition = i;
            // The matching slot is focused as soon as it is found, made visible and enabled again.
            focusActiveWebView();
          }
        }
      }
    }
  }

  /**
   * Each fragment is added in its own committed transaction under its holder's tag so it can be
   * found again later.
   */
  private void initFragments() {
    FragmentManager fm = mActivity.getSupportFragmentManager();

    for (WebAppHolder holder : mWebApps) {
      FragmentTransaction trans = fm.beginTransaction();
      CordovaFragment fragment = CordovaFragment.newInstance();
      trans.add(holder.getWebAppContainerResId(), fragment, holder.getFragmentTag());
      trans.commit();
    }
  }

  public CordovaFragment getActiveFragment() {
    // -1 means no forum has been selected yet, so no fragment is active.
    if (mActivePosition == -1) {
      return null;
    }

    FragmentManager fm = mActivity.getSupportFragmentManager();
    return (CordovaFragment)fm.findFragmentByTag(mWebApps.get(mActivePosition).getFragmentTag());
  }

  public String getActiveFragmentTag() {
    if (mActivePosition == -1) {
      return null;
    }
    return mWebApps.get(mActivePosition).getFragmentTag();
  }

  public ArrayList<String> getFragmentTags() {
    ArrayList<String> tags = new ArrayList<>();

    for (WebAppHolder holder : mWebApps) {
      tags.add(holder.getFragmentTag());
    }

    return tags;
  }

  public boolean isWebAppVisible() {
    for (WebAppHolder holder : mWebApps) {
      if (holder.getWebAppContainer().getVisibility() == View.VISIBLE) {
        return true;
      }
    }
    return false;
  }

  /**
   * INVISIBLE keeps the containers' layout space, unlike the GONE used for the loading cover.
   */
  public void hideWebViews() {
    for (WebAppHolder holder : mWebApps) {
      if (holder.getWebAppContainer().getVisibility() == View.VISIBLE) {
        holder.getWebAppContainer().setVisibility(View.INVISIBLE);
      }
    }
  }

  public void hideWebApp() {
    hideWebViews();
    cordovaLoadingCover.setVisibility(View.GONE);
  }

  /**
   * Requires mActivePosition to be a valid slot index.
   */
  public void focusActiveWebView() {
    mWebApps.get(mActivePosition).getWebAppContainer().requestFocus(View.FOCUS_DOWN);
    mWebApps.get(mActivePosition).getWebAppContainer().setEnabled(true);
    mWebApps.get(mActivePosition).getWebAppContainer().setVisibility(View.VISIBLE);
  }

  public void loadForum(int forumId, String forumName, String directoryUrl) {
    RouteData routeToLoad = new RouteData.Builder(forumId)
        .forumName(forumName)
        .directoryImageUrl(directoryUrl)
        .build();

    loadForum(routeToLoad);
  }

  public void loadForum(RouteData routeToLoad) {
    // A slot's forum id is 0 when it holds no forum, so only slots that loaded this id match.
    if (isForumAlreadyLoaded(routeToLoad.getForumId())) {
      mActivePosition = getMatchingForumPosition(routeToLoad.getForumId());
      focusActiveWebView();
    } else {
      // Select the next webview in line, and load the forum
      mActivePosition = getNextActivePosition();

      WebAppHolder holder = mWebApps.get(mActivePosition);
      holder.setForumId(routeToLoad.getForumId());

      // disable the container, and show the loading cover with the directory image
      mWebApps.get(mActivePosition).getWebAppContainer().setEnabled(false);
      showLoadingCover(routeToLoad.getForumName(), routeToLoad.getDirectoryImageUrl());

      // start the timeout timers, load the forum now if the browser is ready, otherwise once it is
      startTimers();
      // The ready flag is used up by one route, so the next load waits for another onBrowserReady.
      if (mBrowserReady) {
        CordovaFragment fragment = getActiveFragment();
        if (fragment != null) {
          fragment.loadRoute(routeToLoad);
        }
        mBrowserReady = false;
      } else {
        mWaitingForBrowserReady = true;
        mRouteToLoad = routeToLoad;
      }
    }
  }

  /**
   * Clears the active slot's forum id so it no longer counts as loaded, cancels its fragment's
   * load, then resets the following slot as well.
   */
  public void cancelForumLoad() {
    hideWebApp();
    stopTimers();
    mWaitingForBrowserReady = false;

    // Set current active web to inactive
    FragmentManager fm = mActivity.getSupportFragmentManager();
    WebAppHolder holder = mWebApps.get(mActivePosition);
    holder.setForumId(0);
    CordovaFragment fragment = (CordovaFragment) fm.findFragmentByTag(holder.getFragmentTag());
    if (fragment != null) {
      fragment.cancelLoad();
    }

    preloadNextActiveWebView();
  }

  public void onBrowserReady() {

    // State changes are posted to the UI thread, where loadForum also reads them.
    mActivity.runOnUiThread(new Runnable() {
      @Override public void run() {
        mBrowserReady = true;

        // If no load is pending, mBrowserReady stays true so the next loadForum sends its route
        // immediately.
        if (mWaitingForBrowserReady) {
          if (mRouteToLoad != null) {
            CordovaFragment fragment = getActiveFragment();
            if (fragment != null) {
              fragment.loadRoute(mRouteToLoad);
            }
          }
          mBrowserReady = false;
          mWaitingForBrowserReady = false;
          mRouteToLoad = null;
        }
      }
    });
  }

  public void onForumReady() {

    mActivity.runOnUiThread(new Runnable() {
      @Override public void run() {
        stopTimers();
        // Read before the fade starts; if the cover was already gone, for example after
        // hideWebApp, the web view is not brought back into view.
        boolean shouldFocusWebView = cordovaLoadingCover.getVisibility() == View.VISIBLE;

        cordovaLoadingCover.animate().alpha(0f).setDuration(600).setListener(new AnimatorListenerAdapter() {
          @Override public void onAnimationEnd(Animator animation) {
            cordovaLoadingCover.setVisibility(View.GONE);
            // Alpha is reset so the next showLoadingCover shows the cover fully opaque.
            cordovaLoadingCover.setAlpha(1f);
          }
        });

        // preload next combo
        preloadNextActiveWebView();
        if (shouldFocusWebView) {
          focusActiveWebView();
        }
      }
    });
  }

  public void preloadNextActiveWebView() {
    // preload next combo
    FragmentManager fm = mActivity.getSupportFragmentManager();
    // The slot after the active one gets forum id 0 and a reset route, so it no longer matches any
    // earlier forum.
    WebAppHolder holder = mWebApps.get(getNextActivePosition());
    holder.setForumId(0);
    CordovaFragment fragment = (CordovaFragment) fm.findFragmentByTag(holder.getFragmentTag());
    if (fragment != null) {
      fragment.resetRoute();
    }
  }

  private int getNextActivePosition() {
    int newPosition = mActivePosition + 1;
    if (newPosition >= mWebApps.size()) {
      newPosition = 0;
    }

    return newPosition;
  }

  /**
   * Returns the first slot holding the forum id, or -1 when none does.
   */
  private int getMatchingForumPosition(int forumId) {
    for (int i = 0; i < mWebApps.size(); i++) {
      if (mWebApps.get(i).getForumId() == forumId) {
        return i;
      }
    }
    return -1;
  }

  private boolean isForumAlreadyLoaded(int forumId) {
    return getMatchingForumPosition(forumId) >= 0;
  }

  private void startTimers() {
    // Clearing first means a second load never leaves the first load's timeout pending.
    stopTimers();

    updateLoadingMessageTimer = new Handler();
    updateLoadingMessageTimer.postDelayed(new Runnable() {
      @Override public void run() {
        // Fires after 15 seconds if onForumReady has not stopped it; the timeout below fires after
        // 30.
        cordovaLoadingText.setText("Experiencing communication issues, retrying...");
      }
    }, UPDATE_LOADING_MSG_TIME);

    forumLoadTimer = new Handler();
    forumLoadTimer.postDelayed(new Runnable() {
      @Override public void run() {
        ToastHelper.showToast(mActivity, "There was a problem loading the forum", ToastHelper.LENGTH_LONG);
        cancelForumLoad();
      }
    }, FORUM_LOAD_TIME_OUT);
  }

  private void stopTimers() {
    if (forumLoadTimer != null) {
      // A null token removes every pending callback and message on this handler.
      forumLoadTimer.removeCallbacksAndMessages(null);
      forumLoadTimer = null;
    }


    if (updateLoadingMessageTimer != null) {
      updateLoadingMessageTimer.removeCallbacksAndMessages(null);
      updateLoadingMessageTimer = null;
    }
  }

  private void showLoadingCover(String forumName, String directoryImageUrl) {
    if (! TextUtils.isEmpty(forumName)) {
      cordovaLoadingText.setText("Communicating with " + forumName + "...");
    } else {
      cordovaLoadingText.setText("Communicating with the forum...");
    }

    // With no image URL the image view keeps whatever it showed before.
    if (! TextUtils.isEmpty(directoryImageUrl)) {
      Glide.with(mActivity).load(directoryImageUrl).into(cordovaLoadingImage);
    }

    cordovaLoadingCover.setVisibility(View.VISIBLE);
    cordovaLoadingCover.requestFocus(View.FOCUS_DOWN);
  }

  /**
   * Both delays are in milliseconds.
   */
  private static final int FORUM_LOAD_TIME_OUT = 30000;
  private static final int UPDATE_LOADING_MSG_TIME = 15000;

  private List<WebAppHolder> mWebApps;
  private int mActivePosition;
  private AppCompatActivity mActivity;
  /**
   * Set by onBrowserReady; together with mWaitingForBrowserReady it decides whether a route is
   * sent now or held in mRouteToLoad.
   */
  private boolean mBrowserReady;
  private boolean mWaitingForBrowserReady;
  private RouteData mRouteToLoad;

  private RelativeLayout cordovaLoadingCover;
  private ImageView cordovaLoadingImage;
  private TextView cordovaLoadingText;
  private Handler forumLoadTimer;
  private Handler updateLoadingMessageTimer;

  /**
   * Links a fragment tag to its container view and id, plus the forum id the slot currently holds,
   * where 0 means none.
   */
  private static class WebAppHolder {

    public String getFragmentTag() {
      return mFragmentTag;
    }

    public FrameLayout getWebAppContainer() {
      return mWebAppContainer;
    }

    public int getWebAppContainerResId() {
      return mWebAppContainerResId;
    }

    public int getForumId() {
      return mForumId;
    }

    public void setForumId(int forumId) {
      mForumId = forumId;
    }

    public WebAppHolder(String fragmentTag, int webAppContainerResId, FrameLayout webAppContainer) {
      mFragmentTag = fragmentTag;
      mWebAppContainerResId = webAppContainerResId;
      mWebAppContainer = webAppContainer;
      mForumId = 0;
    }

    private String mFragmentTag;
    private FrameLayout mWebAppContainer;
    private int mWebAppContainerResId;
    private int mForumId;

  }
}

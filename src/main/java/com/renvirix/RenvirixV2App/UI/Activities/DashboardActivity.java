/*
 * Hosts the dashboard: a tabbed pager of refreshable fragments, a web app area run by
 * WebAppManager over two containers, and the CordovaInterface duties for plugins. onCreate binds
 * views, builds the pager and tabs, and may open a forum at once from route JSON or a deep link in
 * the launch intent. onStart then asks DashboardService for fresh data, and each result returns
 * through onRefreshDashboardData. A success refreshes the visible fragment, reloads the web view
 * on a new web app release, and the first time also preloads a web view and hides the progress
 * bar. A failure shows a NoInternetDialog whose handler retries the refresh.
 */
package com.renvirix.RenvirixV2App.UI.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.renvirix.RenvirixV2App.Helpers.CacheHelper;
import com.renvirix.RenvirixV2App.Helpers.Messages;
import com.renvirix.RenvirixV2App.Models.DirectoryForum;
import com.renvirix.RenvirixV2App.Models.RouteData;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.Services.DashboardService;
import com.renvirix.RenvirixV2App.Services.DashboardServiceCallback;
import com.renvirix.RenvirixV2App.Services.UtilsService;
import com.renvirix.RenvirixV2App.Tasks.RegisterUserTask;
import com.renvirix.RenvirixV2App.UI.Adapters.DashboardPagerAdapter;
import com.renvirix.RenvirixV2App.UI.Helpers.AdManager;
import com.renvirix.RenvirixV2App.UI.Helpers.ToastHelper;
import com.renvirix.RenvirixV2App.UI.Helpers.WebAppManager;
import com.renvirix.RenvirixV2App.UI.Widgets.NoInternetDialog;
import com.renvirix.RenvirixV2App.UI.Widgets.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity implements
        CordovaFragment.CordovaFragmentListener, CordovaInterface, DirectoryFragmentListener {
    /**
     * Passed to AdManager when getAdManager first creates it.
     */
    private static final int AD_REFRESH_SECONDS = 30;

    @InjectView(R.id.pager)
    ViewPager mViewPager;
    @InjectView(R.id.mainToolbar)
    Toolbar mToolbar;
    @InjectView(R.id.dashboardTabs)
    SlidingTabLayout mDashboardTabs;
    @InjectView(R.id.cordovaLoadingCover)
    RelativeLayout cordovaLoadingCover;
    @InjectView(R.id.cordovaLoadingText)
    TextView cordovaLoadingText;
    @InjectView(R.id.cordovaLoadingImage)
    ImageView cordovaLoadingImage;
    @InjectView(R.id.dashboardProgressBar)
    ProgressBar dashboardProgressBar;

    DashboardPagerAdapter mDashboardPagerAdapter;
    private DashboardService mDashboardService;
    private WebAppManager mWebAppManager;
    private AdManager mAdManager;
    private NoInternetDialog mNoInternetDialog;
    /**
     * Cached pool handed to Cordova plugins through getThreadPool; it creates threads on demand
     * and reuses idle ones.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * False until the first successful refresh of this activity; that success preloads the next
     * web view once and hides the progress bar.
     */
    private boolean mPreLoadedFirstWebView = false;
    /**
     * Count of quick toolbar taps toward the five that toggle debug mode; reset when a tap comes
     * more than 1000 ms after the previous one.
     */
    private int mDebugModeTaps = 0;
    private long mDebugLastTapTime = 0;
    /**
     * Set in onDestroy and checked by every refresh callback and retry handler, so late replies do
     * not refresh fragments, show dialogs or start refreshes for a destroyed activity.
     */
    private boolean mIsDestroying = false;

    private DashboardServiceCallback onRefreshDashboardData = new DashboardServiceCallback() {
        @Override
        public void onSuccess(boolean newWebAppRelease) {
            if (!mIsDestroying) {
                // The adapter's active fragment may be null, as when no page has been created yet,
                // hence the null check.
                RefreshableFragment visibleFragment =
                        (RefreshableFragment)mDashboardPagerAdapter.getActiveFragment();
                if (visibleFragment != null)
                    visibleFragment.refresh();
                // On a new web app release the active web view is always reloaded, but the toast
                // appears only while the web app is on screen.
                if (newWebAppRelease) {
                    CordovaFragment cordovaFragment = mWebAppManager.getActiveFragment();
                    if (cordovaFragment != null) {
                        if (mWebAppManager.isWebAppVisible()) {
                            ToastHelper.showToast(DashboardActivity.this,
                                    "Forum updated. Reloading...", Toast.LENGTH_LONG);
                        }
                        cordovaFragment.refreshWebView();
                    }
                }
                if (!mPreLoadedFirstWebView) {
                    mWebAppManager.preloadNextActiveWebView();
                    mPreLoadedFirstWebView = true;
                    DashboardActivity.this.onInitialRefreshComplete();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable throwable, JSONObject errorResponse) {
            if (!mIsDestroying) {
                // Each failure replaces the field with a new dialog, so the suspend and resume
                // calls in onStop and onStart act on the latest one.
                mNoInternetDialog = new NoInternetDialog(DashboardActivity.this,
                        noInternetHandler);
                mNoInternetDialog.show();
            }
        }
    };

    /**
     * Any message sent here, such as a retry from NoInternetDialog, reruns the refresh with the
     * same callback.
     */
    public Handler noInternetHandler = new Handler() {
        public void handleMessage (Message message) {
            if (!mIsDestroying)
                mDashboardService.refreshDashboardData(onRefreshDashboardData);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the layout is set; if Play services are unavailable an error dialog is shown
        // and cancelling it finishes the activity, but onCreate carries on meanwhile.
        doGooglePlayServicesCheck();

        setContentView(R.layout.activity_dashboard);

        // Must follow setContentView so the views exist; the injected fields are null before this
        // line.
        ButterKnife.inject(this);

        // Initialize singletons
        mDashboardService = DashboardService.getInstance(this);

        mToolbar.setTitle(R.string.dashboardTitle);
        setSupportActionBar(mToolbar);

        // Initialize page adapter and viewpager
        mDashboardPagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mDashboardPagerAdapter);
        // Opens on the favorites page when favorites exist, otherwise on the directory page.
        if (mDashboardService.hasFavoriteForumsSaved())
            mViewPager.setCurrentItem(DashboardPagerAdapter.PAGE_FAVORITES);

        // Customize tabs
        mDashboardTabs.setCustomTabView(R.layout.tabview_dashboard, R.id.dashboardTabItem);
        mDashboardTabs.setDistributeEvenly(true);
        // Every tab gets the same indicator color whatever its index.
        mDashboardTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int i) {
                return getResources().getColor(R.color.headerText);
            }
        });
        mDashboardTabs.setViewPager(mViewPager);
        mDashboardTabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Asks the adapter for the fragment at the newly selected position and refreshes
                // it, so a tab shows current service data each time it is opened.
                RefreshableFragment selectedFragment =
                        (RefreshableFragment) mDashboardPagerAdapter.instantiateItem(mViewPager,
                                position);
                if (selectedFragment != null)
                    selectedFragment.refresh();
            }
        });

        // Created up front so onStart's resume and onStop's suspend have a dialog even before any
        // failure.
        mNoInternetDialog = new NoInternetDialog(this, noInternetHandler);

        Intent launchIntent = getIntent();
        List<Integer> webAppContainerIds = new ArrayList<Integer>();
        webAppContainerIds.add(R.id.webAppContainer1);
        webAppContainerIds.add(R.id.webAppContainer2);

        // savedInstanceState is passed along with the bundle filled by onSaveInstanceState on a
        // previous run.
        mWebAppManager = new WebAppManager(this, webAppContainerIds, cordovaLoadingCover,
                cordovaLoadingText, cordovaLoadingImage, savedInstanceState);
        // Route data in the extra takes precedence: the intent's URI is only checked when the
        // extra is absent.
        if (launchIntent.hasExtra( Messages.ROUTE_DATA )) {
            try {
                // Malformed JSON is caught below and ignored, so the dashboard still opens without
                // loading a forum.
                JSONObject routeJson = new JSONObject(launchIntent.getStringExtra( Messages.ROUTE_DATA ));
                RouteData routeData = new RouteData.Builder(routeJson).build();
                mWebAppManager.loadForum(routeData);
            } catch (JSONException e) {
                // There was an error creating the route data object, just ignore it and continue launching the
                // forum application.
            }
        } else if (launchIntent.getData() != null && launchIntent.getData().getScheme().equals(
                getString(R.string.deep_linking_scheme))) {
            try {
                Uri intentData = launchIntent.getData();
                // Example: a link with fsid=12&type=topic&id=34 builds RouteData with forum 12 and
                // topic 34, and type=Forum with id=5 sets sub-forum 5 because case is ignored. Any
                // other or missing type sets only the forum id. A missing or non-numeric fsid
                // makes parseInt throw, and the empty catch then skips loading.
                String fsid = intentData.getQueryParameter("fsid");
                String routeType = intentData.getQueryParameter("type");
                String routeId = intentData.getQueryParameter("id");
                RouteData.Builder routeDataBuilder = new RouteData.Builder(Integer.parseInt(fsid));
                if (routeType != null && routeType.equalsIgnoreCase("forum") && routeId != null)
                    routeDataBuilder.subForumId(Integer.parseInt(routeId));
                else if (routeType != null && routeType.equalsIgnoreCase("topic") && routeId != null)
                    routeDataBuilder.topicId(Integer.parseInt(routeId));
                mWebAppManager.loadForum(routeDataBuilder.build());
            } catch (Exception e) { }
        }

        // Reset here so the first successful refresh of this instance does the one-time preload.
        mPreLoadedFirstWebView = false;

        Log.d("DashboardActivity", "onCreate");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the web app manager's fragment tags and active tag under "fragment_tags" and
        // "active_fragment" before the base class saves its state.
        ArrayList<String> fragmentTags = mWebAppManager.getFragmentTags();
        outState.putStringArrayList("fragment_tags", fragmentTags);
        outState.putString("active_fragment", mWebAppManager.getActiveFragmentTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mNoInternetDialog.resume();
        // Runs on every start, so coming back to the activity re-registers the user and reloads
        // dashboard data.
        new RegisterUserTask().execute(this);
        mDashboardService.refreshDashboardData(onRefreshDashboardData);
        Log.d("DashboardActivity", "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with resume in onStart on whichever dialog the field currently holds.
        mNoInternetDialog.suspend();
        Log.d("DashboardActivity", "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("DashboardActivity", "onDestroy");
        // After this flag is set, pending refresh callbacks and dialog handlers do nothing.
        mIsDestroying = true;
        CacheHelper.clearCache(this);
    }

    private void doGooglePlayServicesCheck() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );

        if ( resultCode != ConnectionResult.SUCCESS ) {
            // Request code 0 is used for the error dialog's resolution activity.
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 0,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            DashboardActivity.this.finish();
                        }
                    }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retVal = false;
        // While the forum loading cover is shown, Back cancels the load and refreshes the
        // dashboard instead of leaving; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                cordovaLoadingCover.getVisibility() == View.VISIBLE) {
            mWebAppManager.cancelForumLoad();
            mDashboardService.refreshDashboardData(onRefreshDashboardData);
            retVal = true;
        } else
            retVal = super.onKeyDown(keyCode, event);

        return retVal;
    }

    @OnClick(R.id.mainToolbar)
    public void onToolbarClicked() {
        // Example: taps at 0, 400, 800, 1200 and 1600 ms are each within 1000 ms of the previous
        // tap, so the fifth toggles debug mode. A gap of 1500 ms instead resets the count, and
        // that tap counts as 1.
        if (SystemClock.elapsedRealtime() - mDebugLastTapTime > 1000) {
            mDebugModeTaps = 0;
        }
        mDebugLastTapTime = SystemClock.elapsedRealtime();

        mDebugModeTaps++;
        if (mDebugModeTaps >= 5) {
            mDebugModeTaps = 0;
            mDashboardService.toggleDebugMode();
            // Refreshes with the true flag, the same call swipe-to-refresh makes, and the toast
            // reads the mode after the toggle.
            mDashboardService.refreshDashboardData(true, onRefreshDashboardData);
            ToastHelper.showToast(this,
                    (mDashboardService.isDebugModeEnabled() ?
                            "Debug mode enabled, refreshing..." :
                            "Debug mode disabled, refreshing..."), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void hideFragment() {
        mWebAppManager.hideWebApp();
        mDashboardService.refreshDashboardData(onRefreshDashboardData);
    }

    @Override
    public void onForumClicked(final DirectoryForum forum) {
        UtilsService utilsService = UtilsService.getInstance(this);
        // Without a connection, a dialog with its own handler retries this same click; the retry
        // checks the connection again and may show another dialog.
        if (utilsService.hasInternetConnection()) {
            // A null forum is ignored when online.
            if (forum != null) {
                mWebAppManager.loadForum(forum.getForumId(), forum.getForumName(),
                        forum.getCoverPhotoUrl());
            }
        } else {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (!mIsDestroying)
                        onForumClicked(forum);
                }
            };

            mNoInternetDialog = new NoInternetDialog(this, handler);
            mNoInternetDialog.show();
        }
    }

    @Override
    public void onSwipeToRefresh() {
        mDashboardService.refreshDashboardData(true, onRefreshDashboardData);
    }

    @Override
    public void onInitialRefreshComplete() {
        // Reached from the first successful refresh and from DirectoryFragment whenever it has
        // forums; repeated calls only find the bar already gone.
        if (dashboardProgressBar.getVisibility() == View.VISIBLE) {
            dashboardProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Created on first use and then shared, for example by every DirectoryFragment's adapter.
     */
    public AdManager getAdManager() {
        if ( mAdManager == null ) {
            mAdManager = new AdManager( this, AD_REFRESH_SECONDS );
        }

        return mAdManager;
    }

    public WebAppManager getWebAppManager() {
        return mWebAppManager;
    }

    /////////////////////////////////////
    // CordovaInterface support: tracks the plugin waiting for an activity result.
    private CordovaPlugin activityResultCallback;
    private Object activityResultKeepRunning;
    private Object keepRunning;

    @Override
    public void setActivityResultCallback( CordovaPlugin plugin ) {
        this.activityResultCallback = plugin;
    }

    @Override
    public void startActivityForResult( CordovaPlugin command, Intent intent, int requestCode ) {
        // The plugin is stored before launching so onActivityResult can pass the result to it; a
        // null command clears any earlier callback.
        this.activityResultCallback = command;
        // The current keepRunning value is saved before being set to false for a plugin-started
        // activity.
        this.activityResultKeepRunning = this.keepRunning;

        if ( command != null ) {
            this.keepRunning = false;
        }

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;

        // The result goes to the last plugin stored; the field is not cleared afterwards, so later
        // results also reach it.
        if ( callback != null ) {
            callback.onActivityResult( requestCode, resultCode, intent );
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Object onMessage( String id, Object data ) {
        // Returns null for every message id.
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return this.threadPool;
    }
}

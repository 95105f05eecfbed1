package com.renvirix.RenvirixV2App.UI.Activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.renvirix.RenvirixV2App.Helpers.Messages;
import com.renvirix.RenvirixV2App.Models.DfpAdType;
import com.renvirix.RenvirixV2App.Models.DfpAdsData;
import com.renvirix.RenvirixV2App.Models.RouteData;
import com.renvirix.RenvirixV2App.R;
import com.renvirix.RenvirixV2App.UI.Helpers.AdManager;
import com.renvirix.RenvirixV2App.UI.Helpers.CordovaRouter;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows forum pages in a Cordova web view through a CordovaRouter and manages a fixed bottom DFP
 * banner. The host activity must implement CordovaFragmentListener.
 */
public class CordovaFragment extends Fragment {

    private CordovaFragmentListener mListener;
    private RouteData loadedRoute;
    /**
     * The lifecycle calls and refreshWebView reach the web view only after a load has been started
     * from a route, a blank page or a restored state.
     */
    private boolean webViewHasBeenLoaded = false;

    // route data passed in the arguments, as json
    private String routeDataJson = "";

    @InjectView(R.id.cordovaView)
    CordovaWebView cordovaWebView;
    @InjectView(R.id.mainContainer)
    RelativeLayout mainContainer;

    private AdManager adManager;

    private CordovaRouter router;

    public interface CordovaFragmentListener {
        void hideFragment();
    }

    /**
     * The route is kept as JSON and parsed in onCreateView. A string that is not valid JSON hides
     * the fragment.
     */
    public static CordovaFragment newInstance(String routeDataJson) {
        CordovaFragment fragment = new CordovaFragment();
        Bundle args = new Bundle();
        args.putString(Messages.ROUTE_DATA, routeDataJson);
        fragment.setArguments(args);
        return fragment;
    }
    public static CordovaFragment newInstance() {
        return new CordovaFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            routeDataJson = getArguments().getString(Messages.ROUTE_DATA,"");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The URL is saved on its own, so onActivityCreated can load it before restoring the web
        // view state.
        String url = cordovaWebView.getUrl();
        outState.putString("cordova_url",url);

        cordovaWebView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshDfpAds and the methods that show or hide the banner use adManager, so they need
        // the activity to have been created first.
        adManager = new AdManager(getActivity());
        // State is restored only when a URL was saved. Without one, the web view stays unloaded
        // and the lifecycle calls skip it.
        if(savedInstanceState!=null && !TextUtils.isEmpty(savedInstanceState.getString("cordova_url"))){
            cordovaWebView.loadUrlIntoView(savedInstanceState.getString("cordova_url"));
            cordovaWebView.restoreState(savedInstanceState);
            webViewHasBeenLoaded = true;

        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cordova, container, false);
        // Injection has to come before the version fixes and the router, because both use
        // cordovaWebView.
        ButterKnife.inject(this, view);
        // do some config stuff from our fixes
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            fixJellyBeanIssues();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            fixLollipopIssues();
        // set up the router that will load our pages
        router = new CordovaRouter(getActivity(), cordovaWebView);
        // do we have route data?
        if(!TextUtils.isEmpty(routeDataJson)) {
            try {
                // yes
                JSONObject routeDataJsonObject = new JSONObject(routeDataJson);
                RouteData data = new RouteData.Builder(routeDataJsonObject).build();
                // load it!
                loadRoute(data);
            } catch (JSONException e) {
                Log.e("CordovaFragment", "Couldn't load route data", e);
                // can't load the route data, hide everything
                mListener.hideFragment();
            }
        }
        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(webViewHasBeenLoaded) {
            cordovaWebView.handleDestroy();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(webViewHasBeenLoaded) {
            cordovaWebView.handlePause(true);
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        if(webViewHasBeenLoaded) {
            cordovaWebView.handleResume(true, false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails at attach time, with a clear message, when the host activity does not
            // implement the listener.
            mListener = (CordovaFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement CordovaFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        mListener = null;
    }

    /**
     * Keeps at most one fixed bottom banner. It reloads the banner when the ad unit id is
     * unchanged, replaces it when the id changed, and removes it when adsData has no id for this
     * slot.
     */
    public void refreshDfpAds(DfpAdsData adsData){
        // see whether we already have an ad
        String adId = adsData.getAdUnitId(DfpAdType.FixedBottomBanner);
        PublisherAdView currentAd = adManager.getDfpAdView(DfpAdType.FixedBottomBanner);
        // we have a new adUnitId
        if(!TextUtils.isEmpty(adId)) {
            // no existing ad view so create a new one
            if(currentAd==null){
                adManager.createDfpAd(adsData, DfpAdType.FixedBottomBanner, mainContainer);
            }// we already have an ad , check if it has the same ad unit id
            else{
                // compare the ad ids
                if(currentAd.getAdUnitId().equals(adId)){
                    adManager.reloadDfpAd(adsData, DfpAdType.FixedBottomBanner);
                    // load the same one again
                }else {
                    // remove the old ad and create a new one
                    adManager.removeDfpAd(DfpAdType.FixedBottomBanner);
                    adManager.createDfpAd(adsData, DfpAdType.FixedBottomBanner, mainContainer);
                }
            }
        }// we are not getting an ad
        else{
            // remove existing ad
            if(currentAd!=null)
                adManager.removeDfpAd(DfpAdType.FixedBottomBanner);
        }
    }

    /**
     * Hides the fixed bottom ad
     */
    public void preventBottomFixedAd(){
        // Visibility must change on the UI thread, and this needs an attached activity. INVISIBLE
        // keeps the banner's space in the layout.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublisherAdView adView = adManager.getDfpAdView(DfpAdType.FixedBottomBanner);
                if(adView!=null)
                    adView.setVisibility(View.INVISIBLE);
            }
        });

    }

    /** Shows the fixed bottom ad
            *
     */
    public void allowBottomFixedAd(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PublisherAdView adView = adManager.getDfpAdView(DfpAdType.FixedBottomBanner);
                if(adView!=null)
                    adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void fixJellyBeanIssues(){
        // allow file access from file URI
        cordovaWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void fixLollipopIssues(){
        CookieManager.getInstance().setAcceptThirdPartyCookies(cordovaWebView, true);
        // let an SSL site load insecure images, as a browser does, but no insecure scripts
        cordovaWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        cordovaWebView.getSettings().setAllowFileAccess(true);
        cordovaWebView.getSettings().setAllowFileAccessFromFileURLs(true);
        // allow file access from file URI
        cordovaWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
    }

    /**
     * The fragment might need to know the forum id for certain actions.
     * @return The forum id of the current page, -1 if we don't know
     */
    public int getForumId(){
        // -1 when no route has been loaded, or after resetRoute or a successful cancelLoad.
        return loadedRoute!=null ? loadedRoute.getForumId() : -1;
    }

    /**
     * The blank page counts as loaded, so the lifecycle calls still reach the web view. The router
     * exists only after onCreateView.
     */
    public void resetRoute(){
        // remove the dfp ad
        if(adManager!=null)
            adManager.removeDfpAd(DfpAdType.FixedBottomBanner);
        // load the blank page
        router.loadEmpty();
        webViewHasBeenLoaded =true;
        loadedRoute = null;
    }

    /**
     * Exceptions from stopLoading are swallowed. In that case loadedRoute keeps its value.
     */
    public void cancelLoad(){
        try {
            cordovaWebView.stopLoading();
            loadedRoute=null;
        }catch (Exception ignored){}
    }

    public void loadRoute(RouteData routeData){
        // Checked in order: sub-forum, then topic, then PM, otherwise the forum itself. A route
        // with several ids loads only the first match.
        if(routeData.hasSubForumId())
            router.loadSubForum(routeData.getForumId(), routeData.getSubForumId());
        else if(routeData.hasTopicId())
            router.loadTopic(routeData.getForumId(), routeData.getTopicId());
        else if(routeData.hasPmId())
            router.loadPm(routeData.getForumId(), routeData.getPmId());
        else
            router.loadForum(routeData.getForumId());
        webViewHasBeenLoaded = true;
        loadedRoute = routeData;
    }

    public void refreshWebView(){
        if(webViewHasBeenLoaded)
            cordovaWebView.reload();
    }

}

/*
 * Acts as a Cordova plugin through which the web content calls native Android features by action
 * name. execute dispatches each action string to a private handler: analytics hits, ad control on
 * the active fragment, sharing, opening URLs outside the app, storing or removing forum user
 * records, and showing a no-internet dialog. Two callback contexts are held. The one bound by
 * bindListener stays open so sendEvent can push any number of events to JavaScript. The one stored
 * by loadReplyPopup waits until CreatePostActivity returns to onActivityResult. Several handlers
 * cast the host activity to DashboardActivity and go through its WebAppManager, so that host is
 * required.
 */
package com.renvirix.RenvirixV2App.Helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renvirix.RenvirixV2App.Models.DfpAdsData;
import com.renvirix.RenvirixV2App.Models.ForumUser;
import com.renvirix.RenvirixV2App.Models.GAEvent;
import com.renvirix.RenvirixV2App.Models.GAPageview;
import com.renvirix.RenvirixV2App.Models.PostReply;
import com.renvirix.RenvirixV2App.Services.ForumUserService;
import com.renvirix.RenvirixV2App.Tasks.ExelateTask;
import com.renvirix.RenvirixV2App.UI.Activities.CordovaFragment;
import com.renvirix.RenvirixV2App.UI.Activities.CreatePostActivity;
import com.renvirix.RenvirixV2App.UI.Activities.DashboardActivity;
import com.renvirix.RenvirixV2App.UI.Activities.RenvirixApp;
import com.renvirix.RenvirixV2App.UI.Helpers.WebAppManager;
import com.renvirix.RenvirixV2App.UI.Widgets.NoInternetDialog;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CordovaBridge extends CordovaPlugin {
    private CordovaWebView mWebView;
    /**
     * Created in initialize with the host activity, paused and resumed along with the plugin
     * lifecycle, and shown by reportError.
     */
    private NoInternetDialog mNoInternetDialog;
    /**
     * Null until bindListener runs; while null, sendEvent drops every event.
     */
    private CallbackContext listenerCallbackContext;
    /**
     * Stored by loadReplyPopup and answered once in onActivityResult when a post was created.
     */
    private CallbackContext eventCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mWebView = webView;
        // onPause, onResume and reportError all use this dialog, so they depend on initialize
        // having run first.
        mNoInternetDialog = new NoInternetDialog(cordova.getActivity());
    }

    @Override
    public void onPause(boolean multitasking) {
        super.onPause(multitasking);
        // The dialog is suspended while the activity is in the background and resumed below when
        // it returns.
        mNoInternetDialog.suspend();
    }

    @Override
    public void onResume(boolean multitasking) {
        super.onResume(multitasking);
        mNoInternetDialog.resume();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.d( "RenvirixV2APP", "in the execute method with action: " + action );
        switch (action) {
            case "bindListener":
                bindListener(callbackContext);
                break;
            case "loadDashboard":
                loadDashboard();
                break;
            case "loadReplyPopup":
                loadReplyPopup(args, callbackContext);
                break;
            case "loadCreateTopicPopup":
                // Creating a topic uses the same handler and CreatePostActivity flow as replying,
                // with the argument parsed as a PostReply.
                loadReplyPopup(args, callbackContext);
                break;
            case "reportError":
                reportError(args);
                break;
            case "trackGAPageview":
                trackGAPageview(args);
                break;
            case "trackGAEvent":
                trackGAEvent(args);
                break;
            case "refreshDfpAds":
                refreshDfpAds(args);
                break;
            case "preventBottomFixedAd":
                preventBottomFixedAd();
                break;
            case "allowBottomFixedAd":
                allowBottomFixedAd();
                break;
            case "shareUrl":
                shareUrl(args);
                break;
            case "userSignedIn":
                userSignedIn(args);
                break;
            case "userSignedOut":
                userSignedOut(args);
                break;
            case "openUrlInNativeBrowser":
                openUrlInNativeBrowser(args);
                break;
            case "forumReady":
                forumReady();
                break;
            case "browserReady":
                onBrowserReady();
                break;
            case "sendExelateRequest":
                sendExelateRequest(args);
                break;

        }


        return true;

    }

    /**
     * Passed to startActivityForResult in loadReplyPopup so onActivityResult can tell that result
     * apart.
     */
    private static final int LOAD_REPLY_POPUP_REQUEST = 101;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case LOAD_REPLY_POPUP_REQUEST:
                // Only RESULT_CREATED_POST is forwarded; a cancelled or other result leaves the
                // stored callback unanswered, and so does a "data" extra that does not parse as
                // JSON.
                if(resultCode == CreatePostActivity.RESULT_CREATED_POST) {
                    if(data.hasExtra("data")) {
                        try {
                            eventCallbackContext.success(new JSONObject(data.getStringExtra("data")));
                        } catch (JSONException e) {

                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns whichever fragment the WebAppManager currently treats as active, so ad calls act on
     * the page now shown.
     */
    private CordovaFragment getCordovaFragment(){
        WebAppManager webAppManager = getDashboardActivity().getWebAppManager();
        return webAppManager.getActiveFragment();
    }

    private DashboardActivity getDashboardActivity(){
        // Throws ClassCastException if the plugin is hosted by any activity other than
        // DashboardActivity.
        return (DashboardActivity) this.cordova.getActivity();
    }

    /**
     * keepCallback keeps the JavaScript listener registered, so the same callback can receive many
     * events instead of only the first.
     */
    public void sendEvent(final JSONObject eventData) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, eventData);
        pluginResult.setKeepCallback(true);
        if (listenerCallbackContext != null) {
            listenerCallbackContext.sendPluginResult(pluginResult);
        }
    }

    /**
     * A later call replaces the previous listener. The empty OK result confirms the binding to
     * JavaScript while keepCallback leaves the channel open for sendEvent.
     */
    private boolean bindListener(CallbackContext callbackContext) {
        this.listenerCallbackContext = callbackContext;

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK);
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
        return true;
    }

    private boolean loadDashboard(){
        Activity activity = this.cordova.getActivity();
        // Cordova does not call execute on the UI thread, so the fragment change is posted to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                (( DashboardActivity) cordova.getActivity()).hideFragment();
            }
        });
        return true;
    }

    private void loadReplyPopup(JSONArray args, CallbackContext callback) throws JSONException {
        this.eventCallbackContext = callback;
        JSONObject obj = args.getJSONObject(0);
        PostReply postReply = new PostReply(obj);

        Context context = this.cordova.getActivity();

        if (context != null) {
            Intent intent = new Intent(context, CreatePostActivity.class);
            intent.putExtra("postReply", postReply.toJsonString());

            // Going through cordova.startActivityForResult routes the result back to this plugin's
            // onActivityResult.
            this.cordova.startActivityForResult(this, intent, LOAD_REPLY_POPUP_REQUEST);
        }
    }

    /**
     * Only the NO_INTERNET code is recognised; a missing argument becomes "", which matches
     * nothing and returns false.
     */
    private boolean reportError(JSONArray args) {
        String errorCode = args.optString(0, "");
        boolean handled = false;
        if(errorCode.equals(Messages.CORDOVA_ERROR.NO_INTERNET)) {
            mNoInternetDialog.show();
            handled = true;
        }
        return handled;
    }

    private boolean trackGAPageview(JSONArray args) {
        Log.d("trackGAPageview", "Track pageview with params:");
        JSONObject jsonData = args.optJSONObject(0);
        // optString yields "" for absent keys, so missing fields reach the builder as empty
        // strings rather than null.
        GAPageview pageviewData = new GAPageview.Builder(jsonData.optString("analyticsId"), jsonData.optString("pageName"))
                .dim1(jsonData.optString("dim1"))
                .dim3(jsonData.optString("dim3"))
                .build();
        Activity activity = this.cordova.getActivity();
        // Trackers are fetched per analytics ID from the application, so different web pages can
        // report to different properties.
        Tracker tracker = ((RenvirixApp) activity.getApplication()).getTracker(pageviewData.getAnalyticsId());
        tracker.setPage(pageviewData.getPageName());
        tracker.setAppName(pageviewData.getAppName(activity));
        tracker.setAppId(pageviewData.getAppId());
        tracker.setScreenName(pageviewData.getPageName());

        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        Log.d("trackGAPageview", "\tanalyticsId: "+pageviewData.getAnalyticsId());
        Log.d("trackGAPageview", "\tpage: "+pageviewData.getPageName());
        Log.d("trackGAPageview", "\tappId: "+pageviewData.getAppId());
        Log.d("trackGAPageview", "\tappName: "+pageviewData.getAppName(activity));

        // Dimensions 1 to 3 are attached only when the model says so; dim2 is not read from the
        // input here, so its value comes from the model itself.
        if (pageviewData.useDimensions()){
            screenViewBuilder.setCustomDimension(1, pageviewData.getDim1())
                    .setCustomDimension(2, pageviewData.getDim2())
                    .setCustomDimension(3, pageviewData.getDim3());
            Log.d("trackGAPageview", "\tdim1: "+pageviewData.getDim1());
            Log.d("trackGAPageview", "\tdim2: "+pageviewData.getDim2());
            Log.d("trackGAPageview", "\tdim3: "+pageviewData.getDim3());
        }

        Log.d("trackGAPageview", "Sent pageview");
        tracker.send(screenViewBuilder.build());
        return true;
    }

    private boolean trackGAEvent(JSONArray args) {
        Log.d("trackGAEvent", "Track event with params:");
        JSONObject jsonData = args.optJSONObject(0);
        // Same page and dimension fields as a pageview, plus category, action, value and label,
        // all read as strings.
        GAEvent eventData = new GAEvent.Builder(jsonData.optString("analyticsId"), jsonData.optString("pageName"))
                .dim1(jsonData.optString("dim1"))
                .dim3(jsonData.optString("dim3"))
                .optionalCategory(jsonData.optString("optionalCategory"))
                .optionalAction(jsonData.optString("optionalAction"))
                .optionalValue(jsonData.optString("optionalValue"))
                .label(jsonData.optString("label"))
                .build();
        Activity activity = this.cordova.getActivity();
        Tracker tracker = ((RenvirixApp) activity.getApplication()).getTracker(eventData.getAnalyticsId());
        tracker.setPage(eventData.getPageName());
        tracker.setAppName(eventData.getAppName(activity));
        tracker.setAppId(eventData.getAppId());
        tracker.setScreenName(eventData.getPageName());

        Log.d("trackGAEvent", "\tanalyticsId: "+eventData.getAnalyticsId());
        Log.d("trackGAEvent", "\tpage: "+eventData.getPageName());
        Log.d("trackGAEvent", "\tappId: "+eventData.getAppId());
        Log.d("trackGAEvent", "\tappName: "+eventData.getAppName(activity));

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        // Each event field is set only when non-empty, so absent fields are left off the hit
        // instead of sent blank.
        if (!TextUtils.isEmpty(eventData.getOptionalCategory())) {
            eventBuilder.setCategory(eventData.getOptionalCategory());
            Log.d("trackGAEvent", "\tcategory: "+eventData.getOptionalCategory());
        }
        if (!TextUtils.isEmpty(eventData.getOptionalAction())) {
            eventBuilder.setAction(eventData.getOptionalAction());
            Log.d("trackGAEvent", "\taction: "+eventData.getOptionalAction());
        }
        if (!TextUtils.isEmpty(eventData.getOptionalValue())) {
            try {
                // The value must parse as a long: "42" is sent as 42, while "4.2" or "abc" is
                // dropped and the event goes out without a value.
                eventBuilder.setValue(Long.parseLong(eventData.getOptionalValue()));
                Log.d("trackGAEvent", "\tvalue: "+eventData.getOptionalValue());
            } catch (NumberFormatException ex) {
                // Ignore numberformatexceptions in this case
            }
        }
        if (!TextUtils.isEmpty(eventData.getLabel())) {
            eventBuilder.setLabel(eventData.getLabel());
            Log.d("trackGAEvent", "\tlabel: "+eventData.getLabel());
        }

        if (eventData.useDimensions()){
            eventBuilder.setCustomDimension(1, eventData.getDim1())
                    .setCustomDimension(2, eventData.getDim2())
                    .setCustomDimension(3, eventData.getDim3());
            Log.d("trackGAEvent", "\tdim1: "+eventData.getDim1());
            Log.d("trackGAEvent", "\tdim2: "+eventData.getDim2());
            Log.d("trackGAEvent", "\tdim3: "+eventData.getDim3());
        }

        Log.d("trackGAEvent", "Sent event");
        tracker.send(eventBuilder.build());
        return true;
    }

    private boolean refreshDfpAds(JSONArray args){
        // Every exception is caught, so a failing DfpAdsData parse or a missing active fragment
        // only logs and the action still returns true.
        try {
            JSONObject data = args.optJSONObject(0);
            if (data != null) {
                getCordovaFragment().refreshDfpAds(new DfpAdsData(data));
            }
        }
        catch(Exception e){
            Log.d("error", e.toString());
        }
        return true;
    }

    /**
     * Unlike refreshDfpAds, no exception is caught here or in allowBottomFixedAd, so a missing
     * fragment propagates out of execute.
     */
    private boolean preventBottomFixedAd(){
        getCordovaFragment().preventBottomFixedAd();
        return true;
    }

    private boolean allowBottomFixedAd(){
        getCordovaFragment().allowBottomFixedAd();
        return true;
    }

    /**
     * Opens the system share chooser for plain text: url becomes the body, the HTML-decoded
     * subtitle the subject, and title the chooser heading. Returns false only when the first
     * argument is not an object.
     */
    private boolean shareUrl(JSONArray args){
        boolean shared = false;
        JSONObject shareObject = args.optJSONObject(0);
        if (shareObject != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareObject.optString("url"));
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, UtilsHelper.decodeHtml(shareObject.optString("subtitle")));
            sendIntent.setType("text/plain");
            this.cordova.getActivity().startActivity(Intent.createChooser(sendIntent, shareObject.optString("title")));

            shared = true;
        }
        return shared;
    }
    
    /**
     * Saves the user only when it differs from the one stored for the same forumId, avoiding a
     * redundant write. A missing or non-integer forumId raises JSONException, which is caught, and
     * false is returned.
     */
    private boolean userSignedIn(JSONArray args){
        boolean signedIn = false;
        JSONObject obj = args.optJSONObject(0);
        if (obj != null) {
            ForumUserService service = ForumUserService.getInstance(this.cordova.getActivity());
            try {
                ForumUser newUser = new ForumUser(obj);
                ForumUser oldUser = service.getForumUser(obj.getInt("forumId"));
                if (!newUser.equals(oldUser)) {
                    service.saveForumUser(new ForumUser(obj));
                }
                signedIn = true;
            } catch (JSONException e){

            }

        }
        return signedIn;
    }
    
    /**
     * Returns true even when no user was stored for that forum; false only when the argument or
     * its forumId cannot be read.
     */
    private boolean userSignedOut(JSONArray args){
        boolean signedOut = false;
        JSONObject obj = args.optJSONObject(0);
        if (obj != null){
            ForumUserService service = ForumUserService.getInstance(this.cordova.getActivity());

            try{
                ForumUser oldUser = service.getForumUser(obj.getInt("forumId"));

                // Remove old user session if exists
                if (oldUser != null){
                    service.removeForumUser(obj.getInt("forumId"));
                }
                signedOut = true;
            }
            catch(JSONException e){

            }

        }
        return signedOut;
    }

    /**
     * Hands the URL to another app through ACTION_VIEW and returns whether an activity was
     * started; if no app can handle it, the error is logged and false is returned.
     */
    private boolean openUrlInNativeBrowser(JSONArray args){
        boolean opened = false;
        String url = args.optJSONObject(0).optString("url", "");

        try {
            //  open the default intent using the VIEW action:
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            // file URIs get an explicit MIME type from Cordova's resource API so the receiving app
            // can pick the right viewer.
            if ("file".equals(uri.getScheme())) {
                /*
                 * Determine the MIME type of the file
                 */
                intent.setDataAndType(uri, this.webView.getResourceApi().getMimeType(uri));
            } else if (TextUtils.isEmpty(uri.getScheme())) {
                uri = Uri.parse("http://" + url);
                intent.setData(uri);
            } else{
                intent.setData(uri);
            }
            // Tagging the intent with the app's package lets the browser reuse one window for
            // links from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, this.cordova.getActivity().getPackageName());
            this.cordova.getActivity().startActivity(intent);
          opened = true;

        } catch (ActivityNotFoundException e) {
            Log.d("openUrlInNativeBrowser", "Error loading url "+url+":"+ e.toString());
        }

        return opened;
    }

    /**
     * Both ready signals from the web content are forwarded to the WebAppManager, which owns the
     * page state.
     */
    private boolean forumReady(){
        getDashboardActivity().getWebAppManager().onForumReady();
        return true;
    }

    private boolean onBrowserReady(){
        getDashboardActivity().getWebAppManager().onBrowserReady();
        return true;
    }

    private void sendExelateRequest(JSONArray args){
        String url = args.optJSONObject(0).optString("url", "");

        // A missing url reaches ExelateTask as "".
        new ExelateTask(url).execute(this.cordova.getActivity());
    }

    /**
     * Builds JSON event objects describing content to open, in the shape the web side reads.
     */
    static public class Events {
        public static JSONObject loadTopic(int forumId, int topicId){
            return loadTopic(forumId, topicId, 0);
        }

        /**
         * postId is included only when positive, so the three-argument overload with 0 yields an
         * object with only type, forumsiteId and id. Any exception returns null.
         */
        public static JSONObject loadTopic(int forumId, int topicId, int postId){
            JSONObject object = null;
            try {
                object = new JSONObject();
                object.put("type", "topic");
                object.put("forumsiteId", forumId);
                object.put("id", topicId);
                if (postId > 0){
                    object.put("postId", postId);
                }
            } catch (Exception e){
                object = null;
            }
            return object;
        }
    }

}

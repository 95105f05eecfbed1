/*
 * Builds URLs for an index.html in the app's files directory, tagged with the app version name,
 * and loads them into a Cordova web view. Each load method appends forum and route parameters to
 * the same base URL, except loadForum, which uses a hash route when the current page is not a
 * forumsite route.
 */
package com.renvirix.RenvirixV2App.UI.Helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renvirix.RenvirixV2App.BuildConfig;

import org.apache.cordova.CordovaWebView;

public class CordovaRouter {

  private static final String VERSION_NUMBER = BuildConfig.VERSION_NAME;

  private String mBaseUrl;

  private CordovaWebView mWebView;

  public CordovaRouter(Context context, CordovaWebView webView) {
    mWebView = webView;
    // The base already holds a query string, so the load methods append with '&', e.g.
    // loadTopic(3, 42) adds "&forumId=3&route=topics&routeId=42".
    mBaseUrl = "file:///" + context.getFilesDir() + "/index.html?nativeversion=" + VERSION_NUMBER;
  }

  public void loadEmpty() {
    Log.d("LoadForum", "Load Empty");
    mWebView.loadUrl(mBaseUrl);
  }

  public void loadForum(int forumId) {
    // Example: if the current URL lacks "forumsite", forum 7 loads with "#/forumsite/7"; if it
    // already contains it, or the URL is empty or the view is null, "&forumId=7" is used.
    if (isEmptyRoute()) {
      // Load forum using the hash route when no forum route is open yet
      Log.d("LoadForum", "Load Forum "+forumId+" - with hash");
      mWebView.loadUrl(mBaseUrl + "#/forumsite/"+forumId);
    } else {
      // Load forum using the query string
      Log.d("LoadForum", "Load Forum "+forumId+" - with query string");
      mWebView.loadUrl(mBaseUrl + "&forumId="+forumId);
    }
  }

  public void loadSubForum(int forumId, int subForumId) {
    Log.d("LoadForum", "Load SubForum "+subForumId);
    mWebView.loadUrl(mBaseUrl + "&forumId="+forumId+"&route=forums&routeId="+subForumId);
  }

  public void loadTopic(int forumId, int topicId) {
    Log.d("LoadForum", "Load Topic "+topicId);
    mWebView.loadUrl(mBaseUrl + "&forumId="+forumId+"&route=topics&routeId="+topicId);
  }

  public void loadPm(int forumId, int pmId) {
    Log.d("LoadForum", "Load PM "+pmId);
    mWebView.loadUrl(mBaseUrl + "&forumId="+forumId+"&route=pms.pm&routeId="+pmId);
  }

  private boolean isEmptyRoute() {
    // True only for a non-empty current URL that does not contain "forumsite".
    return (mWebView != null && ! TextUtils.isEmpty(mWebView.getUrl()) && ! mWebView.getUrl().contains("forumsite"));
  }

}

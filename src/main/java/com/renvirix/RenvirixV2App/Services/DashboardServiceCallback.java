/*
 * No-op base callback; callers override only the refresh outcomes they need.
 */
package com.renvirix.RenvirixV2App.Services;

import org.json.JSONObject;

public class DashboardServiceCallback {
    public void onSuccess(boolean newWebAppRelease) {
    }

    public void onFailure(int statusCode, Throwable e, JSONObject errorResponse) {
    }
}

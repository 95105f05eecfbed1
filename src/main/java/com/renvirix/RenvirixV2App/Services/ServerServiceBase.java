/*
 * Builds backend request URLs. Each one starts from the base URL string resource with a path
 * appended, then gets query parameters through Uri.Builder, which encodes each key and value.
 * Signed URLs add signature, user_id and install_id after the other parameters; the register URL
 * has no parameters.
 */
package com.renvirix.RenvirixV2App.Services;

import android.content.Context;
import android.net.Uri;

import com.renvirix.RenvirixV2App.R;

/**
 * Base of the services that talk to the backend: builds its URLs from the base-URL setting, with
 * every value URL-encoded.
 */
public class ServerServiceBase {
    private final String mBaseUrl;

    protected ServerServiceBase(Context context) {
        // url() appends paths by plain concatenation, so this setting must end with a slash for
        // "ping" to become its own path segment.
        mBaseUrl = context.getString(R.string.api_base_url);
    }

    protected String getAppInfoUrl(String appId, String releaseNumber, String indexHtmlHash) {
        // The same app info query as the overload below, without signature, user id and install
        // id.
        return appInfoUri(appId, releaseNumber, indexHtmlHash).toString();
    }

    protected String getAppInfoUrl(String appId, String releaseNumber, String indexHtmlHash,
                                   String signature, long userId, long installId) {
        return signed(appInfoUri(appId, releaseNumber, indexHtmlHash), signature, userId, installId);
    }

    protected String getPingUrl(String releaseNumber, String indexHtmlHash, String signature,
                                long userId, long installId) {
        Uri.Builder builder = url("ping")
                .appendQueryParameter("release_number", releaseNumber)
                .appendQueryParameter("index_hash", indexHtmlHash);
        return signed(builder, signature, userId, installId);
    }

    protected String getAddFavoriteUrl(String signature, long userId, long installId) {
        return signed(url("favorites"), signature, userId, installId);
    }

    protected String getRegisterUserUrl() {
        return url("users/register").toString();
    }

    protected String getUpdatePushTokenUrl(String signature, long userId, long installId) {
        return signed(url("users/pushtoken"), signature, userId, installId);
    }

    private Uri.Builder appInfoUri(String appId, String releaseNumber, String indexHtmlHash) {
        return url("appinfo")
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("release_number", releaseNumber)
                .appendQueryParameter("index_hash", indexHtmlHash);
    }

    private Uri.Builder url(String path) {
        // A new builder per call, so no two URLs share mutable state.
        return Uri.parse(mBaseUrl + path).buildUpon();
    }

    private String signed(Uri.Builder builder, String signature, long userId, long installId) {
        // The ids are sent as decimal text; e.g. userId 15 gives user_id=15.
        return builder.appendQueryParameter("signature", signature)
                .appendQueryParameter("user_id", Long.toString(userId))
                .appendQueryParameter("install_id", Long.toString(installId))
                .toString();
    }
}

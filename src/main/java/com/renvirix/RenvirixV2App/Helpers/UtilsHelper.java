package com.renvirix.RenvirixV2App.Helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.Html;

import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Static helpers for hashing, time, app version, random strings, HTML text, sizes, cookies and
 * bitmaps.
 */
public class UtilsHelper {
    private static final String ALPHA_NUMERIC =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private UtilsHelper() {
    }

    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    public static String getMd5Hash(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255 so each byte is exactly two hex
                // digits. For example, byte -1 gives "ff" and not "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null input, yields the empty string instead of an
            // exception.
            return "";
        }
    }

    /**
     * Seconds since the epoch, now.
     */
    public static long getUnixTimestamp() {
        // Integer division truncates, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The app's versionCode, or 0 if the package can't be read.
     */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Each character is drawn on its own from the 62 letters and digits. Length 0 gives "", and a
     * negative length throws when the builder is created.
     */
    public static String getRandomAlphaNumericString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ALPHA_NUMERIC.charAt(RANDOM.nextInt(ALPHA_NUMERIC.length())));
        }
        return builder.toString();
    }

    /**
     * Plain text of an HTML string, with its entities decoded.
     */
    public static String decodeHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Pixel edge of the given number of dp on this screen.
     */
    public static int getPixelsFromDp(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for non-negative dp. For example,
        // 3 dp at density 1.5 is 4.5 + 0.5, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The web view's "name=value; name2=value2" cookies as a cookie store for that domain; null
     * when there are none.
     */
    public static CookieStore getCookieStore(String cookieString, String domain) {
        // Only a null string yields null. An empty string yields an empty store.
        if (cookieString == null) {
            return null;
        }

        BasicCookieStore cookieStore = new BasicCookieStore();
        for (String pair : cookieString.split(";")) {
            int separator = pair.indexOf('=');
            // The check skips pairs with no '=' or an empty name. The value keeps everything after
            // the first '=', so "a=b=c" becomes name "a" and value "b=c".
            if (separator > 0) {
                BasicClientCookie cookie = new BasicClientCookie(
                        pair.substring(0, separator).trim(), pair.substring(separator + 1).trim());
                cookie.setDomain(domain);
                cookie.setPath("/");
                cookieStore.addCookie(cookie);
            }
        }
        return cookieStore;
    }

    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

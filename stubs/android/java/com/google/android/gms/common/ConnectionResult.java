package com.google.android.gms.common;

/**
 * Stand-in for Google Play services: only the result code that the app compares against.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
}

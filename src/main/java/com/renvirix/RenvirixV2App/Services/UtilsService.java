package com.renvirix.RenvirixV2App.Services;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * What the device can tell about itself: connection, advertising id, location and IP address.
 */
public class UtilsService {
    private static Context mContext;

    private static UtilsService mInstance = null;

    protected UtilsService(Context context) {
        mContext = context;
    }

    public static UtilsService getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new UtilsService(context.getApplicationContext());
        }

        return mInstance;
    }

    public boolean hasInternetConnection() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // There is no active network info when no network is connected, for example in airplane
        // mode.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The ad service's advertising id, or null when it can't be had. Blocks: call it off the UI
     * thread.
     */
    public String getDeviceAdvertisingId() {
        try {
            // The call throws for several reasons, such as Play services being unavailable or
            // being called on the main thread. All of them map to null.
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext).getId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The last known location of any provider, or null when there is none or it isn't permitted.
     */
    public Location getLocation() {
        LocationManager locationManager =
                (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, in the order the system returns them. The first
            // non-null fix wins, not the newest or most accurate one.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // Thrown when the app lacks location permission.
            return null;
        }
        return null;
    }

    /**
     * The device's IPv4 address, or null when it has none but the loopback.
     */
    public String getIpAddress() {
        try {
            // getNetworkInterfaces may return null. Collections.list then throws, and the catch
            // turns that into null.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // IPv6 addresses are skipped. With several interfaces up, the first IPv4
                    // address in enumeration order is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}

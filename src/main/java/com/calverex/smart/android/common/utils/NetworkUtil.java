/*
 * Both checks read the active network's capabilities through ConnectivityManager. Each answers
 * false when there is no context, no manager, no active network or no capabilities.
 */
package com.calverex.smart.android.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * The device's network state.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean networkAvailable(Context context) {
        NetworkCapabilities capabilities = capabilities(context);
        // INTERNET means the network claims internet access, not that it has been validated.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isWifi(Context context) {
        NetworkCapabilities capabilities = capabilities(context);
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private static NetworkCapabilities capabilities(Context context) {
        ConnectivityManager manager = context == null ? null
                : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connection, getActiveNetwork gives null, and the capabilities lookup then yields
        // null, which the callers read as false.
        return manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
    }
}

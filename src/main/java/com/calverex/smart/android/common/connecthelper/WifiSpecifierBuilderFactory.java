/*
 * Returns a new WifiNetworkSpecifier.Builder on each call, so every request starts from an empty
 * builder.
 */
package com.calverex.smart.android.common.connecthelper;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiSpecifierBuilderFactory {
    public static WifiNetworkSpecifier.Builder newBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}

package com.calverex.smart.android.common.utils.callback;

import android.net.Network;

/**
 * Hears whether a Wi-Fi network was joined.
 */
public interface INetWorkCallback {
    void onAvailable(Network network);

    /**
     * Called when no network was joined, so there is no Network to pass.
     */
    void onUnavailable();
}

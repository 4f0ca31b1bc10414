package com.calverex.smart.sdk.api;

/**
 * Hears what happens to one device: new data points (JSON text), removal, and its status.
 */
public interface IDevListener {
    /**
     * dpStr is JSON text keyed by dp id, the same shape publishDps takes, such as {"1":true}.
     */
    void onDpUpdate(String devId, String dpStr);

    void onRemoved(String devId);

    void onStatusChanged(String devId, boolean online);

    void onNetworkStatusChanged(String devId, boolean status);

    void onDevInfoUpdate(String devId);
}

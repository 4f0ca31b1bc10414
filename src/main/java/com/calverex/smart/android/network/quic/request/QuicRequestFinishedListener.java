package com.calverex.smart.android.network.quic.request;

/**
 * Hears the metrics of each finished QUIC request.
 */
public interface QuicRequestFinishedListener {

    /**
     * Called once for each finished request.
     */
    void onRequestFinished(QuicRequestFinishedInfo info);
}

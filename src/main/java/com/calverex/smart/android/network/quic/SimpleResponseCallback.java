package com.calverex.smart.android.network.quic;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * How a QUIC request ends: an answer, a failure with no network, or a hand-back to OkHttp.
 */
public interface SimpleResponseCallback {

    void handlingResponse(int httpStatusCode, String body, HttpUrl url, List<Map.Entry<String, String>> headers);

    /**
     * Used when the network is down, not for HTTP error statuses.
     */
    void failed(String message, String host);

    /**
     * The request should be sent again over OkHttp.
     */
    void downgradeToOkhttp();
}

/*
 * Holds one immutable request for the QUIC engine: url, method, headers, body bytes and an
 * executor.
 */
package com.calverex.smart.android.network.quic.request;

import java.util.Map;
import java.util.concurrent.Executor;

/**
 * One request for the QUIC engine, made by {@link ThingQuicRequestBuilder.Builder}.
 */
public class ThingQuicRequest {

    private final String url;
    private final String method;
    private final Map<String, String> headers;
    private final byte[] requestData;
    private final Executor executor;

    /**
     * This is package-private, so only code in this package, such as the builder, creates
     * requests; the headers map and data array are kept as given, not copied.
     */
    ThingQuicRequest(String url, String method, Map<String, String> headers, byte[] requestData, Executor executor) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.requestData = requestData;
        this.executor = executor;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public byte[] getRequestData() {
        return requestData;
    }

    public Executor getExecutor() {
        return executor;
    }
}

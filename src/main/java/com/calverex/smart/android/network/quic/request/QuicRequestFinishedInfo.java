/*
 * Holds the metrics and outcome of one finished QUIC request for a QuicRequestFinishedListener.
 */
package com.calverex.smart.android.network.quic.request;

import java.util.Date;

/**
 * The metrics and outcome of one finished QUIC request.
 */
public class QuicRequestFinishedInfo {
    public String url;
    public int finishedReason;
    public Exception exception;
    public String protocol;
    public final Metrics metrics = new Metrics();

    /**
     * Holds Date marks for each phase of the request and boxed Long counts, which stay null until
     * they are set.
     */
    public static class Metrics {
        public Date requestStart;
        public Date dnsStart;
        public Date dnsEnd;
        public Date connectStart;
        public Date connectEnd;
        public Date sslStart;
        public Date sslEnd;
        public Date sendingStart;
        public Date sendingEnd;
        public Date pushStart;
        public Date pushEnd;
        public Date responseStart;
        public Date requestEnd;
        public Long ttfbMs;
        public Long totalTimeMs;
        public Long sentByteCount;
        public Long receivedByteCount;
    }
}

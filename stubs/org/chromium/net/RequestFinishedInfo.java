/*
 * Stand-in for Cronet (served only as an Android archive): the members this SDK calls. Its engine
 * hands every request on to OkHttp, so requests go over HTTP/1.1 or HTTP/2, not QUIC.
 */
package org.chromium.net;

import java.util.Date;
import java.util.concurrent.Executor;

public final class RequestFinishedInfo {

    public static final int SUCCEEDED = 0;
    public static final int FAILED = 1;

    private final String url;
    private final Metrics metrics;
    private final int finishedReason;
    private final UrlResponseInfo responseInfo;
    private final CronetException exception;

    RequestFinishedInfo(String url, Metrics metrics, int finishedReason, UrlResponseInfo responseInfo,
                        CronetException exception) {
        this.url = url;
        this.metrics = metrics;
        this.finishedReason = finishedReason;
        this.responseInfo = responseInfo;
        this.exception = exception;
    }

    public String getUrl() {
        return url;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public int getFinishedReason() {
        return finishedReason;
    }

    public UrlResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public CronetException getException() {
        return exception;
    }

    public abstract static class Listener {
        private final Executor executor;

        public Listener(Executor executor) {
            this.executor = executor;
        }

        public Executor getExecutor() {
            return executor;
        }

        public abstract void onRequestFinished(RequestFinishedInfo requestInfo);
    }

    /**
     * Times of a request's phases as OkHttp shows them; the connection phases it hides stay null.
     */
    public static final class Metrics {
        private final Date requestStart;
        private final Date responseStart;
        private final Date requestEnd;
        private final long sentByteCount;
        private final long receivedByteCount;

        Metrics(Date requestStart, Date responseStart, Date requestEnd, long sentByteCount, long receivedByteCount) {
            this.requestStart = requestStart;
            this.responseStart = responseStart;
            this.requestEnd = requestEnd;
            this.sentByteCount = sentByteCount;
            this.receivedByteCount = receivedByteCount;
        }

        public Date getRequestStart() {
            return requestStart;
        }

        public Date getDnsStart() {
            return null;
        }

        public Date getDnsEnd() {
            return null;
        }

        public Date getConnectStart() {
            return null;
        }

        public Date getConnectEnd() {
            return null;
        }

        public Date getSslStart() {
            return null;
        }

        public Date getSslEnd() {
            return null;
        }

        public Date getSendingStart() {
            // Gives the time send() began, before any connection was made, whereas Cronet's
            // sending start comes after connection setup.
            return requestStart;
        }

        public Date getSendingEnd() {
            // Gives the time the response arrived, since OkHttp shows no end of sending; Cronet
            // gives the moment the request was fully sent.
            return responseStart;
        }

        public Date getPushStart() {
            return null;
        }

        public Date getPushEnd() {
            return null;
        }

        public Date getResponseStart() {
            return responseStart;
        }

        public Date getRequestEnd() {
            return requestEnd;
        }

        public Long getTtfbMs() {
            return responseStart == null ? null : responseStart.getTime() - requestStart.getTime();
        }

        public Long getTotalTimeMs() {
            return requestEnd.getTime() - requestStart.getTime();
        }

        public Long getSentByteCount() {
            return sentByteCount;
        }

        public Long getReceivedByteCount() {
            return receivedByteCount;
        }
    }
}

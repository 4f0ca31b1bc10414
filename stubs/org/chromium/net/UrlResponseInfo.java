/*
 * Stand-in for Cronet (served only as an Android archive): the members this SDK calls. Its engine
 * hands every request on to OkHttp, so requests go over HTTP/1.1 or HTTP/2, not QUIC.
 */
package org.chromium.net;

import java.util.List;
import java.util.Map;

public final class UrlResponseInfo {

    private final String url;
    private final int httpStatusCode;
    private final List<Map.Entry<String, String>> headers;
    private final String negotiatedProtocol;

    UrlResponseInfo(String url, int httpStatusCode, List<Map.Entry<String, String>> headers, String negotiatedProtocol) {
        this.url = url;
        this.httpStatusCode = httpStatusCode;
        this.headers = headers;
        this.negotiatedProtocol = negotiatedProtocol;
    }

    public String getUrl() {
        return url;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public List<Map.Entry<String, String>> getAllHeadersAsList() {
        return headers;
    }

    public String getNegotiatedProtocol() {
        return negotiatedProtocol;
    }
}

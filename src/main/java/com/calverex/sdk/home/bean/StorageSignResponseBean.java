package com.calverex.sdk.home.bean;

import java.util.Map;

/**
 * A signed upload: the URI to PUT the file to, and the headers to send with it.
 */
public class StorageSignResponseBean {
    private String uri;
    private String cloudKey;
    /**
     * Values are Objects, so they must be turned into strings before being sent as request
     * headers; null until set.
     */
    private Map<String, Object> headers;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getCloudKey() {
        return cloudKey;
    }

    public void setCloudKey(String cloudKey) {
        this.cloudKey = cloudKey;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }
}

/*
 * Serializable holder for per-request interception data: a session id, two flags, a header map, a
 * response string, and a replacement API name and version. Values are only stored and returned;
 * nothing here acts on them.
 */
package com.calverex.smart.android.user.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * All attributes are for internal use only
 */
public class ThingHttpInterceptInfo implements Serializable {
    /**
     * 数据中心session id
     */
    private String sessionId;
    private boolean apiReplace;
    private boolean publicCloud;

    /**
     * The setter keeps the caller's map reference, so later changes to that map show through the
     * getter. Serialization only succeeds if the map implementation is itself serializable.
     */
    private Map<String, String> headerMaps;

    /**
     * These three fields have package access, so other classes in this package can read or write
     * them without going through the accessors.
     */
    String response;
    String newApiName;
    String newApiVersion;

    public Map<String, String> getHeaderMaps() {
        return headerMaps;
    }

    public String getNewApiName() {
        return newApiName;
    }

    public String getNewApiVersion() {
        return newApiVersion;
    }

    public String getResponse() {
        return response;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isApiReplace() {
        return apiReplace;
    }

    public boolean isPublicCloud() {
        return publicCloud;
    }

    public void setApiReplace(boolean apiReplace) {
        this.apiReplace = apiReplace;
    }

    public void setHeaderMaps(Map<String, String> headerMaps) {
        this.headerMaps = headerMaps;
    }

    public void setNewApiName(String newApiName) {
        this.newApiName = newApiName;
    }

    public void setNewApiVersion(String newApiVersion) {
        this.newApiVersion = newApiVersion;
    }

    public void setPublicCloud(boolean publicCloud) {
        this.publicCloud = publicCloud;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The text lists every field except response.
     */
    @Override
    public String toString() {
        return "ThingHttpInterceptInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", apiReplace=" + apiReplace +
                ", publicCloud=" + publicCloud +
                ", headerMaps=" + headerMaps +
                ", newApiName='" + newApiName + '\'' +
                ", newApiVersion='" + newApiVersion + '\'' +
                '}';
    }
}

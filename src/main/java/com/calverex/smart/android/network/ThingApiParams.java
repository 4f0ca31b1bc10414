package com.calverex.smart.android.network;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.user.api.IBaseUser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One cloud API call: its name and version, the post data sent as JSON, and what the URL carries.
 * The requestId is made once, so every read of the URL parameters gives the same one.
 */
public class ThingApiParams {

    private final String apiName;
    private final String apiVersion;
    private final String serverHostUrl;
    /**
     * Made once per object, so sending the same params twice repeats the id.
     */
    private final String requestId = UUID.randomUUID().toString();
    /**
     * Insertion order is kept, so the same puts always give the same postData text, and that text
     * is what gets signed.
     */
    private final Map<String, Object> postData = new LinkedHashMap<>();
    private boolean sessionRequire = true;
    private long gid;
    /**
     * 0 unless set; Business overrides it for the APIs its config lists.
     */
    private int priority;
    /**
     * With true, the signature covers the body as sent. With false, it covers getRequestSignBody.
     */
    private boolean signWhitEncryptedBody = true;
    private String etVersion;

    public ThingApiParams(String apiName, String apiVersion) {
        this(apiName, apiVersion, null);
    }

    /**
     * @param serverHostUrl the URL to send to instead of the cloud's base URL setting
     */
    public ThingApiParams(String apiName, String apiVersion, String serverHostUrl) {
        this.apiName = apiName;
        this.apiVersion = apiVersion;
        this.serverHostUrl = serverHostUrl;
    }

    public String getApiName() {
        return apiName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void putPostData(String key, Object value) {
        // Putting an existing key replaces its value.
        postData.put(key, value);
    }

    public boolean hasPostData() {
        return !postData.isEmpty();
    }

    public String getPostDataString() {
        return JSON.toJSONString(postData);
    }

    public void setSessionRequire(boolean sessionRequire) {
        this.sessionRequire = sessionRequire;
    }

    public boolean isSessionRequire() {
        return sessionRequire;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    /**
     * A higher value is sent sooner.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setSignWhitEncryptedBody(boolean signWhitEncryptedBody) {
        this.signWhitEncryptedBody = signWhitEncryptedBody;
    }

    public boolean isSignWhitEncryptedBody() {
        return signWhitEncryptedBody;
    }

    /**
     * The version of the body's encryption; a request that has one sends it as "et".
     */
    public void setEtVersion(String etVersion) {
        this.etVersion = etVersion;
    }

    public String getServerHostUrl() {
        // Read on every call, so a provider set after construction still applies. It must be set
        // before a request that has no URL of its own.
        return serverHostUrl != null ? serverHostUrl : ThingSmartNetWork.mApiUrlProvider.getApiUrl();
    }

    /**
     * The signed-in user's session, null when nobody is signed in.
     */
    public String getSession() {
        IBaseUser user = PluginManager.service(IBaseUser.class);
        return user == null ? null : user.getSid();
    }

    /**
     * A new map on each call, so callers may change it.
     */
    public Map<String, String> getUrlParams() {
        Map<String, String> params = new HashMap<>();
        params.put("a", apiName);
        params.put("v", apiVersion);
        params.put("requestId", requestId);
        // In seconds, so 12345678 ms becomes "12345". The clock is read when the map is built, not
        // when the params were made.
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        String session = getSession();
        // A call with sessionRequire false sends no sid, even when a user is signed in.
        if (sessionRequire && session != null) {
            params.put("sid", session);
        }
        // 0 means no gid, so that parameter is left out.
        if (gid != 0) {
            params.put("gid", String.valueOf(gid));
        }
        if (etVersion != null) {
            params.put("et", etVersion);
        }
        return params;
    }

    public Map<String, String> getRequestBody() {
        Map<String, String> body = new HashMap<>();
        if (hasPostData()) {
            // Without post data the form is empty.
            body.put("postData", getPostDataString());
        }
        return body;
    }

    /**
     * The body that the signature covers: the body as sent, unless a subclass signs another.
     */
    public Map<String, String> getRequestSignBody() {
        // Business only uses this when signWhitEncryptedBody is false.
        return getRequestBody();
    }
}

/*
 * Carries a URL, a map of header names to values, and a cloud key, exposed through an IBean
 * implementation. The map is stored and returned by reference without copying.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.android.mvp.bean.IBean;

import java.util.Map;

/**
 * <p>
 * blob返回的签名信息
 * <p>
 */
public class StorageSignV3 implements IBean {
    private String   cloudKey;
    private String   url;
    private Map<String, String> headers;

    public String getCloudKey() {
        return cloudKey;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public String getUrl() {
        return url;
    }

    public void setCloudKey(String cloudKey) {
        this.cloudKey = cloudKey;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

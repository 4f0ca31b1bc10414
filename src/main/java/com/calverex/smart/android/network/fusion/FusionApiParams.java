package com.calverex.smart.android.network.fusion;

import com.alibaba.fastjson.JSONObject;

/**
 * One REST ("fusion") call: a path (e.g. "/v1.0/m/scene/homepage/rule/list") on the cloud's host,
 * its HTTP method, query parameters (an object value goes as its JSON text) and headers.
 */
public class FusionApiParams {
    /**
     * OkHttp's encodedPath needs a leading '/'; the path replaces the whole path of the API
     * address.
     */
    private final String path;
    /**
     * Any method other than GET is sent with an empty body.
     */
    private String httpMethod = "GET";
    /**
     * Never set this or headerParams to null: FusionBusiness iterates both without a check.
     */
    private JSONObject queryParams = new JSONObject();
    private JSONObject headerParams = new JSONObject();

    public FusionApiParams(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public JSONObject getQueryParams() {
        return queryParams;
    }

    public void setQueryParams(JSONObject queryParams) {
        this.queryParams = queryParams;
    }

    public JSONObject getHeaderParams() {
        return headerParams;
    }

    public void setHeaderParams(JSONObject headerParams) {
        this.headerParams = headerParams;
    }
}

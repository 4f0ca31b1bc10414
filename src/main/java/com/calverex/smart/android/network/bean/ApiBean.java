/*
 * Holds one call for a batch request, copied from a ThingApiParams; a and v match the URL
 * parameter names.
 */
package com.calverex.smart.android.network.bean;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.network.ThingApiParams;

/**
 * One API call inside a batch request ("thing.m.api.batch.invoke"): its name, version and post data.
 */
public class ApiBean {

    private String a;
    private String v;
    private Object params;

    public ApiBean() {
    }

    public ApiBean(ThingApiParams params) {
        this.a = params.getApiName();
        this.v = params.getApiVersion();
        // The post data is parsed back from JSON text into an object, so the batch serialises it
        // as nested JSON rather than as a string; it is null when there is none.
        this.params = params.hasPostData() ? JSON.parseObject(params.getPostDataString()) : null;
    }

    public String getA() {
        return a;
    }

    public void setA(String a) {
        this.a = a;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public Object getParams() {
        return params;
    }

    public void setParams(Object params) {
        this.params = params;
    }
}

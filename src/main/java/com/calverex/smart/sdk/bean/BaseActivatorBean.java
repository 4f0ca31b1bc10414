/*
 * Base for activator beans, exposing extendsData both as a public field and through accessors;
 * null until set.
 */
package com.calverex.smart.sdk.bean;

import java.util.Map;

public class BaseActivatorBean {

    /**
     * Extended field data
     */
    public Map<String, Object> extendsData;

    public Map<String, Object> getExtendsData() {
        return extendsData;
    }

    public void setExtendsData(Map<String, Object> extendsData) {
        this.extendsData = extendsData;
    }
}

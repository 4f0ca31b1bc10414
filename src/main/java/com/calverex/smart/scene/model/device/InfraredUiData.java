/*
 * Serializable holder of two string fields, id and android_online. Each has a getter and setter,
 * and the underscore name carries over into getAndroid_online and setAndroid_online.
 */
package com.calverex.smart.scene.model.device;

import java.io.Serializable;

public class InfraredUiData implements Serializable {
    private String id;
    private String android_online;

    public String getAndroid_online() {
        return android_online;
    }

    public String getId() {
        return id;
    }

    public void setAndroid_online(String android_online) {
        this.android_online = android_online;
    }

    public void setId(String id) {
        this.id = id;
    }
}

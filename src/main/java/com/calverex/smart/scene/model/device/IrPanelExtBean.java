/*
 * Serializable holder of panel extension data: two separate UiInfo references, uiInfo and
 * androidUiInfo, along with uiid, pid and a long i18nTime. It has only plain accessors, so the
 * caller decides which of the two UiInfo values to use.
 */
package com.calverex.smart.scene.model.device;

import com.calverex.smart.sdk.bean.UiInfo;

import java.io.Serializable;

public class IrPanelExtBean implements Serializable {
    private UiInfo uiInfo;
    private UiInfo androidUiInfo;
    /**
     * Defaults to 0 until setI18nTime is called.
     */
    private long i18nTime;
    private String uiid;
    private String pid;

    public UiInfo getAndroidUiInfo() {
        return androidUiInfo;
    }

    public long getI18nTime() {
        return i18nTime;
    }

    public String getPid() {
        return pid;
    }

    public UiInfo getUiInfo() {
        return uiInfo;
    }

    public String getUiid() {
        return uiid;
    }

    public void setAndroidUiInfo(UiInfo androidUiInfo) {
        this.androidUiInfo = androidUiInfo;
    }

    public void setI18nTime(long i18nTime) {
        this.i18nTime = i18nTime;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setUiInfo(UiInfo uiInfo) {
        this.uiInfo = uiInfo;
    }

    public void setUiid(String uiid) {
        this.uiid = uiid;
    }
}

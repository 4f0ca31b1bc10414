/*
 * Holds one detail step inside an ExecuteLogDetail: an id and a name, an icon, a code and message,
 * and a numeric status, as a Serializable bean filled through setters.
 */
package com.calverex.smart.scene.model.log;

import java.io.Serializable;

public class LogDetail implements Serializable {

    private String code;
    private String detailId;
    private String detailName;
    private String icon;
    private String msg;
    /**
     * Returned as the raw int with no enum mapping, unlike the status of ExecuteLogDetail, so
     * callers must interpret the code themselves.
     */
    private int status;

    public LogDetail() {
    }

    public String getCode() {
        return code;
    }

    public String getDetailId() {
        return detailId;
    }

    public String getDetailName() {
        return detailName;
    }

    public String getIcon() {
        return icon;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

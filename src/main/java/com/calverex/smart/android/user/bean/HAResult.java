/*
 * Mutable holder for a login-check outcome: two nullable Boolean flags and a nested QRCodeResult
 * that carries error details. It is built empty and filled through setters, or filled all at once
 * by the three-argument constructor. Nothing is validated, so any field may stay null and callers
 * must check before use.
 */
package com.calverex.smart.android.user.bean;

public class HAResult {

    /**
     * authorizedLoginSuccess : false
     * homeAssistantLoginCheckInfo : {"appType":"app_name","error":"errorMessage","errorCode":1004,"miniURL":"https://xxx.xxx.xxx"}
     * qrcodeForHomeAssistant : true
     */

    private Boolean authorizedLoginSuccess;
    /**
     * This nested object stays null when absent, so check it before reading its error fields.
     */
    private QRCodeResult homeAssistantLoginCheckInfo;
    /**
     * This is a boxed Boolean, like the first flag, so unset means null rather than false, and
     * unboxing it directly throws a NullPointerException.
     */
    private Boolean qrcodeForHomeAssistant;

    public HAResult() {
    }

    public Boolean getAuthorizedLoginSuccess() {
        return authorizedLoginSuccess;
    }

    public QRCodeResult getHomeAssistantLoginCheckInfo() {
        return homeAssistantLoginCheckInfo;
    }

    public Boolean getQrcodeForHomeAssistant() {
        return qrcodeForHomeAssistant;
    }

    public void setAuthorizedLoginSuccess(Boolean authorizedLoginSuccess) {
        this.authorizedLoginSuccess = authorizedLoginSuccess;
    }

    public void setHomeAssistantLoginCheckInfo(QRCodeResult homeAssistantLoginCheckInfo) {
        this.homeAssistantLoginCheckInfo = homeAssistantLoginCheckInfo;
    }

    public void setQrcodeForHomeAssistant(Boolean qrcodeForHomeAssistant) {
        this.qrcodeForHomeAssistant = qrcodeForHomeAssistant;
    }

    /**
     * The arguments follow the order in which the fields are declared.
     */
    public HAResult(Boolean authorizedLoginSuccess, QRCodeResult homeAssistantLoginCheckInfo, Boolean qrcodeForHomeAssistant) {
        this.authorizedLoginSuccess = authorizedLoginSuccess;
        this.homeAssistantLoginCheckInfo = homeAssistantLoginCheckInfo;
        this.qrcodeForHomeAssistant = qrcodeForHomeAssistant;
    }
}

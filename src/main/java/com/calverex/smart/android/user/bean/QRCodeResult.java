/*
 * Mutable holder for the error details of a check: an application type, an error message and code,
 * a URL and a flag for showing a dialog. It is built empty and filled by setters, or filled at
 * once by the five-argument constructor.
 */
package com.calverex.smart.android.user.bean;

public class QRCodeResult {


    /**
     * appType : appType
     * error : error
     * errorCode : 1004
     * miniURL : https://xxx.xxx.xxx
     */

    private String appType;
    private String error;
    /**
     * The code is held as text, so a code like 1004 is stored as "1004".
     */
    private String errorCode;
    private String miniURL;
    /**
     * This is a primitive boolean, so it is false unless set.
     */
    private boolean showDialog;

    public QRCodeResult() {
    }

    public String getAppType() {
        return appType;
    }

    public String getError() {
        return error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMiniURL() {
        return miniURL;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMiniURL(String miniURL) {
        this.miniURL = miniURL;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * The parameters run errorCode, error, miniURL, appType, showDialog, which is not the order
     * the fields are declared in, so positional arguments must follow this signature.
     */
    public QRCodeResult(String errorCode, String error, String miniURL, String appType, boolean showDialog) {
        this.errorCode = errorCode;
        this.error = error;
        this.miniURL = miniURL;
        this.appType = appType;
        this.showDialog = showDialog;
    }
}

/*
 * Holds the answer to one call in a batch: the api name, the success flag, the error code and
 * message, the cloud's time t, and the result as text.
 */
package com.calverex.smart.android.network.bean;

/**
 * The answer to one API call inside a batch request; result is the call's result as JSON text.
 */
public class ApiResponeBean {

    /**
     * Public as well as behind its accessors, so reads and writes through either reach the same
     * flag.
     */
    public boolean success;
    private String api;
    private String errorCode;
    private String errorMsg;
    private String result;
    private long t;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }
}

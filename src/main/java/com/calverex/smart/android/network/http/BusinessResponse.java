package com.calverex.smart.android.network.http;

/**
 * The cloud's answer to one API call. {@link #getResult()} is the result as JSON text (a string
 * result as it is).
 */
public class BusinessResponse {

    /**
     * Public fields, so a parser can set them directly; isSuccess and the getters only read them.
     */
    public boolean success;
    public String errorCode;
    public String errorMsg;
    private String result;
    private long t;
    private long apiRequestTime;
    private long apiResponseTime;

    public BusinessResponse() {
    }

    /**
     * Builds a failed answer: success stays false and the result stays null.
     */
    public BusinessResponse(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * The cloud's time of the answer, in milliseconds.
     */
    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }

    public long getApiRequestTime() {
        return apiRequestTime;
    }

    /**
     * Both times stay 0 until setApiTimes is called, and hold only what it last set.
     */
    public long getApiResopnseTime() {
        return apiResponseTime;
    }

    public void setApiTimes(long requestTime, long responseTime) {
        this.apiRequestTime = requestTime;
        this.apiResponseTime = responseTime;
    }
}

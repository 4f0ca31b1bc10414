/*
 * Plain holder that pairs a code string with a long expiry value, both set through setters after
 * the no-argument constructor.
 */
package com.calverex.smart.android.user.bean;

public class MultiTerminalBean {

    /**
     * loginOutCode     remove another terminal login code
     * expireTime       setTerminalLogintime
     */
    private long expireTime;
    private String loginOutCode;

    public MultiTerminalBean() {
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getLoginOutCode() {
        return loginOutCode;
    }

    /**
     * The field is a primitive long, so an unset expiry reads as 0, not null.
     */
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setLoginOutCode(String loginOutCode) {
        this.loginOutCode = loginOutCode;
    }
}

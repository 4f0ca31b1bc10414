/*
 * Mutable record of one terminal login: an id, os, os system, platform, a status number and a
 * login time. It is created empty and filled by setters, or filled by the six-argument
 * constructor. UserLoginMultiterminalVO groups a list of these records.
 */
package com.calverex.smart.android.user.bean;

public class UserLoginMultiterminalBean {

    /**
     * terminalId :
     * os : app
     * osSystem :
     * platform :
     * status : 1
     * loginTime : 1633491655646
     */

    private String terminalId;
    private String os;
    private String osSystem;
    private String platform;
    /**
     * Status and loginTime are boxed as Integer and Long, so missing values stay null, and
     * unboxing either without a check throws a NullPointerException.
     */
    private Integer status;
    private Long loginTime;

    public UserLoginMultiterminalBean() {
    }

    public Long getLoginTime() {
        return loginTime;
    }

    public String getOs() {
        return os;
    }

    public String getOsSystem() {
        return osSystem;
    }

    public String getPlatform() {
        return platform;
    }

    public Integer getStatus() {
        return status;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public void setLoginTime(Long loginTime) {
        this.loginTime = loginTime;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsSystem(String osSystem) {
        this.osSystem = osSystem;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * The arguments follow the order in which the fields are declared.
     */
    public UserLoginMultiterminalBean(String terminalId, String os, String osSystem, String platform, Integer status, Long loginTime) {
        this.terminalId = terminalId;
        this.os = os;
        this.osSystem = osSystem;
        this.platform = platform;
        this.status = status;
        this.loginTime = loginTime;
    }
}

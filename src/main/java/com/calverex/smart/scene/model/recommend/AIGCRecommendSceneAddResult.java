/*
 * Carries the outcome of adding an AI-recommended scene: the created rule id, a credential status
 * flag, an error code and a jump URL. It is a Serializable bean filled through setters.
 */
package com.calverex.smart.scene.model.recommend;

import java.io.Serializable;

public class AIGCRecommendSceneAddResult implements Serializable {
    /**
     * Boxed Boolean, so it can be null as well as true or false. Unboxing a null value into a
     * boolean throws NullPointerException.
     */
    private Boolean credentialStatus;
    private String errorCode;
    private String jumpUrl;
    private String ruleId;

    public Boolean getCredentialStatus() {
        return credentialStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setCredentialStatus(Boolean credentialStatus) {
        this.credentialStatus = credentialStatus;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * Lists all four fields for logging, with the string fields in single quotes.
     */
    @Override
    public String toString() {
        return "AIGCRecommendSceneAddResult{" + "ruleId='" + ruleId + '\'' + ", credentialStatus=" + credentialStatus + ", errorCode='" + errorCode + '\'' + ", jumpUrl='" + jumpUrl + '\'' + '}';
    }
}

/*
 * Holds the result of one executed action in a scene run: which action and entity it touched, when
 * it ran, who executed it, any error code and message, and a list of finer LogDetail steps.
 * Instances are filled either through the all-arguments constructor or through the no-argument
 * constructor plus setters. The class is Serializable, so it can be passed around as a whole. The
 * execution status is kept as a raw int and is turned into an ExecuteDetailStatus only when it is
 * read.
 */
package com.calverex.smart.scene.model.log;

import com.calverex.smart.scene.model.constant.ExecuteDetailStatus;

import java.io.Serializable;
import java.util.List;

public class ExecuteLogDetail implements Serializable {

    private String actionId;
    private String actionEntityId;
    private String actionEntityName;
    private String executeTime;
    private String errorCode;
    /**
     * Stored as the raw numeric code. getExecStatus converts it on each call, so this int is what
     * serialization writes and what both setExecStatus and the constructor accept.
     */
    private int execStatus;
    private String errorMsg;
    private String actionEntityUrl;
    private String actionExecutor;
    /**
     * Holds the list reference it was given, not a copy, so later changes to that list show up
     * here.
     */
    private List<LogDetail> detail;

    public ExecuteLogDetail() {
    }

    public String getActionEntityId() {
        return actionEntityId;
    }

    public String getActionEntityName() {
        return actionEntityName;
    }

    public String getActionEntityUrl() {
        return actionEntityUrl;
    }

    public String getActionExecutor() {
        return actionExecutor;
    }

    public String getActionId() {
        return actionId;
    }

    public List<LogDetail> getDetail() {
        return detail;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Looks the stored int up through ExecuteDetailStatus.getByValue on every call instead of
     * caching the result. A new value passed to setExecStatus therefore takes effect on the next
     * read.
     */
    public ExecuteDetailStatus getExecStatus() {
        return ExecuteDetailStatus.getByValue(execStatus);
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public void setActionEntityId(String actionEntityId) {
        this.actionEntityId = actionEntityId;
    }

    public void setActionEntityName(String actionEntityName) {
        this.actionEntityName = actionEntityName;
    }

    public void setActionEntityUrl(String actionEntityUrl) {
        this.actionEntityUrl = actionEntityUrl;
    }

    public void setActionExecutor(String actionExecutor) {
        this.actionExecutor = actionExecutor;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public void setDetail(List<LogDetail> detail) {
        this.detail = detail;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Takes the raw int rather than the enum, so the setter's type differs from the getter's.
     */
    public void setExecStatus(int execStatus) {
        this.execStatus = execStatus;
    }

    public void setExecuteTime(String executeTime) {
        this.executeTime = executeTime;
    }

    /**
     * Arguments follow the field declaration order. execStatus is the raw int code, and detail is
     * kept as the given list reference.
     */
    public ExecuteLogDetail(String actionId, String actionEntityId, String actionEntityName, String executeTime, String errorCode, int execStatus, String errorMsg, String actionEntityUrl, String actionExecutor, List<LogDetail> detail) {
        this.actionId = actionId;
        this.actionEntityId = actionEntityId;
        this.actionEntityName = actionEntityName;
        this.executeTime = executeTime;
        this.errorCode = errorCode;
        this.execStatus = execStatus;
        this.errorMsg = errorMsg;
        this.actionEntityUrl = actionEntityUrl;
        this.actionExecutor = actionExecutor;
        this.detail = detail;
    }
}

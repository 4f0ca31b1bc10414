/*
 * Describes one scene run in an execution log: the rule that ran, its owner and user, the event,
 * when it ran, its outcome and failure information, and the per-action lines that make it up. It
 * is a plain Serializable bean filled through setters, and ExecuteLogList collects these items
 * into a result set. The scene type is stored as an int and mapped to SceneType only when read.
 * The other numeric codes are returned as they are.
 */
package com.calverex.smart.scene.model.log;

import com.calverex.smart.scene.model.constant.SceneType;

import java.io.Serializable;
import java.util.List;

public class ExecuteLogItem implements Serializable {

    /**
     * Each entry is a flattened action line holding display text and a status, not a full
     * ExecuteLogDetail. The list is stored and returned by reference.
     */
    private List<SpreadOutExecuteLogDetail> actions;
    private String eventId;
    private String execMessage;
    private int execResult;
    private String execResultMsg;
    /**
     * A long here, unlike the String executeTime of ExecuteLogDetail, so the two values cannot be
     * swapped without a conversion.
     */
    private long execTime;
    private String failureCause;
    private int failureCode;
    private String ownerId;
    private String ruleId;
    private String ruleName;
    private int ruleStatus;
    private String runMode;
    /**
     * Raw int code kept as set. It is interpreted only inside getSceneType.
     */
    private int sceneType;
    private String uid;

    public ExecuteLogItem() {
    }

    public List<SpreadOutExecuteLogDetail> getActions() {
        return actions;
    }

    public String getEventId() {
        return eventId;
    }

    public String getExecMessage() {
        return execMessage;
    }

    public int getExecResult() {
        return execResult;
    }

    public String getExecResultMsg() {
        return execResultMsg;
    }

    public long getExecTime() {
        return execTime;
    }

    public String getFailureCause() {
        return failureCause;
    }

    public int getFailureCode() {
        return failureCode;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public int getRuleStatus() {
        return ruleStatus;
    }

    public String getRunMode() {
        return runMode;
    }

    /**
     * Converts the stored int through SceneType.getByValue on each call. setSceneType takes the
     * raw int, so the getter and setter types differ.
     */
    public SceneType getSceneType() {
        return SceneType.getByValue(sceneType);
    }

    public String getUid() {
        return uid;
    }

    public void setActions(List<SpreadOutExecuteLogDetail> actions) {
        this.actions = actions;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setExecMessage(String execMessage) {
        this.execMessage = execMessage;
    }

    public void setExecResult(int execResult) {
        this.execResult = execResult;
    }

    public void setExecResultMsg(String execResultMsg) {
        this.execResultMsg = execResultMsg;
    }

    public void setExecTime(long execTime) {
        this.execTime = execTime;
    }

    public void setFailureCause(String failureCause) {
        this.failureCause = failureCause;
    }

    public void setFailureCode(int failureCode) {
        this.failureCode = failureCode;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public void setRuleStatus(int ruleStatus) {
        this.ruleStatus = ruleStatus;
    }

    public void setRunMode(String runMode) {
        this.runMode = runMode;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

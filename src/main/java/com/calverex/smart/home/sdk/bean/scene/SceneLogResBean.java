/*
 * Holds one page of scene run logs: totalCount and the datas list are set separately, and each
 * SceneLog entry is a flat record of one run with its rule, owner, result, failure and time.
 * Nothing derives one field from another, so totalCount need not equal datas.size(). For example,
 * a page holding 20 runs may carry a totalCount of 135 when whatever fills it reports more runs
 * than the page holds.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;
import java.util.List;

/**
 * A page of scene run logs.
 */
public class SceneLogResBean implements Serializable {
    /**
     * Read as given; an unset bean reports 0, the same as an empty log.
     */
    private int totalCount;
    /**
     * Null until set, so callers need to check for null as well as for an empty list.
     */
    private List<SceneLog> datas;

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<SceneLog> getDatas() {
        return datas;
    }

    public void setDatas(List<SceneLog> datas) {
        this.datas = datas;
    }

    /**
     * One run of a scene.
     */
    public static class SceneLog implements Serializable {
        private String eventId;
        private String ruleId;
        private String ruleName;
        private String ownerId;
        private String uid;
        /**
         * execResult and failureCode are ints that default to 0, while execResultMsg and
         * failureCause stay null, so an unset entry shows code 0 with no message.
         */
        private int execResult;
        private String execResultMsg;
        private int failureCode;
        private String failureCause;
        /**
         * A long with no unit fixed here; it reads 0 until set.
         */
        private long execTime;
        private int sceneType;

        public String getEventId() {
            return eventId;
        }

        public void setEventId(String eventId) {
            this.eventId = eventId;
        }

        public String getRuleId() {
            return ruleId;
        }

        public void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        public String getRuleName() {
            return ruleName;
        }

        public void setRuleName(String ruleName) {
            this.ruleName = ruleName;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getExecResult() {
            return execResult;
        }

        public void setExecResult(int execResult) {
            this.execResult = execResult;
        }

        public String getExecResultMsg() {
            return execResultMsg;
        }

        public void setExecResultMsg(String execResultMsg) {
            this.execResultMsg = execResultMsg;
        }

        public int getFailureCode() {
            return failureCode;
        }

        public void setFailureCode(int failureCode) {
            this.failureCode = failureCode;
        }

        public String getFailureCause() {
            return failureCause;
        }

        public void setFailureCause(String failureCause) {
            this.failureCause = failureCause;
        }

        public long getExecTime() {
            return execTime;
        }

        public void setExecTime(long execTime) {
            this.execTime = execTime;
        }

        public int getSceneType() {
            return sceneType;
        }

        public void setSceneType(int sceneType) {
            this.sceneType = sceneType;
        }
    }
}

/*
 * Records the outcome of one action in a scene run: the top-level fields hold the action's
 * identity, time, status and error, and the detail list breaks the run into steps, each with its
 * own status, code and message. Both classes are plain holders with no checks or derived values,
 * so the status and error fields need not agree unless whatever fills them keeps them so.
 * Serializing an instance also serializes every Detail in the list.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;
import java.util.List;

/**
 * What one action of a scene run did.
 */
public class SceneLogDetailBean implements Serializable {
    private String actionId;
    private String actionEntityId;
    private String actionEntityName;
    private String actionExecutor;
    private String actionEntityUrl;
    /**
     * A long with no unit fixed by this code; it reads 0 until set.
     */
    private long executeTime;
    private String errorCode;
    /**
     * An int that defaults to 0, so a bean never given a status cannot be told apart from one
     * whose status is 0.
     */
    private int execStatus;
    private String errorMsg;
    /**
     * Null until set. The getter returns this same list, so a caller that adds steps to it changes
     * the bean.
     */
    private List<Detail> detail;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getActionEntityId() {
        return actionEntityId;
    }

    public void setActionEntityId(String actionEntityId) {
        this.actionEntityId = actionEntityId;
    }

    public String getActionEntityName() {
        return actionEntityName;
    }

    public void setActionEntityName(String actionEntityName) {
        this.actionEntityName = actionEntityName;
    }

    public String getActionExecutor() {
        return actionExecutor;
    }

    public void setActionExecutor(String actionExecutor) {
        this.actionExecutor = actionExecutor;
    }

    public String getActionEntityUrl() {
        return actionEntityUrl;
    }

    public void setActionEntityUrl(String actionEntityUrl) {
        this.actionEntityUrl = actionEntityUrl;
    }

    public long getExecuteTime() {
        return executeTime;
    }

    public void setExecuteTime(long executeTime) {
        this.executeTime = executeTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public int getExecStatus() {
        return execStatus;
    }

    public void setExecStatus(int execStatus) {
        this.execStatus = execStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public List<Detail> getDetail() {
        return detail;
    }

    public void setDetail(List<Detail> detail) {
        this.detail = detail;
    }

    /**
     * One step of an action's run.
     */
    public static class Detail implements Serializable {
        private String detailId;
        private String detailName;
        /**
         * The status is an int that reads 0 until set, while code and msg stay null. As a static
         * nested class, Detail holds no reference to an outer bean, so a step can be built and
         * serialized on its own.
         */
        private int status;
        private String code;
        private String msg;
        private String icon;

        public String getDetailId() {
            return detailId;
        }

        public void setDetailId(String detailId) {
            this.detailId = detailId;
        }

        public String getDetailName() {
            return detailName;
        }

        public void setDetailName(String detailName) {
            this.detailName = detailName;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}

/*
 * Holds the state of a sub-device transfer job as a mutable serializable record. It covers the ids
 * of the job, operator, group and gateways, the existing and newly created device ids, a type
 * flag, the current status, the result and a failure reason. It does no work itself: every field
 * is set and read through plain setters and getters, and toString prints all eleven fields.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class SubDevTransferDetail implements Serializable {

    /**
     * 任务ID
     */
    private long jobId;

    /**
     * 操作人uid
     */
    private String operatorUid;

    /**
     * 分组id
     */
    private long groupId;

    /**
     * Gateway id of this record, kept separate from existFaultSubDevGwId, which names the gateway
     * of the already existing device.
     */
    private String gwId;

    /**
     * 已存在的跑偏设备的所属网关Id
     */
    private String existFaultSubDevGwId;

    /**
     * 已存在的跑偏设备 id
     */
    private String faultSubDevId;

    /**
     * 新建的跑偏设备id
     */
    private String newSubDevId;

    /**
     * 跑偏设备转移标志
     */
    private Integer type;

    /**
     * 当前状态
     */
    private String currentStatus;

    /**
     * 操作结果
     */
    private String result;

    /**
     * 失败原因
     */
    private String failReason;

    public String getCurrentStatus() {
        return currentStatus;
    }

    public String getExistFaultSubDevGwId() {
        return existFaultSubDevGwId;
    }

    public String getFailReason() {
        return failReason;
    }

    public String getFaultSubDevId() {
        return faultSubDevId;
    }

    /**
     * groupId and jobId are primitives, so unset ones read as 0 rather than null.
     */
    public long getGroupId() {
        return groupId;
    }

    public String getGwId() {
        return gwId;
    }

    public long getJobId() {
        return jobId;
    }

    public String getNewSubDevId() {
        return newSubDevId;
    }

    public String getOperatorUid() {
        return operatorUid;
    }

    public String getResult() {
        return result;
    }

    /**
     * type is a boxed Integer, so unlike jobId and groupId it can be null, and unboxing a null
     * result into an int throws NullPointerException.
     */
    public Integer getType() {
        return type;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public void setExistFaultSubDevGwId(String existFaultSubDevGwId) {
        this.existFaultSubDevGwId = existFaultSubDevGwId;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setFaultSubDevId(String faultSubDevId) {
        this.faultSubDevId = faultSubDevId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public void setNewSubDevId(String newSubDevId) {
        this.newSubDevId = newSubDevId;
    }

    public void setOperatorUid(String operatorUid) {
        this.operatorUid = operatorUid;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * Strings are wrapped in single quotes, so a null field prints as 'null' and cannot be told
     * apart from the text null.
     */
    @Override
    public String toString() {
        return "SubDevTransferDetail{" +
                "jobId=" + jobId +
                ", operatorUid='" + operatorUid + '\'' +
                ", groupId=" + groupId +
                ", gwId='" + gwId + '\'' +
                ", existFaultSubDevGwId='" + existFaultSubDevGwId + '\'' +
                ", faultSubDevId='" + faultSubDevId + '\'' +
                ", newSubDevId='" + newSubDevId + '\'' +
                ", type=" + type +
                ", currentStatus='" + currentStatus + '\'' +
                ", result='" + result + '\'' +
                ", failReason='" + failReason + '\'' +
                '}';
    }

}

/*
 * Serializable bean with plain getters and setters for a local scene rule record: its rule id,
 * name and background, the device and data point it is bound to, the gateway and local scene id,
 * and the scene's actions.
 */
package com.calverex.sdk.scene.bean;

import com.calverex.smart.home.sdk.bean.scene.SceneTask;
import java.io.Serializable;
import java.util.List;

/**
 * A scene bound to a device's switch data point and kept by its gateway, as the cloud lists it.
 */
public class LocalSceneResBean implements Serializable {
    private String ruleId;
    private String ruleName;
    private String ruleBackground;
    private String devId;
    /**
     * A long, the same type that bindLocalScene and unbindLocalScene take for dpId.
     */
    private long dpId;
    private String gwId;
    private String localSid;
    private List<SceneTask> actions;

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

    public String getRuleBackground() {
        return ruleBackground;
    }

    public void setRuleBackground(String ruleBackground) {
        this.ruleBackground = ruleBackground;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public long getDpId() {
        return dpId;
    }

    public void setDpId(long dpId) {
        this.dpId = dpId;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getLocalSid() {
        return localSid;
    }

    public void setLocalSid(String localSid) {
        this.localSid = localSid;
    }

    public List<SceneTask> getActions() {
        // Returns the stored list itself, so changes to it change this bean.
        return actions;
    }

    public void setActions(List<SceneTask> actions) {
        this.actions = actions;
    }
}

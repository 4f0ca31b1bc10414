/*
 * Pairs a device id with the list of recommended rules for that device, as a Serializable bean
 * filled through setters.
 */
package com.calverex.smart.scene.model.recommend;

import java.io.Serializable;
import java.util.List;

public class RecommendPlainScene implements Serializable {

    private String devId;
    /**
     * Stored and returned by reference, and null until setRuleList is called.
     */
    private List<RecommendRuleData> ruleList;

    public String getDevId() {
        return devId;
    }

    public List<RecommendRuleData> getRuleList() {
        return ruleList;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setRuleList(List<RecommendRuleData> ruleList) {
        this.ruleList = ruleList;
    }
}

/*
 * Groups condition entries into three separate lists of ConditionItemDetail, held under dev, env
 * and security names. Each list is stored and returned by reference. A list that was never set
 * stays null rather than empty, so callers must check before iterating.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;
import java.util.List;

public class ConditionItemList implements Serializable {
    private List<ConditionItemDetail> devConds;
    private List<ConditionItemDetail> envConds;
    private List<ConditionItemDetail> securityConds;

    public List<ConditionItemDetail> getDevConds() {
        return devConds;
    }

    public List<ConditionItemDetail> getEnvConds() {
        return envConds;
    }

    public List<ConditionItemDetail> getSecurityConds() {
        return securityConds;
    }

    public void setDevConds(List<ConditionItemDetail> devConds) {
        this.devConds = devConds;
    }

    public void setEnvConds(List<ConditionItemDetail> envConds) {
        this.envConds = envConds;
    }

    public void setSecurityConds(List<ConditionItemDetail> securityConds) {
        this.securityConds = securityConds;
    }
}

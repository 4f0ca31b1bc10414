/*
 * Groups a home's condition sources into three lists of ConditionRespBean, one per kind. Each list
 * is null until set and is kept by reference, not copied.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;
import java.util.List;

/**
 * All condition sources of a home: environment, device and security.
 */
public class ConditionAllBean implements Serializable {
    /**
     * Each list holds raw cloud entries whose operators are still an unparsed string. Passing an
     * entry to the ConditionActionBean constructor yields the list form.
     */
    private List<ConditionRespBean> envConds;
    private List<ConditionRespBean> devConds;
    private List<ConditionRespBean> securityConds;

    public List<ConditionRespBean> getEnvConds() {
        return envConds;
    }

    public void setEnvConds(List<ConditionRespBean> envConds) {
        this.envConds = envConds;
    }

    public List<ConditionRespBean> getDevConds() {
        return devConds;
    }

    public void setDevConds(List<ConditionRespBean> devConds) {
        this.devConds = devConds;
    }

    public List<ConditionRespBean> getSecurityConds() {
        return securityConds;
    }

    public void setSecurityConds(List<ConditionRespBean> securityConds) {
        this.securityConds = securityConds;
    }
}

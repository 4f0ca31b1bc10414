/*
 * Pairs an action name with an untyped payload. Readers must cast actionData to the type they
 * expect, and nothing here checks it.
 */
package com.calverex.smart.sdk.bean;

public class QrScanBean {

    private String actionName;
    private Object actionData;

    public Object getActionData() {
        return actionData;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionData(Object actionData) {
        this.actionData = actionData;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }
}

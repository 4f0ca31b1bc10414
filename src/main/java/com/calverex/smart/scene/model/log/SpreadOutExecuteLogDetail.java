/*
 * Represents one action line of a scene run as display text plus a status code, and is the element
 * type of ExecuteLogItem's actions. Equality and hashing are both defined on these two fields.
 */
package com.calverex.smart.scene.model.log;

import java.io.Serializable;
import java.util.Objects;

public class SpreadOutExecuteLogDetail implements Serializable {

    private String actionDisplay;
    private int execStatus;

    /**
     * Two instances are equal when their status codes match and their display strings are equal or
     * both null. instanceof also accepts subclasses.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SpreadOutExecuteLogDetail)) return false;
        SpreadOutExecuteLogDetail that = (SpreadOutExecuteLogDetail) o;
        return execStatus == that.execStatus && Objects.equals(actionDisplay, that.actionDisplay);
    }

    public SpreadOutExecuteLogDetail() {
    }

    public String getActionDisplay() {
        return actionDisplay;
    }

    public int getExecStatus() {
        return execStatus;
    }

    /**
     * Hashes the same two fields that equals compares, so a HashSet keeps only one of two lines
     * with identical text and status. Changing either field after insertion changes the hash, and
     * the set can then no longer find the entry.
     */
    @Override
    public int hashCode() {
        return Objects.hash(actionDisplay, execStatus);
    }

    public void setActionDisplay(String actionDisplay) {
        this.actionDisplay = actionDisplay;
    }

    public void setExecStatus(int execStatus) {
        this.execStatus = execStatus;
    }
}

/*
 * Serializable holder for the outcome of a batch firmware confirmation, with device IDs split into
 * failed, succeeded and unsupported lists. Each list stays null until set, and the setters keep
 * the given list reference rather than copying it.
 */
package com.calverex.smart.device.bean;

import java.io.Serializable;
import java.util.List;

public class BatchFirmwareConfirmInfo implements Serializable {

    private List<String> confirmFailureDevIds;

    private List<String> confirmSuccessDevIds;

    private List<String> unSupportDevIds;

    public List<String> getConfirmFailureDevIds() {
        return confirmFailureDevIds;
    }

    public List<String> getConfirmSuccessDevIds() {
        return confirmSuccessDevIds;
    }

    public List<String> getUnSupportDevIds() {
        return unSupportDevIds;
    }


    public void setConfirmFailureDevIds(List<String> confirmFailureDevIds) {
        this.confirmFailureDevIds = confirmFailureDevIds;
    }

    public void setConfirmSuccessDevIds(List<String> confirmSuccessDevIds) {
        this.confirmSuccessDevIds = confirmSuccessDevIds;
    }

    public void setUnSupportDevIds(List<String> unSupportDevIds) {
        this.unSupportDevIds = unSupportDevIds;
    }
}

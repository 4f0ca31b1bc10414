package com.calverex.smart.android.device.bean;

/**
 * The multi-control group a data point is linked in, and whether the link is on.
 */
public class MultiControlLinkBean {
    private MultiControlBean multiGroup;
    /**
     * False until set. multiGroup may still be set while the link is off.
     */
    private boolean enabled;

    public MultiControlBean getMultiGroup() {
        return multiGroup;
    }

    public void setMultiGroup(MultiControlBean multiGroup) {
        this.multiGroup = multiGroup;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

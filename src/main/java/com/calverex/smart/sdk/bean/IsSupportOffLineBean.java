package com.calverex.smart.sdk.bean;

/**
 * Whether a device supports the offline reminder.
 */
public class IsSupportOffLineBean {
    /**
     * Public field. It reads false when unset, so missing data looks like no support.
     */
    public boolean offlineReminder;
}

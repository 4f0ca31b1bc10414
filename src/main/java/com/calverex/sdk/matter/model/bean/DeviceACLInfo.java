package com.calverex.sdk.matter.model.bean;

import java.util.List;

/**
 * The access a device should grant: privilege and the subjects (node ids or CATs) it goes to.
 */
public class DeviceACLInfo {
    public int privilege;
    public List<Long> subjects;
}

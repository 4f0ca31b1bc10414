package com.calverex.smart.sdk.bean;

/**
 * The cloud's answer to activating a third-party Matter device: the new device id.
 */
public class ThirdMatterActiveBean {
    /**
     * Stays null until filled, since there is no constructor or setter.
     */
    public String devId;
}

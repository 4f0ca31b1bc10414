/*
 * Holds two flags set only in the constructor and never changed: whether the Yu device is online
 * and whether it is an ability provider.
 */
package com.calverex.sdk.yu.api.bean;

public class DeviceYuStatus {

    private boolean isOnline;
    private boolean isAbilityProvider;

    public DeviceYuStatus(boolean isOnline, boolean isAbilityProvider) {
        this.isOnline = isOnline;
        this.isAbilityProvider = isAbilityProvider;
    }

    public boolean isAbilityProvider() {
        return isAbilityProvider;
    }

    public boolean isOnline() {
        return isOnline;
    }
}

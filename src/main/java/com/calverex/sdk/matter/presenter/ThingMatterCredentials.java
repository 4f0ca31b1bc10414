package com.calverex.sdk.matter.presenter;

/**
 * Session state of CHIP device pointers. A pointer of 0 is no session; a pointer the controller handed
 * out stays valid until it is released, and the connect manager drops released ones from its cache.
 */
public enum ThingMatterCredentials {
    INSTANCE;

    public boolean sessionExpired(long devicePointer) {
        return devicePointer == 0;
    }
}

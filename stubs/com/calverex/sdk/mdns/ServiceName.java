/*
 * Stand-in for the relocated multicast DNS library this SDK calls (not served under this name): a
 * one-shot mDNS query for a service instance, answered from the SRV, TXT, A and AAAA records heard.
 */
package com.calverex.sdk.mdns;

/** "instance._service._proto.domain." split into the instance and the type. */
public class ServiceName {
    private final String instance;
    private final String type;

    ServiceName(String fullName) {
        int i = fullName.indexOf("._");
        instance = i < 0 ? fullName : fullName.substring(0, i);
        type = i < 0 ? "" : fullName.substring(i + 1);
    }

    public String getInstance() {
        return instance;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return instance + "." + type;
    }
}

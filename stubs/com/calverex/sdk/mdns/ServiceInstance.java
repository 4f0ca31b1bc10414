/*
 * Stand-in for the relocated multicast DNS library this SDK calls (not served under this name): a
 * one-shot mDNS query for a service instance, answered from the SRV, TXT, A and AAAA records heard.
 */
package com.calverex.sdk.mdns;

import java.net.InetAddress;
import java.util.Map;

public class ServiceInstance {
    private final ServiceName name;
    private final int port;
    private final InetAddress[] addresses;
    private final Map<String, String> textAttributes;

    ServiceInstance(ServiceName name, int port, InetAddress[] addresses, Map<String, String> textAttributes) {
        this.name = name;
        this.port = port;
        this.addresses = addresses;
        this.textAttributes = textAttributes;
    }

    public ServiceName getName() {
        return name;
    }

    public int getPort() {
        return port;
    }

    public InetAddress[] getAddresses() {
        return addresses;
    }

    public Map<String, String> getTextAttributes() {
        return textAttributes;
    }
}

/*
 * Stand-in for the relocated multicast DNS library this SDK calls (not served under this name): a
 * one-shot mDNS query for a service instance, answered from the SRV, TXT, A and AAAA records heard.
 */
package com.calverex.sdk.mdns;

import java.io.IOException;

public class MulticastDNSService {
    private final Querier querier;

    public MulticastDNSService() throws IOException {
        querier = new Querier();
    }

    public Querier getQuerier() {
        return querier;
    }
}

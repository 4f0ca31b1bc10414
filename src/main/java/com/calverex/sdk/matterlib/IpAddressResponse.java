/*
 * Mutable holder for a resolved service address: host name, IPv4 and IPv6 strings, and port.
 */
package com.calverex.sdk.matterlib;

public class IpAddressResponse {
    public String host;
    public String ipv4;
    public String ipv6;
    public int port;

    public IpAddressResponse(String host, String ipv4, String ipv6, int port) {
        this.host = host;
        this.ipv4 = ipv4;
        this.ipv6 = ipv6;
        this.port = port;
    }

    @Override
    public String toString() {
        // The host field is left out of this string form.
        return "IpAddressResponse{" + "ipv4='" + ipv4 + '\'' + ", ipv6='" + ipv6 + '\'' + ", port=" + port + '}';
    }
}

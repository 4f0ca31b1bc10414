/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

public final class NetworkLocation {
    private final String ipAddress;
    private final int port;
    private final int interfaceIndex;

    public NetworkLocation(String ipAddress, int port, int interfaceIndex) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.interfaceIndex = interfaceIndex;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public int getInterfaceIndex() {
        return interfaceIndex;
    }
}

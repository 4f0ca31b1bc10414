/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

public class DiscoveredDevice {
    public long discriminator;
    public String ipAddress;
    public int port;
    public long deviceType;
    public int vendorId;
    public int productId;
}

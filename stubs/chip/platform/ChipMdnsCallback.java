/*
 * Stand-in for the CHIP (Matter) platform layer, which no registry serves: only the members this SDK
 * calls. See README.
 */
package chip.platform;

import java.util.Map;

public interface ChipMdnsCallback {
    void handleServiceResolve(String instanceName, String serviceType, String hostName, String address, int port,
            Map<String, byte[]> textEntries, long callbackHandle, long contextHandle);

    void handleServiceBrowse(String[] instanceName, String serviceType, long callbackHandle, long contextHandle);
}

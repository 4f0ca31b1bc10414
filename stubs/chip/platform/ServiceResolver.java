/*
 * Stand-in for the CHIP (Matter) platform layer, which no registry serves: only the members this SDK
 * calls. See README.
 */
package chip.platform;

public interface ServiceResolver {
    void resolve(String instanceName, String serviceType, long callbackHandle, long contextHandle,
            ChipMdnsCallback chipMdnsCallback);

    void publish(String serviceName, String serviceType, String hostName, int port, String[] textEntriesKeys,
            byte[][] textEntriesDatas, String[] subTypes);

    void removeServices();
}

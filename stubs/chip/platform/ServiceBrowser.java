/*
 * Stand-in for the CHIP (Matter) platform layer, which no registry serves: only the members this SDK
 * calls. See README.
 */
package chip.platform;

public interface ServiceBrowser {
    void browse(String serviceType, long callbackHandle, long contextHandle, ChipMdnsCallback chipMdnsCallback);
}

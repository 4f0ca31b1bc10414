/*
 * Stand-in for the CHIP (Matter) platform layer, which no registry serves: only the members this SDK
 * calls. See README.
 */
package chip.platform;

public interface KeyValueStoreManager {
    String get(String key);

    void set(String key, String value);

    void delete(String key);
}

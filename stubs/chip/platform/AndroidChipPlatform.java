/*
 * Stand-in for the CHIP (Matter) platform layer, which no registry serves: only the members this SDK
 * calls. See README.
 */
package chip.platform;

/** The platform pieces handed to CHIP; keeps them for the controller stand-in. */
public final class AndroidChipPlatform {
    /** The platform last built: CHIP holds one per process, which its controllers use. */
    private static volatile AndroidChipPlatform current;
    private final AndroidBleManager bleManager;
    private final KeyValueStoreManager keyValueStoreManager;
    private final ServiceResolver serviceResolver;

    /**
     * Drops the configuration manager, service browser, mDNS callback and diagnostics provider,
     * which CHIP passes to its native layer.
     */
    public AndroidChipPlatform(AndroidBleManager bleManager, KeyValueStoreManager keyValueStoreManager,
            ConfigurationManager configurationManager, ServiceResolver serviceResolver, ServiceBrowser serviceBrowser,
            ChipMdnsCallback chipMdnsCallback, DiagnosticDataProvider diagnosticDataProvider) {
        this.bleManager = bleManager;
        this.keyValueStoreManager = keyValueStoreManager;
        this.serviceResolver = serviceResolver;
        current = this;
    }

    public static AndroidChipPlatform current() {
        return current;
    }

    public AndroidBleManager getBLEManager() {
        return bleManager;
    }

    public KeyValueStoreManager getKeyValueStoreManager() {
        return keyValueStoreManager;
    }

    public ServiceResolver getServiceResolver() {
        return serviceResolver;
    }
}

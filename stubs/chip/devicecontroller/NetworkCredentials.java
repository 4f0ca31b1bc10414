/*
 * Stand-in for the CHIP (Matter) controller library, which no registry serves: only the members this
 * SDK calls, in the shapes its callers use. See README.
 */
package chip.devicecontroller;

/**
 * Holds either Wi-Fi or Thread credentials: each factory fills one side and leaves the other null.
 */
public final class NetworkCredentials {
    private final WiFiCredentials wifi;
    private final ThreadCredentials thread;

    private NetworkCredentials(WiFiCredentials wifi, ThreadCredentials thread) {
        this.wifi = wifi;
        this.thread = thread;
    }

    public static NetworkCredentials forWiFi(WiFiCredentials wifi) {
        return new NetworkCredentials(wifi, null);
    }

    public static NetworkCredentials forThread(ThreadCredentials thread) {
        return new NetworkCredentials(null, thread);
    }

    public WiFiCredentials getWiFiCredentials() {
        return wifi;
    }

    public ThreadCredentials getThreadCredentials() {
        return thread;
    }

    public static final class WiFiCredentials {
        private final String ssid;
        private final String password;

        public WiFiCredentials(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }
    }

    public static final class ThreadCredentials {
        private final byte[] operationalDataset;

        public ThreadCredentials(byte[] operationalDataset) {
            this.operationalDataset = operationalDataset;
        }

        public byte[] getOperationalDataset() {
            return operationalDataset;
        }
    }
}

/*
 * Stand-in for the CHIP (Matter) platform layer, which no registry serves: only the members this SDK
 * calls. See README.
 */
package chip.platform;

import android.content.Context;

public class NsdManagerServiceBrowser implements ServiceBrowser {
    public NsdManagerServiceBrowser(Context context) {
    }

    @Override
    public void browse(String serviceType, long callbackHandle, long contextHandle, ChipMdnsCallback chipMdnsCallback) {
        // Reports no instances at once, without browsing; CHIP's class searches through Android's
        // NsdManager.
        chipMdnsCallback.handleServiceBrowse(new String[0], serviceType, callbackHandle, contextHandle);
    }
}

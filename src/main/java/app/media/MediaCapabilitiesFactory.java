package app.media;

import android.media.ApplicationMediaCapabilities;

// Creates builders for application media capabilities.
public abstract class MediaCapabilitiesFactory {
    /**
     * Returns a fresh builder on every call, so callers do not share builder state.
     */
    public static ApplicationMediaCapabilities.Builder newCapabilitiesBuilder() {
        return new ApplicationMediaCapabilities.Builder();
    }
}

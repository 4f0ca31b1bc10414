/*
 * Stand-in for Cronet (served only as an Android archive): the members this SDK calls. Its engine
 * hands every request on to OkHttp, so requests go over HTTP/1.1 or HTTP/2, not QUIC.
 */
package org.chromium.net;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class CronetProvider {

    public static final String PROVIDER_NAME_APP_PACKAGED = "App-Packaged-Cronet-Provider";
    public static final String PROVIDER_NAME_FALLBACK = "Fallback-Cronet-Provider";

    private final String name;

    private CronetProvider(String name) {
        this.name = name;
    }

    /**
     * One provider: the OkHttp engine packaged with the app.
     */
    public static List<CronetProvider> getAllProviders(Context context) {
        // Always one enabled provider; Cronet can also list Play Services and fallback providers.
        return Collections.singletonList(new CronetProvider(PROVIDER_NAME_APP_PACKAGED));
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return true;
    }
}

package com.calverex.smart.android.network;

/**
 * The cloud's API address, a setting the app gives at start (ThingSmartNetWork.mApiUrlProvider).
 * The encrypted APIs use the same address; their body says it is encrypted.
 */
public class ApiUrlProvider {

    private final String apiUrl;

    public ApiUrlProvider(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    public String getApiUrl() {
        return apiUrl;
    }

    /**
     * Gives the same address as getApiUrl, so either getter reaches the same host.
     */
    public String getEncrptUrl() {
        return apiUrl;
    }
}

/*
 * Extends the request's URL parameters with the platform name and the device language.
 */
package com.calverex.smart.android.base;

import com.calverex.smart.android.network.ThingApiParams;

import java.util.Locale;
import java.util.Map;

/**
 * The app's API parameters: the request's own, with the app's platform and language.
 */
public class ApiParams extends ThingApiParams {

    public ApiParams(String apiName, String apiVersion) {
        super(apiName, apiVersion);
    }

    public ApiParams(String apiName, String apiVersion, String serverHostUrl) {
        super(apiName, apiVersion, serverHostUrl);
    }

    @Override
    public Map<String, String> getUrlParams() {
        // put replaces any os or lang value the parent already set. The language is read on each
        // call, so a locale change shows up in later requests.
        Map<String, String> params = super.getUrlParams();
        params.put("os", "Android");
        params.put("lang", Locale.getDefault().getLanguage());
        return params;
    }
}

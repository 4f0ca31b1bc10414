/*
 * Resolves one country ISO code by trying sources in a fixed order: the main setting, then the
 * SIM, then the registration setting, and finally null. The main setting can be a configured code
 * or one mapped from a calling number. The single enum constant owns one provider, and
 * getCountryISOCode is synchronized so callers run this chain one at a time.
 */
package com.calverex.smart.android.common.countrycode;

import android.text.TextUtils;

import com.calverex.smart.android.common.utils.L;

public enum CountryISOCodeUtil {

    // 单例

    INSTANCE;

    private static final String TAG = "WifiCountryCode";

    private final ICountryISOCodeProvider countryISOCodeProvider = new CountryISOCodeProvider();

    /**
     * 结合 sim 卡、注册国家码情况获取国家码
     */
    private String getWifiCountryISOFinal() {
        // 3.通过 sim 卡查询国家码
        L.i(TAG, "[CountryISOCode]try get country iso code by sim");
        String result = countryISOCodeProvider.getCountryISOCodeBySim();
        if (!TextUtils.isEmpty(result))
            return result;
        // 4.注册国家码兜底
        L.i(TAG, "[CountryISOCode]try get register country iso code");
        result = countryISOCodeProvider.getRegCountryISOCode();
        if (!TextUtils.isEmpty(result))
            return result;
        // Reached only when both the SIM and registration lookups came back null or empty; null
        // tells callers that no source produced a code.
        L.i(TAG, "[CountryISOCode]get country code error");
        return null;
    }

    public synchronized String getCountryISOCode() {
        // 1.优先全局设定的扩展设置 mainCountryISOCode
        L.i(TAG, "[CountryISOCode]try get main country iso code");
        String result = countryISOCodeProvider.getMainCountryISOCode();
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        // 2.兜底获取
        L.i(TAG, "[CountryISOCode]try get country iso code by cache location");
        return getWifiCountryISOFinal();
    }
}

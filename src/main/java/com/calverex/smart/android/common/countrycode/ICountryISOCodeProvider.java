/*
 * Sources that CountryISOCodeProvider implements; CountryISOCodeUtil calls only the main,
 * registration and SIM methods.
 */
package com.calverex.smart.android.common.countrycode;

public interface ICountryISOCodeProvider {
    /**
     * 获取主国家码(用户在配置方案中操作，设定的主国家区号并反解的国家码)
     */
    String getMainCountryISOCode();

    String getRegCountryISOCode();

    String getCountryISOCodeBySim();

    String getCountryISOCodeByCacheLocation();

    String getCountryISOCodeByRealLocation(double latitude, double longitude);
}

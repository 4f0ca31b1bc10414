/*
 * Holds four process-wide country settings in the single enum constant: the main and registration
 * ISO codes and their calling numbers. Chainable config methods set them, and
 * CountryISOCodeProvider reads them. Null or empty input is ignored, so an earlier value stays.
 * ISO codes are kept only if they are two letters and are upper-cased, and numbers are kept with
 * every '+' removed.
 */
package com.calverex.smart.android.common.countrycode;

import android.text.TextUtils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.user.api.IBaseUser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum GlobalExtSettingManager {

    // 单例

    INSTANCE;

    /**
     * Exactly two ASCII letters pass, in either case; the config methods upper-case them. A null
     * argument throws.
     */
    public static boolean isDoubleLetterCountryISOCode(String countryISOCode) {
        final String countryISOCodeRegExpr = "^[A-Za-z]{2}$";
        // The pattern is compiled on each call; because of the anchors, "cn" matches while "CHN"
        // and "C1" do not.
        Pattern p = Pattern.compile(countryISOCodeRegExpr);
        Matcher m = p.matcher(countryISOCode);
        return m.matches();
    }

    // 1、主国家码
    private String mainCountryISOCode;

    // 2、主国家区号
    private String mainCountryNumber;

    // 3、注册国家码
    private String regCountryISOCode;

    // 4、注册国家区号
    private String regCountryNumber;

    /**
     * 配置主国家码(两位国家英文缩写，如：CN)
     *
     * @param countryISOCode 国家码
     */
    public GlobalExtSettingManager configMainCountryISOCode(String countryISOCode) {
        // The emptiness check has to come first because isDoubleLetterCountryISOCode throws on
        // null. Invalid input such as "CHN" is dropped silently and any earlier value stays.
        if (!TextUtils.isEmpty(countryISOCode)) {
            if (isDoubleLetterCountryISOCode(countryISOCode)) {
                mainCountryISOCode = countryISOCode.toUpperCase();
            }
        }
        return this;
    }

    /**
     * 配置主国家区号
     *
     * @param countryNumber 区号
     */
    public GlobalExtSettingManager configMainCountryNumber(String countryNumber) {
        if (!TextUtils.isEmpty(countryNumber)) {
            // "+86" is stored as "86", the form the provider's calling-code table uses as keys.
            this.mainCountryNumber = countryNumber.replaceAll("\\+", "");
        }
        return this;
    }

    /**
     * 配置注册国家码(两位国家英文缩写，如：CN)
     *
     * @param countryISOCode 国家码
     */
    public GlobalExtSettingManager configRegCountryISOCode(String countryISOCode) {
        if (!TextUtils.isEmpty(countryISOCode)) {
            if (isDoubleLetterCountryISOCode(countryISOCode)) {
                regCountryISOCode = countryISOCode.toUpperCase();
            }
        }
        return this;
    }

    /**
     * 配置注册国家区号,如设置为 "+86"，"86"和"+86"等同
     *
     * @param countryNumber 区号
     */
    public GlobalExtSettingManager configRegCountryNumber(String countryNumber) {
        if (!TextUtils.isEmpty(countryNumber)) {
            this.regCountryNumber = countryNumber.replaceAll("\\+", "");
        }
        return this;
    }

    public String getMainCountryISOCode() {
        return mainCountryISOCode;
    }

    public String getMainCountryNumber() {
        return mainCountryNumber;
    }

    public String getRegCountryISOCode() {
        return regCountryISOCode;
    }

    public String getRegCountryNumber() {
        // Prefers the configured number. Otherwise it returns the user service's phone code with
        // '+' removed, or "" when there is no service or phone code.
        if (!TextUtils.isEmpty(regCountryNumber)) {
            return regCountryNumber;
        } else {
            IBaseUser user = PluginManager.service(IBaseUser.class);
            if (user != null) {
                String phoneCode = user.phoneCode();
                if (!TextUtils.isEmpty(phoneCode)) {
                    phoneCode = phoneCode.replaceAll("\\+", "");
                    return phoneCode;
                }
            }
            return "";
        }
    }
}

/*
 * Answers country ISO code queries for CountryISOCodeUtil from settings held in
 * GlobalExtSettingManager and from the device. The main and registration lookups first return a
 * configured ISO code. Failing that, they translate a configured calling number through an
 * embedded JSON table of calling codes to ISO codes, which is parsed into a static JSONObject on
 * first use and reused after that. The SIM lookup delegates to ThingUtil, and a static helper
 * reverse-geocodes coordinates into an Address.
 */
package com.calverex.smart.android.common.countrycode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.network.ThingSmartNetWork;

import java.util.List;
import java.util.Locale;

public class CountryISOCodeProvider implements ICountryISOCodeProvider {

    private static final String TAG = "CountryISOCode";


    /**
     * Keys are calling codes without '+', and values are ISO codes; for example "86" gives "CN"
     * and "1" gives "US". Codes that share a prefix, such as "1" and "1340", are separate keys, so
     * a lookup needs the exact full code and "1340" never falls back to "1".
     */
    private static final String COUNTRY_CODE_NUMBER_WRAPPER_JSON = "{\"1340\": \"VI\",\"591\": \"BO\",\"592\": \"GY\",\"593\": \"EC\",\"230\": \"MU\",\"351\": \"PT\",\"231\": \"LR\",\"352\": \"LU\",\"353\": \"IE\",\"595\": \"PY\",\"232\": \"SL\",\"233\": \"GH\",\"354\": \"IS\",\"992\": \"TJ\",\"355\": \"AL\",\"234\": \"NG\",\"597\": \"SR\",\"993\": \"TM\",\"994\": \"AZ\",\"235\": \"TD\",\"356\": \"MT\",\"598\": \"UY\",\"236\": \"CF\",\"357\": \"CY\",\"995\": \"GE\",\"237\": \"CM\",\"358\": \"FI\",\"996\": \"KG\",\"359\": \"BG\",\"238\": \"CV\",\"90\": \"TR\",\"91\": \"IN\",\"998\": \"UZ\",\"92\": \"PK\",\"93\": \"AF\",\"94\": \"LK\",\"95\": \"MM\",\"98\": \"IR\",\"240\": \"GQ\",\"241\": \"GA\",\"880\": \"BD\",\"242\": \"CG\",\"1\": \"US\",\"243\": \"CD\",\"244\": \"AO\",\"1345\": \"KY\",\"886\": \"TW\",\"7\": \"RU\",\"249\": \"SD\",\"20\": \"EG\",\"1868\": \"TT\",\"27\": \"ZA\",\"370\": \"LT\",\"371\": \"LV\",\"250\": \"RW\",\"372\": \"EE\",\"251\": \"ET\",\"373\": \"MD\",\"252\": \"SO\",\"374\": \"AM\",\"253\": \"DJ\",\"375\": \"BY\",\"1876\": \"JM\",\"254\": \"KE\",\"255\": \"TZ\",\"377\": \"MC\",\"256\": \"UG\",\"257\": \"BI\",\"378\": \"SM\",\"258\": \"MZ\",\"379\": \"VA\",\"30\": \"GR\",\"31\": \"NL\",\"32\": \"BE\",\"33\": \"FR\",\"34\": \"ES\",\"36\": \"HU\",\"39\": \"IT\",\"1809\": \"DO\",\"380\": \"UA\",\"381\": \"RS\",\"260\": \"ZM\",\"261\": \"MG\",\"382\": \"ME\",\"262\": \"RE\",\"263\": \"ZW\",\"385\": \"HR\",\"264\": \"NA\",\"265\": \"MW\",\"386\": \"SI\",\"387\": \"BA\",\"420\": \"CZ\",\"266\": \"LS\",\"267\": \"BW\",\"421\": \"SK\",\"389\": \"MK\",\"268\": \"SZ\",\"269\": \"KM\",\"40\": \"RO\",\"41\": \"CH\",\"43\": \"AT\",\"44\": \"GB\",\"45\": \"DK\",\"46\": \"SE\",\"47\": \"NO\",\"48\": \"PL\",\"49\": \"DE\",\"673\": \"BN\",\"676\": \"TO\",\"679\": \"FJ\",\"51\": \"PE\",\"52\": \"MX\",\"54\": \"AR\",\"55\": \"BR\",\"56\": \"CL\",\"57\": \"CO\",\"58\": \"VE\",\"1787\": \"PR\",\"960\": \"MV\",\"961\": \"LB\",\"962\": \"JO\",\"687\": \"NCL\",\"963\": \"SY\",\"964\": \"IQ\",\"965\": \"KW\",\"966\": \"SA\",\"60\": \"MY\",\"967\": \"YE\",\"61\": \"AU\",\"968\": \"OM\",\"62\": \"ID\",\"63\": \"PH\",\"64\": \"NZ\",\"65\": \"SG\",\"66\": \"TH\",\"1284\": \"VG\",\"291\": \"ER\",\"299\": \"GL\",\"212\": \"MA\",\"850\": \"KP\",\"971\": \"AE\",\"213\": \"DZ\",\"972\": \"IL\",\"973\": \"BH\",\"852\": \"HK\",\"853\": \"MO\",\"974\": \"QA\",\"975\": \"BT\",\"216\": \"TN\",\"855\": \"KH\",\"976\": \"MN\",\"856\": \"LA\",\"218\": \"LY\",\"977\": \"NP\",\"220\": \"GM\",\"221\": \"SN\",\"222\": \"MR\",\"223\": \"ML\",\"224\": \"GN\",\"225\": \"CI\",\"501\": \"BZ\",\"226\": \"BF\",\"502\": \"GT\",\"227\": \"NE\",\"503\": \"SV\",\"228\": \"TG\",\"229\": \"BJ\",\"504\": \"HN\",\"81\": \"JP\",\"82\": \"KR\",\"505\": \"NI\",\"506\": \"CR\",\"507\": \"PA\",\"84\": \"VN\",\"86\": \"CN\",\"509\": \"HT\"}";
    /**
     * Filled by the first lookup that has a non-empty number, then shared by every later lookup in
     * the process.
     */
    private static JSONObject COUNTRY_ISO_NUMBER_MAPPER;

    /**
     * Asks the platform Geocoder for at most one result at the coordinates, localized with the
     * default locale, and returns the first Address. An empty result and any exception both give
     * null, for example an IOException when the geocoding service is unreachable or an
     * IllegalArgumentException for a latitude of 95, so callers need only a null check.
     */
    public static Address getAddress(Context context, double latitude, double longitude) {
        L.i(TAG, "latitude" + latitude + "\'longitude：" + longitude);
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
            if (addressList == null || addressList.isEmpty())
                return null;
            L.i(TAG, "address:" + addressList + "\'longitude：" + addressList.get(0).getLongitude() + "latitude：" + addressList.get(0).getLatitude() + "countryName：" + addressList.get(0).getCountryName() + "countryCode:" + addressList.get(0).getCountryCode() + "locality：" + addressList.get(0).getLocality() + "addressLine1：" + addressList.get(0).getAddressLine(1) + "addressLine0：" + addressList.get(0).getAddressLine(0));
            return addressList.get(0);
        } catch (Exception e) {
            L.e(TAG, "getAddress error, " + e.getMessage());
            return null;
        }
    }

    /**
     * Strips every '+' from the number and looks up the rest exactly, so "+86" becomes "86" and
     * yields "CN". Null or empty input and numbers missing from the table return null. An
     * exception while parsing or reading the table is logged and also gives null.
     */
    public static String getCountryISOCodeByCountryNumber(String countryNumber) {
        if (TextUtils.isEmpty(countryNumber))
            return null;
        try {
            if (COUNTRY_ISO_NUMBER_MAPPER == null)
                COUNTRY_ISO_NUMBER_MAPPER = JSON.parseObject(COUNTRY_CODE_NUMBER_WRAPPER_JSON);
            if (COUNTRY_ISO_NUMBER_MAPPER != null) {
                // Values from GlobalExtSettingManager are already stripped, so for them this
                // changes nothing; it matters for other callers that pass a leading '+'.
                String normalizedNumber = countryNumber.replaceAll("\\+", "");
                return COUNTRY_ISO_NUMBER_MAPPER.getString(normalizedNumber);
            }
        } catch (Exception e) {
            L.e(TAG, "getCountryISOCodeByCountryNumber error, " + e.getMessage());
        }
        return null;
    }

    @Override
    public String getMainCountryISOCode() {
        // A configured ISO code wins outright, and configMainCountryISOCode has already checked
        // that it is two letters and upper-cased it.
        String mainCountryISOCodeInExtSetting = GlobalExtSettingManager.INSTANCE.getMainCountryISOCode();
        if (!TextUtils.isEmpty(mainCountryISOCodeInExtSetting)) {
            // 2. 判断是否在全局设定的扩展参数中直接配置了 mainCountryISOCode 信息
            return mainCountryISOCodeInExtSetting;
        }
        // 3. 根据扩展中配置的 mainCountryNumber 信息反解 mainCountryISOCode
        String mainCountryISOCodeTryFromExtGlobalSetting =
                getCountryISOCodeByCountryNumber(GlobalExtSettingManager.INSTANCE.getMainCountryNumber());
        // This is null when no main number is configured or the number is not in the table, which
        // sends CountryISOCodeUtil on to the SIM.
        return mainCountryISOCodeTryFromExtGlobalSetting;
    }

    @Override
    public String getRegCountryISOCode() {
        // 1. 判断是否在全局设定的扩展参数中直接配置了 regCountryISOCode 信息
        String regCountryISOCode = GlobalExtSettingManager.INSTANCE.getRegCountryISOCode();
        if (!TextUtils.isEmpty(regCountryISOCode))
            return regCountryISOCode;
        // 2. 根据扩展中配置的 regCountryNumber 信息反解 regCountryISOCode
        String regCountryISOCodeTryFromGlobalExtSetting =
                getCountryISOCodeByCountryNumber(GlobalExtSettingManager.INSTANCE.getRegCountryNumber());
        // Unlike the main path, this number can come from the signed-in user's phone code when
        // none was configured. The empty string returned when neither exists maps to null.
        return regCountryISOCodeTryFromGlobalExtSetting;
    }

    @Override
    public String getCountryISOCodeBySim() {
        // Passes the network layer's application context and a null second argument to ThingUtil,
        // and returns its result unchanged; CountryISOCodeUtil treats an empty result as a miss.
        return ThingUtil.getCountryCode(ThingSmartNetWork.getAppContext(), null);
    }

    @Override
    public String getCountryISOCodeByCacheLocation() {
        return "";
    }

    @Override
    public String getCountryISOCodeByRealLocation(double latitude, double longitude) {
        return "";
    }
}

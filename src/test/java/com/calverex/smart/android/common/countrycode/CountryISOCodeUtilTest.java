/*
 * Checks how CountryISOCodeUtil picks a country code and how CountryISOCodeProvider maps dialing
 * codes. The lookup test starts with no source at all, which gives null. It then adds a signed-in
 * user's country number (removed again by logout), the SIM country, a configured main country
 * number and a configured main ISO code in turn, and each new source decides the answer. Codes
 * come back upper case, so the SIM's de answers DE.
 */
package com.calverex.smart.android.common.countrycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.standin.SignInStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CountryISOCodeUtilTest {

    /** The settings live for the process, so one test walks the sources from last to first. */
    @Test
    public void codeComesFromTheFirstSourceThatHasOne() {
        ThingSmartSdk.init(RuntimeEnvironment.getApplication());
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Empty SIM country, so at this point no source has a code.
        shadowOf(telephony).setSimCountryIso("");
        assertNull(CountryISOCodeUtil.INSTANCE.getCountryISOCode());

        SignInStandIn.get().login("sid", "+86");
        assertEquals("CN", CountryISOCodeUtil.INSTANCE.getCountryISOCode());
        SignInStandIn.get().logout();

        shadowOf(telephony).setSimCountryIso("de");
        assertEquals("DE", CountryISOCodeUtil.INSTANCE.getCountryISOCode());

        GlobalExtSettingManager.INSTANCE.configMainCountryNumber("+44");
        assertEquals("GB", CountryISOCodeUtil.INSTANCE.getCountryISOCode());

        // The two-letter code set second replaces the three-letter one, and the configuring call
        // returns the manager so the calls chain.
        GlobalExtSettingManager.INSTANCE.configMainCountryISOCode("FRA").configMainCountryISOCode("fr");
        assertEquals("FR", CountryISOCodeUtil.INSTANCE.getCountryISOCode());
    }

    @Test
    public void countryNumberMapsToItsCode() {
        // The leading plus is optional, while a number with no mapping and the empty string both
        // give null.
        assertEquals("CN", CountryISOCodeProvider.getCountryISOCodeByCountryNumber("+86"));
        assertEquals("US", CountryISOCodeProvider.getCountryISOCodeByCountryNumber("1"));
        assertNull(CountryISOCodeProvider.getCountryISOCodeByCountryNumber("8600"));
        assertNull(CountryISOCodeProvider.getCountryISOCodeByCountryNumber(""));
    }
}

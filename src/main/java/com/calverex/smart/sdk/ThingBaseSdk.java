/*
 * Gives static access to the SDK's application, its event bus and one shared FunCommonConfig,
 * along with the signed-in user's region check and the last known coordinates. The application and
 * event bus are fetched from ThingSmartSdk on each call. Each coordinate getter calls lastLocation
 * on its own, so latitude and longitude may come from different fixes. lastLocation needs the
 * application and the coarse-location permission; it asks the network provider before GPS and
 * returns the first fix that is not null.
 */
package com.calverex.smart.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.config.FunCommonConfig;
import com.calverex.smart.android.user.api.IBaseUser;

import de.greenrobot.event.EventBus;

/**
 * The SDK's application and event bus, as ThingSmartSdk.init set them, its common settings, and
 * the device's last known position (0 when unknown or not permitted).
 */
public final class ThingBaseSdk {

    /**
     * Created once when the class loads; every caller gets this same instance.
     */
    private static final FunCommonConfig FUN_COMMON_CONFIG = new FunCommonConfig();

    private ThingBaseSdk() {
    }

    public static Application getApplication() {
        return ThingSmartSdk.getApplication();
    }

    /**
     * The signed-in user's phone number is from outside the mainland (calling code other than 86).
     */
    public static boolean isForeignAccount() {
        IBaseUser user = PluginManager.service(IBaseUser.class);
        // False when there is no user service, no session id, or code 86; a null phone code counts
        // as foreign, since "86".equals(null) is false.
        return user != null && user.getSid() != null && !"86".equals(user.phoneCode());
    }

    public static EventBus getEventBus() {
        return ThingSmartSdk.getEventBus();
    }

    public static FunCommonConfig getFunCommonConfig() {
        return FUN_COMMON_CONFIG;
    }

    public static double getLatitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLatitude();
    }

    public static double getLongitude() {
        Location location = lastLocation();
        return location == null ? 0 : location.getLongitude();
    }

    private static Location lastLocation() {
        Application app = getApplication();
        if (app == null || app.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null) {
                return location;
            }
        }
        return null;
    }
}

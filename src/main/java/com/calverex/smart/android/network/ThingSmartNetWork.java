package com.calverex.smart.android.network;

import android.content.Context;

import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The network layer's settings, set at the SDK's start: the application, the cloud's address
 * ({@link #mApiUrlProvider}), the MQTT broker's ({@link #mMqttUrl}) and whether API priorities
 * apply.
 */
public final class ThingSmartNetWork {

    private static final String TAG = "ThingSmartNetWork";

    /**
     * These statics are volatile because they are set once at start and read later from the
     * request threads.
     */
    public static volatile Context mAppContext;

    /**
     * Must be set before the first request: getServerHostUrl and FusionBusiness use it without a
     * null check.
     */
    public static volatile ApiUrlProvider mApiUrlProvider;

    /**
     * The MQTT broker's address, e.g. "tcp://host:1883".
     */
    public static volatile String mMqttUrl;

    /**
     * The SDK's version, sent to the cloud where an API asks for it.
     */
    public static volatile String mDeviceCoreVersion = "1.0.0";

    private static volatile boolean neutralDomainSwitch;

    private static volatile boolean networkPriority;

    /**
     * One client for every Business and FusionBusiness. Connects wait up to 15 s and reads up to
     * 30 s, and a timeout comes back as NETWORK_ERROR.
     */
    private static final OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private ThingSmartNetWork() {
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static OkHttpClient getOkHttpClient() {
        return OK_HTTP_CLIENT;
    }

    public static void setNeutralDomainSwitch(boolean on) {
        neutralDomainSwitch = on;
    }

    public static boolean isNeutralDomainSwitch() {
        return neutralDomainSwitch;
    }

    public static void setNetworkPriority(boolean on) {
        networkPriority = on;
    }

    public static boolean enableNetworkPriority() {
        return networkPriority;
    }

    /**
     * The cloud no longer takes the user's session: tells the app, through the event bus, that the
     * user must sign in again.
     */
    public static void needLogin(String from) {
        L.w(TAG, "need login, from " + from);
        // Business calls this from its pool threads, so the post happens off the main thread.
        ThingSmartSdk.getEventBus().post(new NeedLoginEvent(from));
    }

    /**
     * Posted on the SDK's event bus when the user must sign in again.
     */
    public static final class NeedLoginEvent {
        /**
         * Names what asked for the new sign-in; Business passes "request_failure".
         */
        public final String from;

        public NeedLoginEvent(String from) {
            this.from = from;
        }
    }
}

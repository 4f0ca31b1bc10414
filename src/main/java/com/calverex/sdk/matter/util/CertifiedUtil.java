/*
 * Collects static helpers around certified pairing: flags and a stopwatch kept in static fields,
 * and logging through android.util.Log reached by reflection. It also runs a DNS-SD discovery that
 * keeps only services whose discriminator matches and hands each match to every listener. The scan
 * additionally schedules a DiscoveryTimeoutTask on the main looper's handler.
 */
package com.calverex.sdk.matter.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.calverex.sdk.matter.api.IMatterNsdDiscoverListener;
import com.calverex.sdk.matter.discover.DiscoverServiceImp;
import com.calverex.sdk.matter.discover.bean.DiscoveryBean;
import com.calverex.sdk.matterlib.DiscoveryCallback;
import com.calverex.sdk.matterlib.HeartbeatConfig;
import com.calverex.sdk.matterlib.MatterDiscoverHelper;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.lang.reflect.Method;
import java.util.List;

public class CertifiedUtil {

    public static final String LOG_TAG = "thing-matter";
    /**
     * Bound to the main looper, so tasks posted here, such as the discovery timeout, run on the
     * main thread.
     */
    public final static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Static and unsynchronized. It is set by markCertified and nothing in this class resets it.
     */
    public static boolean certified = false;
    public static long startTime = 0;

    public static void markCertified() {
        certified = true;
    }

    public static boolean isCertified() {
        return certified;
    }

    // 调试日志，当前为空实现
    public static void logDebug(String scheme, String info) {
    }

    /**
     * Any reflection failure, including the class or method being absent off Android, is caught
     * and printed, so logging never throws to the caller.
     */
    public static void logError(String scheme, String info) {
        try {
            Class<?> clz = Class.forName("android.util.Log");
            Method method = clz.getMethod("e",String.class, String.class);
            method.invoke(null, LOG_TAG, scheme + "  " + info);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public static void logInfo(String scheme, String info) {
        try {
            Class<?> clz = Class.forName("android.util.Log");
            Method method = clz.getMethod("i",String.class, String.class);
            method.invoke(null, LOG_TAG, scheme + "  " + info);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logErrorWithCause(String scheme, String info, Throwable e) {
        try {
            Class<?> clz = Class.forName("android.util.Log");
            Method method = clz.getMethod("e",String.class, String.class, Throwable.class);
            method.invoke(null, LOG_TAG, scheme + "  " + info, e);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Presence is detected only by loading the class by name, with no instance created. A
     * ClassNotFoundException maps to false.
     */
    public static boolean isCertifiedPluginPresent() {
        try {
            Class.forName("com.calverex.sdk.matter.certified.MatterCertifiedPlugin");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    public static long commissionStartTime = 0;

    /**
     * Also copies the start into startTime, so both fields hold the same elapsedRealtime value, in
     * milliseconds since boot.
     */
    public static void startCommissionTimer() {
        commissionStartTime = SystemClock.elapsedRealtime();
        startTime = commissionStartTime;
        CertifiedUtil.logDebug("", "start");

    }
    public static void logCommissionTime() {
        try {
            // Gives milliseconds since startCommissionTimer: for example, a start at 5000 and a
            // log at 12500 gives a total of 7500. Without a prior start the base is 0, so the
            // result is the time since boot.
            long end = SystemClock.elapsedRealtime() - commissionStartTime;
            Class<?> clz = Class.forName("android.util.Log");
            Method method = clz.getMethod("i", String.class, String.class);
            // Uses its own "CommissionTime" tag instead of LOG_TAG.
            method.invoke(null, "CommissionTime", " total: " + end + "  end");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setHeartbeatTime(int second) {
        HeartbeatConfig.setHeartbeatTimeout(second);
        logInfo(CertifiedUtil.LOG_TAG, "set heartbeat timeout: " + second);
    }

    /**
     * The timeout goes both to the NSD discovery and to the timeout task. The listener list is
     * iterated each time a service arrives, so entries added to it later are still notified.
     */
    public static void startDnsSdScan(long timeout, int discriminator, boolean shortDiscriminator, List<DiscoveryCallback> mDiscoveryListenerList) {

        CertifiedUtil.logInfo(CertifiedUtil.LOG_TAG,"has certify plugin, start scan by dns-sd.");

        L.i(LOG_TAG, "start scan by dns-sd.");
        DiscoverServiceImp.getInstance().startDiscoveryServicesByNsd(timeout, new IMatterNsdDiscoverListener() {
            @Override
            public void matterDnsDiscover(MatterDiscoveryInfo matterDiscoveryInfo) {
                L.i(LOG_TAG, "startDiscoveryServicesByNsd success: " + matterDiscoveryInfo);
                // Each matching service yields a new bean per listener, marked as an on-network
                // device found through mDNS.
                if (MatterDiscoverHelper.matchDiscriminator(matterDiscoveryInfo.discriminator, discriminator, shortDiscriminator)) {
                    for (DiscoveryCallback discoverListener : mDiscoveryListenerList) {
                        DiscoveryBean discoveryBean = new DiscoveryBean();
                        discoveryBean.setDeviceType(MatterDeviceTypeEnum.ON_NETWORK);
                        discoveryBean.setThingMatter(
                                matterDiscoveryInfo.thingRotatingDeviceIdentifier != null);
                        discoveryBean.setDiscoveryType(DiscoveryResult.DiscoveryType.MDNS);
                        discoveryBean.setParseObject(matterDiscoveryInfo);
                        discoveryBean.featureInfo.msv = matterDiscoveryInfo.msv;
                        // 标明为多网关
                        if (matterDiscoveryInfo.uuidInfo != null && matterDiscoveryInfo.uuidInfo.isMultiGw()) {
                            discoveryBean.featureInfo.setConfigBitEnable(1);
                        }
                        discoveryBean.setDiscoveryDiscriminator(matterDiscoveryInfo.discriminator);
                        discoverListener.onDiscovered(discoveryBean);
                    }
                } else {
                    L.d(LOG_TAG, "**** matterDiscoveryInfo.discriminator"
                            + matterDiscoveryInfo.discriminator + " origin: " + discriminator + " shortDiscriminator: " + shortDiscriminator);
                }

            }

            @Override
            public void onError(String s, String s1) {
                L.w(LOG_TAG, "startDiscoveryServicesByNsd error: " + s1);
                // 出错后移除监听
                DiscoverServiceImp.getInstance().removeListener(this);
            }
        });

        // 15 秒后执行超时任务
        mainHandler.postDelayed(new DiscoveryTimeoutTask(timeout, discriminator, shortDiscriminator,mDiscoveryListenerList),
                15000L);
    }
}

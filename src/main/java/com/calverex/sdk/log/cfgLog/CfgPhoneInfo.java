/*
 * Collects environment and device details into a map for the infos part of an event. env and utc
 * are always present. When system is true it also adds the brand, memory and disk summaries from
 * CfgPhoneUtils, the CPU ABI, the board and the calling thread's CPU time, and leaves cpuUsage and
 * fps as empty strings.
 */
package com.calverex.sdk.log.cfgLog;

import android.os.Build;
import android.os.SystemClock;

import com.calverex.smart.android.base.ThingSmartSdk;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 获取设备信息
 */

class CfgPhoneInfo {
    private CfgPhoneInfo() {

    }
    public static Map<String, Object> getInfo(boolean system) {
        Map<String, Object> info = new HashMap<>(12);
        //环境 ：Release/Debug
        info.put("env", ThingSmartSdk.isDebug() ? CfgBigData.Info.EVN_DEBUG : CfgBigData.Info.EVN_RELEASE);

        //当前系统 UTC 时间
        DateFormat dfBigData = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tz = TimeZone.getTimeZone("UTC");
        dfBigData.setTimeZone(tz);
        String utcTime = dfBigData.format(new Date(System.currentTimeMillis()));
        info.put("utc", utcTime);
        if (!system) {
            return info;
        }
        //品牌
        info.put("brand", Build.BRAND);

        info.put("cpuUsage", "");
        //剩余内存信息
        info.put("memoryUsage", CfgPhoneUtils.getMemoryUsage());

        info.put("fps", "");

        //当前线程的运行时间
        info.put("appStartTimeConsuming", String.valueOf(SystemClock.currentThreadTimeMillis()));


        //当前 disk 可用空间信息
        info.put("disk", CfgPhoneUtils.getDiskUsage());
        //手机系统CPU 架构
        info.put("cpuArch", android.os.Build.CPU_ABI);
        info.put("branch", Build.BOARD);

        return info;
    }

}

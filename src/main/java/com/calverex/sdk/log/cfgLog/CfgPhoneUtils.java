/*
 * Static helpers that read device state for analytics: internal storage from StatFs on the data
 * directory, memory from /proc/meminfo, battery level from BatteryManager, and a root check based
 * on whether su binaries exist. getDiskUsage and getMemoryUsage turn kilobyte counts into GB
 * strings used by CfgPhoneInfo, and createUUID supplies session IDs.
 */
package com.calverex.sdk.log.cfgLog;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CfgPhoneUtils {

    /**
     * 创建uuid
     */
    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 获取系统存储大小
     */
    public static long getTotalInternaltorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        // Block count times block size gives bytes, and dividing by 1024 returns kilobytes; for
        // example, 1,000,000 blocks of 4096 bytes give 4,000,000 KB.
        return totalBlocks * blockSize / 1024;
    }

    /**
     * 剩余存储大小
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Counts only the blocks available to the app, also returned in kilobytes.
        return availableBlocks * blockSize / 1024;
    }

    /**
     * 获取手机电量
     */
    public static int getBatterManager(Context context) {
        // BatteryManager as a system service and its getIntProperty method need Android API level
        // 21 or later.
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);//0～100
    }

    /**
     * 读取 CPU 信息，当前始终返回空串
     */
    public static String getCpuUsege() {
        File mFile = new File("proc/stat");
        List<Long> times = new ArrayList<>();

        try {

            FileReader fReader = new FileReader(mFile);
            BufferedReader bufferedReader = new BufferedReader(fReader);
            String line;

            while ((line = bufferedReader.readLine()) != null) {

                if (line.contains("cpu")) {
                    int index = line.indexOf("u");
                    String startIdenty = line.substring(index + 1);
                    String[] endIdenty = startIdenty.split(" ");
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取剩余存储空间
     */
    public static String getDiskUsage() {
        float total = getTotalInternaltorageSize();
        float avilable = getAvailableInternalMemorySize();


        // Both sizes are in KB, so dividing by 1024 twice gives GB; for example, 4,194,304 KB
        // prints as 4.0.
        return "Available:" + (avilable / 1024f / 1024f) + "/Total:" + (total / 1024f / 1024f) + " GB";
    }

    /**
     * 获取剩余内存大小
     */

    public static String getMemoryUsage() {

        String total = "0";
        String avilable = "0";

        String result = "";
        File memory = new File("/proc/meminfo");
        // try-with-resources closes the readers even when reading fails, and both values stay "0"
        // if the file cannot be read.
        try (FileReader fReader = new FileReader(memory);
             BufferedReader bufferedReader = new BufferedReader(fReader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("MemTotal:")) {
                    int index = line.indexOf(":");
                    total = line.substring(index + 1);
                }
                if (line.contains("MemAvailable:")) {
                    int index = line.indexOf(":");
                    avilable = line.substring(index + 1);
                    // Reading stops at the MemAvailable line, so no lines after it are read.
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // A value such as "      8388608 kB" loses its spaces and its kb suffix, leaving
            // "8388608", which prints as 8.0 GB. Any parse failure leaves the result empty.
            avilable = avilable.replace(" ", "").toLowerCase().replace("kb", "");
            total = total.replace(" ", "").toLowerCase().replace("kb", "");
            result = "Available:" + (Float.parseFloat(avilable) / 1024f / 1024f) + "/Total:" + (Float.parseFloat(total) / 1024f / 1024f) + "GB";
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * 是否root 过的
     */
    public static boolean isRoot() {
        boolean isRoot = false;
        try {
            // Root is reported only when su exists in /system/bin or /system/xbin; no other
            // location is checked.
            if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())) {
                isRoot = false;
            } else {
                isRoot = true;
            }
        } catch (Exception e) {
        }
        return isRoot;
    }

}

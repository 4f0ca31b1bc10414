/*
 * Runs one Wi-Fi scan at a time and returns a filtered list of networks grouped by band. startScan
 * stops any earlier scan, posts a 15-second timeout on the main-thread handler and asks
 * WifiScanRequest for results. The first result broadcast goes to dealWithResult, which stops the
 * request and cancels the timeout. It then loads the stored 2.4 GHz map, runs filterResult on a
 * worker thread and posts the chosen list back on the main thread. The 2.4 GHz map is shared
 * across scans and saved after each filtering pass, so a 5 GHz network can pair with a 2.4 GHz one
 * seen in an earlier scan.
 */
package com.calverex.smart.android.common.scanhelper;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.mmkv.manager.MMKVManager;
import com.calverex.smart.android.common.scanhelper.bean.WifiScanBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.SafeHandler;
import com.calverex.smart.interior.log.IThingLogPlugin;
import com.calverex.smart.sdk.ThingBaseSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One instance is shared through getInstance, and its fields hold the current scan's state, so
 * each startScan replaces the previous request, callback, scan type and context.
 */
public class WifiScanManager {
    private static final String MMKV_WIFI_LIST_KEY = "mmkv_wifi_list_key";

    private static final String TAG = "####ScanManager";

    private static final String THING_LOG_EVENT_WIFI_SCAN_INFO = "thing_zr7g5575444u073vkidxae4qg6r8s1bi";

    private static final WifiScanManager S_INSTANCE = new WifiScanManager();

    private IThingLogPlugin mIThingLogPlugin;
    private Context context;
    private WifiScanRequest mScanRequest;

    private IWifiScanResult<List<WifiScanBean>> mResultCallback;

    /**
     * Raw results of the last delivered scan, with quotes already stripped from each SSID; null
     * until a scan has delivered results.
     */
    private List<ScanResult> scanCache;

    /**
     * 2.4 GHz networks keyed by SSID, merged from every scan and reloaded from storage. It stays
     * null until readWifiListFromCache first runs, then is a ConcurrentHashMap, since worker
     * threads write to it and clearCache may clear it.
     */
    private Map<String, WifiScanBean> wifi24GCache;

    /**
     * Selects what filterResult returns: 1 is 2.4 GHz only, 2 is 5 GHz, 3 is networks paired
     * across both bands, 4 is 2.4 GHz plus paired, and 5 is all three; any other value yields
     * null.
     */
    private int mScanType = 1;

    /**
     * Delivers callbacks and the timeout on the main thread; stopScan clears every pending message
     * on it, including a result post that has not run yet.
     */
    private final SafeHandler mHandler = new SafeHandler(Looper.getMainLooper());
    private final MMKVManager mmkvManager = new MMKVManager(ThingBaseSdk.getApplication(), "preferences_global_key");

    /**
     * Writes the whole 2.4 GHz map as one JSON object; an empty map is not written, so storage
     * keeps its previous content, for example the {} left by clearCache.
     */
    private final Runnable saveWifiDataCacheRunnable = () -> {
        if (wifi24GCache.isEmpty()) {
            return;
        }
        try {
            String cacheJson = JSON.toJSONString(wifi24GCache);
            mmkvManager.putString(MMKV_WIFI_LIST_KEY, cacheJson);
            L.d(TAG, "save wifi24GCacheJson:" + cacheJson);
        } catch (Exception e) {
            L.d(TAG, "save wifi24GCacheJson exception");
            e.printStackTrace();
        }
    };

    private WifiScanManager() {

    }


    /**
     * Maps an RSSI in dBm to a bar count. From API 30 the device's WifiManager sets the scale;
     * below it the fixed five-level scale gives 0 to 4. It needs the context that startScan sets.
     */
    private int calculateSignalLevel(int rssi) {
        if (Build.VERSION.SDK_INT >= 30) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return wifiManager != null ? wifiManager.calculateSignalLevel(rssi) : 0;
        } else {
            return WifiManager.calculateSignalLevel(rssi, 5);
        }
    }


    /**
     * 检测Wi-Fi是否有混合隐藏,即BSSID前缀相近的两个Wi-Fi中有一个信号名为空
     *
     * @param scanResults 扫描结果
     * @return true: 有混合隐藏 false: 没有混合隐藏
     */
    private boolean checkWifiMixHide(List<ScanResult> scanResults) {
        if (scanResults == null || scanResults.isEmpty()) {
            return false;
        }
        // For each result, only the first later result with a matching BSSID prefix is compared,
        // and a pair where both have names ends that inner search. Example: A "Home" aa:bb:cc:01,
        // B "Guest" 11:22:33:01, C "" aa:bb:cc:02 pairs A with C and returns true.
        for (int i = 0; i < scanResults.size() - 1; i++) {
            String bssid = scanResults.get(i).BSSID;
            // 只检查之后第一个BSSID前缀相近的结果
            for (int j = i + 1; j < scanResults.size(); j++) {
                if (isBSSIDPrefixSimilar(bssid, scanResults.get(j).BSSID)) {
                    if (TextUtils.isEmpty(scanResults.get(i).SSID) || TextUtils.isEmpty(scanResults.get(j).SSID)) {
                        return true;
                    }
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Maps are keyed by SSID, so a later result with the same name replaces an earlier one in the
     * same band. Example: "Home" at 2437 MHz and "Home" at 5180 MHz end up only in the mixed list,
     * so type 1 returns neither and type 3 returns the 2.4 GHz bean with frequency type 3.
     */
    private List<WifiScanBean> filterResult(List<ScanResult> results) {

        //单独2.4G的缓存map
        final Map<String, WifiScanBean> result2_4GMap = new HashMap<>();
        //单独5G的缓存map
        final Map<String, WifiScanBean> result5GMap = new HashMap<>();
        //混合的缓存map
        final Map<String, WifiScanBean> resultMixMap = new HashMap<>();

        boolean isHaveWPA3Wifi = false;

        //1 过滤原始结果 分开2.4和5G的数据，数据插入到对应的缓存map
        for (ScanResult scanResult : results) {

            // Counts only networks that advertise WPA3 without WPA2 or WEP; this feeds the
            // haveOnlyWPA3 report field.
            if (isWpa3Supported(scanResult)) {
                isHaveWPA3Wifi = true;
            }

            String bssid = scanResult.BSSID;
            String ssid = scanResult.SSID;

            // Results outside both frequency windows are dropped.
            if (is24GHz(scanResult)) {
                result2_4GMap.put(ssid, scanResultToWifiScanBean(1, 1, scanResult));
                L.d(TAG, "add wifi24G, ssid:" + ssid + ",bssid:" + bssid);

            } else if (is5G(scanResult)) {
                result5GMap.put(ssid, scanResultToWifiScanBean(2, 2, scanResult));
                L.d(TAG, "add wifi5G, ssid:" + ssid + ", bssid:" + bssid);
            }
        }

        //2 更新24G缓存的wifi列表，后续处理混合wifi列表需要使用
        wifi24GCache.putAll(result2_4GMap);

        //3 分析5G的wifi与原缓存的24G列表匹配，看是否可以互相映射，若映射到则加入到混合列表
        if (!result5GMap.isEmpty()) {
            // By this point the cache already holds this scan's 2.4 GHz entries, so a named 5 GHz
            // network matches a same-named 2.4 GHz one from this scan as well as one from earlier
            // scans.
            Set<Entry<String, WifiScanBean>> entries = result5GMap.entrySet();
            for (Entry<String, WifiScanBean> wifiBeanEntry : entries) {
                WifiScanBean wifi24GCache = get24GCache(wifiBeanEntry.getValue());
                if (wifi24GCache != null) {
                    L.d(TAG, "iterator wifi24GCache 24G: bssid:" + wifi24GCache.getBssid() + ", 24G ssid:" + wifi24GCache.getSsid() + ", 5G bssid:" + wifiBeanEntry.getValue().getBssid() + ", 5G ssid:" + wifiBeanEntry.getValue().getSsid());
                    L.i(TAG, "find 2.4G Wi-Fi cache");
                    // This bean is the same object the cache holds, so frequency type 3 is also
                    // kept and saved with it; the mixed entry stands for both bands.
                    wifi24GCache.setWifiFrequencyType(3);
                    resultMixMap.put(wifi24GCache.getSsid(), wifi24GCache);
                } else {
                    /*
                     * 缓存中找不到时，取本次扫描到的同名 24G 数据
                     */
                    WifiScanBean wifiBean = result2_4GMap.get(wifiBeanEntry.getKey());
                    if (wifiBean != null) {
                        wifiBean.setWifiFrequencyType(3);
                        resultMixMap.put(wifiBean.getSsid(), wifiBean);
                    }
                }
            }
        }

        //4 把24G缓存刷新到本地，下次可以从缓存里面获取到24G列表
        ThingExecutor.getInstance().excutorCallerRunsPolicy(saveWifiDataCacheRunnable);

        // The statistics use the mixed count before the lists are trimmed, and the count of
        // unfiltered results.
        logReport(resultMixMap.size(), checkWifiMixHide(results), true, results.size(), isHaveWPA3Wifi);

        //5 移除24G和5G中已经分组到混合列表的ssid
        result2_4GMap.keySet().removeAll(resultMixMap.keySet());
        // Taking mixed SSIDs out of both band maps keeps a network from appearing twice when types
        // 4 and 5 combine lists.
        result5GMap.keySet().removeAll(resultMixMap.keySet());

        //6 按照请求配网的类型来返回哪个list
        if (mScanType == 1) {
            //只需要给2.4G的列表
            return generateResultList(result2_4GMap);
        } else if (mScanType == 2) {
            //5G列表
            return generateResultList(result5GMap);
        } else if (mScanType == 3) {
            // 2.4Gh和5G混合列表
            return generateResultList(resultMixMap);
        } else if (mScanType == 4) {
            // 2.4G + 混合列表
            ArrayList<WifiScanBean> list = new ArrayList<>();
            list.addAll(generateResultList(result2_4GMap));
            list.addAll(generateResultList(resultMixMap));
            return list;
        } else if (mScanType == 5) {
            // 2.4G + 5G + 混合列表
            ArrayList<WifiScanBean> list = new ArrayList<>();
            list.addAll(generateResultList(result2_4GMap));
            list.addAll(generateResultList(result5GMap));
            list.addAll(generateResultList(resultMixMap));
            return list;
        }
        // This null is passed to the callback unchanged by dealWithResult.
        return null;
    }

    /**
     * 取出信号名不为空的wifi并计算信号强度等级，之后清空传入的map
     */
    private List<WifiScanBean> generateResultList(Map<String, WifiScanBean> resultMap) {
        // Entries with an empty SSID are left out, and the order follows the map's iteration
        // order, not signal strength.
        List<WifiScanBean> resultList = new ArrayList<>(resultMap.size());
        if (resultMap.isEmpty()) {
            return resultList;
        }
        Set<Entry<String, WifiScanBean>> result2_4Entry = resultMap.entrySet();
        for (Entry<String, WifiScanBean> entry : result2_4Entry) {
            WifiScanBean value = entry.getValue();
            if (TextUtils.isEmpty(value.getSsid())) {
                continue;
            }
            value.setSignalStrengthLevel(calculateSignalLevel(value.getLevel()));
            resultList.add(value);
        }
        // Clearing empties the caller's map, so each map can be turned into a list only once per
        // filterResult call.
        resultMap.clear();
        return resultList;
    }

    /**
     * 在24G cache中找到一个可以和5G wifi匹配的wifi
     *
     * @param wifi5G 5G wifi
     * @return 匹配不到返回null
     */
    private WifiScanBean get24GCache(WifiScanBean wifi5G) {
        WifiScanBean wifiBean = null;
        if (wifi5G == null) {
            return null;
        }
        if (wifi24GCache.isEmpty()) {
            return null;
        }

        //通过ssid从缓存取24G的数据
        String ssid5G = wifi5G.getSsid();
        if (!TextUtils.isEmpty(ssid5G)) {
            wifiBean = wifi24GCache.get(ssid5G);
        }

        // The fallback takes the first cached entry with an empty SSID whose BSSID shares its
        // first eight characters with the 5 GHz BSSID. This lets a nameless 2.4 GHz network pair
        // with a named 5 GHz one.
        if (wifiBean == null) {
            //无法找到这个wifi的时候，需要根据bssid去做混合分组
            Set<Entry<String, WifiScanBean>> wifi24Entry = wifi24GCache.entrySet();
            for (Entry<String, WifiScanBean> wifiEntry : wifi24Entry) {
                WifiScanBean bean = wifiEntry.getValue();
                if (bean == null) continue;
                if (isBSSIDPrefixSimilar(bean.getBssid(), wifi5G.getBssid())) {
                    if (TextUtils.isEmpty(bean.getSsid())) {
                        //只匹配空信号名的24G wifi
                        wifiBean = bean;
                        break;
                    }
                }
            }
        }

        return wifiBean;
    }

    public static WifiScanManager getInstance() {
        return S_INSTANCE;
    }

    private boolean is24GHz(ScanResult scanResult) {
        // The bounds are exclusive, in MHz: 2412 passes and 2400 does not.
        return scanResult.frequency > 2400 && scanResult.frequency < 2900;
    }

    private boolean is5G(ScanResult scanResult) {
        // Covers 4901 to 5899 MHz, so 5180 passes and anything at 5900 MHz or above does not.
        return scanResult.frequency > 4900 && scanResult.frequency < 5900;
    }

    public static boolean isBSSIDPrefixSimilar(String bssid, String bssid1) {
        // Compares the first eight characters case-insensitively; in the form aa:bb:cc:dd:ee:ff
        // these are the first three octets. A null BSSID or one shorter than eight characters
        // throws.
        String substring = bssid.substring(0, 8);
        String substring1 = bssid1.substring(0, 8);
        return substring.equalsIgnoreCase(substring1);
    }

    private boolean isWpa3Supported(ScanResult scanResult) {
        return scanResult.capabilities.contains("WPA3") && !scanResult.capabilities.contains("WPA2") && !scanResult.capabilities.contains("WEP");
    }

    /**
     * 上报埋点数据
     */
    private void logReport(int wifiMixNum,
                           boolean wifiMixHide,
                           boolean startScanWifiSuccess,
                           int scanNum,
                           boolean haveOnlyWPA3) {

        // A missing plugin is looked up again on every call, so a later call can still find it;
        // until then the event is dropped.
        if (mIThingLogPlugin == null) {
            mIThingLogPlugin = PluginManager.service(IThingLogPlugin.class);
            if (mIThingLogPlugin == null) {
                L.e(TAG, "[logReport] mIThingLogPlugin is NULL");
                return;
            }
        }

        Map<String, Object> params = new HashMap<>();
        // A failed start sends zeros and false for every field, whatever arguments were passed.
        if (startScanWifiSuccess) {
            params.put("wifiMixNum", wifiMixNum);
            params.put("wifiMixHide", String.valueOf(wifiMixHide));
            params.put("startScanWifiSuccess", "true");
            params.put("scanNum", scanNum);
            params.put("haveOnlyWPA3", haveOnlyWPA3);
        } else {
            params.put("wifiMixNum", 0);
            params.put("wifiMixHide", "false");
            params.put("startScanWifiSuccess", "false");
            params.put("scanNum", 0);
            params.put("haveOnlyWPA3", false);
        }

        if (mIThingLogPlugin != null) {
            L.d(TAG, "[logReport] THING_LOG_EVENT_WIFI_SCAN_INFO:" + params);
            mIThingLogPlugin.event(THING_LOG_EVENT_WIFI_SCAN_INFO, params);
        }

    }

    /**
     * ssid有""的情况下去掉""，否则返回原有ssid
     *
     * @param ssid 可能被""包裹的ssid
     * @return 去掉首尾"后的ssid
     */
    private String parseSSID(String ssid) {
        // Example: the quoted form "\"Home\"" becomes Home, while an SSID without both quotes is
        // returned unchanged.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }


    private void readWifiListFromCache() {
        // Storage is read only while the map is null, so once the map exists later calls return at
        // once. A parse failure keeps whatever entries were read before it.
        if (wifi24GCache == null) {
            wifi24GCache = new ConcurrentHashMap<>();
            String jsonString = mmkvManager.getString(MMKV_WIFI_LIST_KEY, "{}");

            try {
                Map jsonMap = JSON.parseObject(jsonString, Map.class);
                if (jsonMap == null || jsonMap.isEmpty()) {
                    return;
                }

                Set<Entry> bssidSet = jsonMap.entrySet();
                for (Entry entry : bssidSet) {
                    // Keys come back as they were saved, and filterResult fills them with SSIDs;
                    // each value is turned back into JSON text and parsed into a WifiScanBean.
                    String bssid = (String) entry.getKey();
                    String wifiScanBeanJson = entry.getValue().toString();
                    WifiScanBean wifiBean = JSON.parseObject(wifiScanBeanJson, WifiScanBean.class);
                    wifi24GCache.put(bssid, wifiBean);
                    L.d(TAG, "read wifi24GCache, ssid:" + wifiBean.getSsid() + ", bssid:" + wifiBean.getBssid());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private static WifiScanBean scanResultToWifiScanBean(int wifihostType, int wifiFrequencyType, ScanResult scanResult) {
        if (scanResult == null) {
            return null;
        }
        return new WifiScanBean(wifihostType,
                wifiFrequencyType,
                scanResult.SSID,
                scanResult.BSSID,
                scanResult.level,
                scanResult.capabilities);
    }

    /**
     * Runs on the main thread 15 seconds after startScan, unless stopScan removed it first.
     */
    private void timeout() {
        L.e(TAG, "[timeout] scan Wi-Fi timeout");
        List<WifiScanBean> result = new ArrayList<>();
        // The scan is stopped first (pending messages removed, receiver unregistered), then the
        // empty result is posted, so the caller hears back once.
        stopScan();
        mHandler.post(() -> {
            if (mResultCallback != null) {
                mResultCallback.onResult(result);
            }
        });
    }

    public void clearCache() {
        // Storage is cleared, and so is a map already loaded in memory.
        if (wifi24GCache != null) {
            wifi24GCache.clear();
        }
        mmkvManager.putString(MMKV_WIFI_LIST_KEY, "{}");
    }

    public void dealWithResult(List<ScanResult> result) {
        // Stopping first cancels the timeout and unregisters the receiver, so only the first
        // result broadcast after startScan is handled.
        stopScan();
        // Loading the cache, filtering and saving run through the executor, and only the callback
        // returns to the main thread. A stopScan made after the post is queued but before it runs
        // removes it.
        ThingExecutor.getInstance().excutorCallerRunsPolicy(() -> {
            readWifiListFromCache();
            List<WifiScanBean> filterResult = filterResult(result);
            mHandler.post(() -> {
                if (mResultCallback != null) {
                    mResultCallback.onResult(filterResult);
                }
            });
        });
    }

    /**
     * Returns the same list the last scan delivered, not a copy, or a new empty list before any
     * scan.
     */
    public List<ScanResult> getScanCache() {
        return scanCache == null ? new ArrayList<>() : scanCache;
    }

    /**
     * 发起Wi-Fi扫描，扫描结果或超时后的空列表通过回调返回
     *
     * @return 是否成功发起扫描
     */
    public boolean startScan(Context context, int scanType, IWifiScanResult<List<WifiScanBean>> resultCallback) {
        // An earlier scan still running is stopped, so its receiver and timeout do not linger.
        stopScan();
        //开启超时
        mHandler.postDelayed(this::timeout, 15000);
        mScanRequest = new WifiScanRequest();
        this.mResultCallback = resultCallback;
        this.mScanType = scanType;
        this.context = context;
        // The broadcast callback runs on the main thread. SSIDs are unquoted in place before the
        // list is cached and filtered, so getScanCache and filterResult see the same names.
        boolean startScan = mScanRequest.startScanRequest(context, scanResults -> {
            for (ScanResult scanResult : scanResults) {
                scanResult.SSID = parseSSID(scanResult.SSID);
            }
            scanCache = scanResults;
            dealWithResult(scanResults);
        });

        // A failed start is reported, but the 15-second timeout stays posted, so the callback
        // still receives an empty list later.
        if (!startScan) {
            logReport(0, false, false, 0, false);
        }
        return startScan;
    }

    public void stopScan() {
        // Clears every pending message on the shared handler: the timeout and any result post that
        // has not run yet.
        mHandler.removeCallbacksAndMessages(null);
        if (mScanRequest != null) {
            mScanRequest.stopScan();
            mScanRequest = null;
        }
    }
}

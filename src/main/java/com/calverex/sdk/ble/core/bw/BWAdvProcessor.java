/*
 * Turns beacon Wi-Fi advertisements into flash data fetched from the cloud. process checks that
 * MAC, random and sign are present, caches the advertisement by lower-case address unless the same
 * random is already held, drops stale flash data for that address and queues the entry.
 * tryLaunchRequestDrive starts a loop on the main looper that sends up to ten queued entries per
 * requestFlashData call and stores each returned key and uuid in bwFlashDataMap. A failed entry
 * gets one retry at the queue head, and the loop stops when the queue drains. The rcs JSON is
 * fetched once and then reused.
 */
package com.calverex.sdk.ble.core.bw;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.ble.core.prectrl.ThingBleBeaconPreCtrl;
import com.calverex.sdk.bluetooth.BWBusiness;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.SafeHandler;
import com.calverex.smart.android.device.utils.ThingBleUtil;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.BWAdvData;
import com.calverex.smart.sdk.bean.BWAuthData;
import com.calverex.smart.sdk.bean.BWFlashData;
import com.calverex.smart.sdk.bean.BWFlashPackage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

public enum BWAdvProcessor {
    INSTANCE;

    private static final String TAG = "BW_Act_AdvProcessor";

    /**
     * Message code whose handling sends the next batch.
     */
    private static final int LAUNCH_WHAT = 0;

    /**
     * Used both as the minimum gap between wake broadcasts and as the duration passed to wake.
     */
    private static final long WAKE_BEACON_ADV_TIME = 10 * 1000L;

    /**
     * Keyed by ThingBleUtil.toLowMac(address); getBWDataCache reads it with its raw argument, so
     * callers must pass the address in that same form.
     */
    private final Map<String, BWAdvData> bwAdvDataMap = new ConcurrentHashMap<>();

    private final Map<String, BWFlashData> bwFlashDataMap = new ConcurrentHashMap<>();

    /**
     * MACs that have already been requeued once; tryRetry uses it to allow a single retry per MAC.
     */
    private final Set<String> retryRecord = new HashSet<>();

    /**
     * New advertisements go to the tail and retries to the head, so a retried entry is sent in the
     * very next batch.
     */
    private final BlockingDeque<BWAdvData> waitAuthQueue = new LinkedBlockingDeque<>();

    private final BWBusiness business = new BWBusiness();

    /**
     * True while the batch loop is active; the compareAndSet in tryLaunchRequestDrive lets only
     * one caller start the loop.
     */
    private final AtomicBoolean launchFlag = new AtomicBoolean(false);

    private long lastSendBeaconTimeMillis = 0;

    /**
     * rcs request status
     */
    private boolean isRequestRCS = false;

    private JSONObject rcs;

    /**
     * Bound to the main looper, so batches triggered by a message start on the main thread.
     */
    private final SafeHandler safeHandler = new SafeHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LAUNCH_WHAT:
                    requestFlashDataBatch();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private static boolean checkBWDataValid(BWAdvData bwAdvData) {
        if (bwAdvData == null) {
            return false;
        }
        String mac = bwAdvData.getMac();
        String random = bwAdvData.getRandom();
        String sign = bwAdvData.getSign();
        return !TextUtils.isEmpty(mac)
                && !TextUtils.isEmpty(random)
                && !TextUtils.isEmpty(sign);
    }

    /**
     * An advertisement counts as known when the same address already maps to an entry with the
     * same random; a new random for that address is treated as new.
     */
    private boolean isContainBWAdvData(BWAdvData advData) {
        if (advData == null) return false;
        String address = ThingBleUtil.toLowMac(advData.getAddress());
        String random = advData.getRandom();
        BWAdvData bwAdvData = bwAdvDataMap.get(address);
        return bwAdvData != null && TextUtils.equals(bwAdvData.getRandom(), random);
    }

    /**
     * The requestRCS(null) call only warms the rcs cache; it returns at once when rcs is already
     * loaded or a fetch is in flight.
     */
    private void putBWDataCache(BWAdvData bwAdvData) {
        if (!checkBWDataValid(bwAdvData)) {
            return;
        }
        // load rcs first
        requestRCS(null);
        String address = bwAdvData.getAddress();
        String mac = bwAdvData.getMac();
        // Once a random is cached for an address, a repeat of it is dropped even if its earlier
        // fetch failed, because the map entry stays in place.
        if (!isContainBWAdvData(bwAdvData)) {
            bwAdvDataMap.put(ThingBleUtil.toLowMac(address), bwAdvData);
            // Drops stale flash data before new data is fetched, under the lower-case address the
            // success path stores it by.
            removeBeaconFlashWifiData(bwAdvData);

            L.i(TAG, "put beacon wifi adv request task into queue:" + address + ", mac:" + mac);

            // The queue may hold several entries for one address if its random changes before the
            // batch is sent.
            waitAuthQueue.add(bwAdvData);
            tryLaunchRequestDrive();
        }

    }

    private void removeBeaconFlashWifiData(BWAdvData bwAdvData) {
        if (bwAdvData == null) return;
        String address = ThingBleUtil.toLowMac(bwAdvData.getAddress());
        BWFlashData bwFlashData = bwFlashDataMap.remove(address);
        if (bwFlashData != null) {
            L.d(TAG, "removeBeaconFlashWifiData:" + address);
        }
    }

    private void requestFlashDataBatch() {
        // With the flag off, the method reposts itself 1 ms later and keeps doing so until
        // tryLaunchRequestDrive sets the flag.
        if (!launchFlag.get()) {
            safeHandler.sendEmptyMessageDelayed(LAUNCH_WHAT, 1);
            return;
        }

        // An empty queue ends the loop by clearing the flag; the next tryLaunchRequestDrive call
        // restarts it.
        if (waitAuthQueue.isEmpty()) {
            L.d(TAG, "requestFlashDataBatch , waitAuthQueue is empty, shut down the launch driver");
            launchFlag.set(false);
            return;
        }

        final List<BWAdvData> batch = new ArrayList<>();
        // At most ten entries per request: 23 queued entries go out as 10, 10 and 3, and the
        // following call finds the queue empty and stops.
        for (int i = 0; i < 10; i++) {
            BWAdvData bwAdvData = waitAuthQueue.poll();
            if (bwAdvData != null) {
                batch.add(bwAdvData);
            } else {
                break;
            }
        }

        if (!batch.isEmpty()) {
            L.d(TAG, "requestFlashDataBatch real request");

            // The next batch is requested only from inside this callback, so each loop has at most
            // one request in flight.
            business.requestFlashData(transferAuthDataList(batch), new Business.ResultListener<String>() {
                @Override
                public void onFailure(BusinessResponse bizResponse, String o, String error) {
                    L.e(TAG, "requestFlashDataBatch onFailure , error:" + bizResponse.errorCode + ",msg:" + bizResponse.errorMsg);
                    for (int i = 0; i < batch.size(); i++) {
                        BWAdvData bwAdvData = batch.get(i);
                        if (bwAdvData == null) continue;
                        tryRetry(bwAdvData);
                    }

                    // Retried entries sit at the queue head, so this next call sends them first.
                    requestFlashDataBatch();
                }

                @Override
                public void onSuccess(BusinessResponse bizResponse, String s, String error) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(s);
                        if (jsonObject == null) {
                            // Returning here still runs the finally block, so the loop continues;
                            // entries of this batch are neither stored nor retried.
                            return;
                        }

                        for (int i = 0; i < batch.size(); i++) {
                            BWAdvData bwAdvData = batch.get(i);
                            if (bwAdvData == null) continue;

                            String mac = bwAdvData.getMac();
                            String address = bwAdvData.getAddress();

                            // The response is keyed by device MAC, and each value carries "key"
                            // and "uuid" fields.
                            JSONObject target = jsonObject.getJSONObject(mac);
                            if (target == null) {
                                tryRetry(bwAdvData);
                                continue;
                            }

                            String key = target.getString("key");
                            String uuid = target.getString("uuid");
                            // A missing or empty key is treated as a failure for that entry; uuid
                            // is not checked and may be stored as null.
                            if (TextUtils.isEmpty(key)) {
                                tryRetry(bwAdvData);
                                continue;
                            }

                            BWFlashData bwFlashData = new BWFlashData();
                            bwFlashData.setMac(mac);
                            bwFlashData.setUuid(uuid);
                            bwFlashData.setKey(key);

                            L.i(TAG, "requestFlashDataBatch onSuccess, put bwFlashData into map, mac:" + mac + ", address:" + address + ", uuid:" + uuid);

                            // Stored under the lower-case address rather than the MAC, matching
                            // bwAdvDataMap so getBWDataCache can pair the two.
                            bwFlashDataMap.put(ThingBleUtil.toLowMac(address), bwFlashData);
                        }

                    } catch (Exception ex) {
                        // After an exception the remaining entries of the batch are neither stored
                        // nor retried.
                        ex.printStackTrace();
                    } finally {
                        requestFlashDataBatch();
                    }
                }
            });
        }
    }

    private void requestRCS(IThingDataCallback<JSONObject> dataCallback) {
        if (isRequestRCS) {
            return;
        }

        // An empty JSON object counts as not loaded and triggers a new fetch.
        if (rcs != null && rcs.size() > 0) {
            if (dataCallback != null) {
                dataCallback.onSuccess(rcs);
            }
            return;
        }

        L.i(TAG, "start request rcs");

        isRequestRCS = true;

        business.requestRcs(new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, String apiResult, String tag) {
                isRequestRCS = false;
                if (dataCallback != null) {
                    L.e(TAG, "request rcs failed");
                    // "-1" marks a failed request and "-2" a response that could not be parsed.
                    dataCallback.onError("-1", "request rcs failed");
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, String apiResult, String tag) {
                isRequestRCS = false;

                try {
                    L.i(TAG, "rcs request success");

                    rcs = JSON.parseObject(apiResult);

                    if (dataCallback != null) {
                        dataCallback.onSuccess(rcs);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    L.e(TAG, "request rcs exception");
                    if (dataCallback != null) {
                        dataCallback.onError("-2", "request rcs exception!");
                    }
                }

            }
        });

    }

    /**
     * Copies only random, sign and MAC into the auth request; the address is not sent, and null
     * entries are skipped.
     */
    private static List<BWAuthData> transferAuthDataList(List<BWAdvData> bwAdvDataList) {
        if (bwAdvDataList == null || bwAdvDataList.isEmpty()) {
            return new ArrayList<>();
        }

        List<BWAuthData> bwAuthDataList = new ArrayList<>();
        for (int i = 0; i < bwAdvDataList.size(); i++) {
            BWAdvData bwAdvData = bwAdvDataList.get(i);
            if (bwAdvData != null) {
                BWAuthData bwAuthData = new BWAuthData();
                bwAuthData.setRandom(bwAdvData.getRandom());
                bwAuthData.setSign(bwAdvData.getSign());
                bwAuthData.setMac(bwAdvData.getMac());
                bwAuthDataList.add(bwAuthData);
            }
        }

        return bwAuthDataList;
    }

    private void tryLaunchRequestDrive() {
        if (launchFlag.compareAndSet(false, true)) {
            // Clears any pending delayed launch message so the loop starts from a single trigger.
            safeHandler.removeMessages(LAUNCH_WHAT);
            safeHandler.sendEmptyMessage(LAUNCH_WHAT);
        }
    }

    private void tryRetry(BWAdvData bwAdvData) {
        if (bwAdvData == null) {
            return;
        }

        String mac = bwAdvData.getMac();
        if (TextUtils.isEmpty(mac)) {
            return;
        }

        // Allows one retry per MAC: the first failure records the MAC and requeues it; a second
        // failure drops the entry and clears the record, so a later failure of that MAC is retried
        // once more.
        if (!retryRecord.contains(mac)) {
            // retry one time
            retryRecord.add(mac);

            // for retry, add this task to the head of waitAuthQueue
            waitAuthQueue.addFirst(bwAdvData);
        } else {
            retryRecord.remove(mac);
        }
    }

    /**
     * Returns a package whenever the address is non-empty, with null parts for data not cached;
     * the address is not lower-cased here.
     */
    public BWFlashPackage getBWDataCache(String address) {
        if (TextUtils.isEmpty(address)) {
            return null;
        }

        BWFlashPackage bwfp = new BWFlashPackage();
        bwfp.setBWAdvData(bwAdvDataMap.get(address));
        bwfp.setBWFlashData(bwFlashDataMap.get(address));
        return bwfp;
    }

    public void getRcs(IThingDataCallback<JSONObject> dataCallback) {
        if (dataCallback == null) {
            return;
        }

        // Unlike requestRCS, any non-null rcs is returned here, even an empty one.
        if (rcs != null) {
            dataCallback.onSuccess(rcs);
            return;
        }

        requestRCS(dataCallback);
    }

    public void process(BWAdvData advData) {
        if (!checkBWDataValid(advData)) {
            return;
        }

        // putBWDataCache repeats the validity check.
        putBWDataCache(advData);
    }

    public void sendWakeBeacon() {
        long curTime = System.currentTimeMillis();
        // Strictly greater than 10 s: the first call always sends since the last time starts at 0;
        // calls at t and t+5 s send once, and a call exactly 10000 ms after the last send is
        // skipped.
        if (curTime - lastSendBeaconTimeMillis > WAKE_BEACON_ADV_TIME) {
            lastSendBeaconTimeMillis = curTime;

            L.i(TAG, "sendWakeBeacon");

            ThingBleBeaconPreCtrl.INSTANCE.wake("FFFFFFFFFFFF", WAKE_BEACON_ADV_TIME);
        }
    }

}

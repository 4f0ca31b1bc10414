/*
 * A single enum instance that keeps per-device records in concurrent maps to flag two things:
 * identical DP publishes repeated by one source, and an unstable LAN link inferred from short
 * offline/online cycles. Both checks depend on the DpBuriedConfig read in the constructor; when it
 * is null or isCheckDps or isCheckLan is off, the recording steps return early and the check
 * methods return false. recordPublishDpEvent feeds dpsIntervalRecord, whose repeat mark
 * repeatPublishDpsCheck reads. monitorLanUnstable feeds devOnLine, devOffline and record, which
 * checkLanUnstable reads. It also answers MQTT subscription and connection queries, keeps one
 * WifiSignalMonitor per device and stores channel types. All timestamps are whole seconds.
 */
package com.calverex.sdk.device.analysis.utils;

import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.DeviceCacheManager;
import com.calverex.sdk.device.DpBuriedConfigManager;
import com.calverex.sdk.device.DpsRecord;
import com.calverex.sdk.device.WifiSignalMonitor;
import com.calverex.sdk.device.analysis.DpBuriedConfig;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IDpEventAnalysis;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum DevControllerEventAnalysis implements IDpEventAnalysis {


    INSTANCE;

    private static final String TAG = "DP_EVENT_".concat(DevControllerEventAnalysis.class.getSimpleName());

    /**
     * Per device: the last published dps string, its source, its time in seconds, a count of
     * consecutive identical publishes and the repeated mark.
     */
    private Map<String, DpsRecord> mDpsRecordMap = new ConcurrentHashMap<>();

    /**
     * connect time check
     */
    private Map<String, Long> mConnectRecordMap = new ConcurrentHashMap<>();
    /**
     * disconnect time check
     */
    private Map<String, Long> mDisconnectRecordMap = new ConcurrentHashMap<>();
    /**
     * Per device: the times, in seconds, of detected unstable reconnects, kept small by record.
     */
    private Map<String, Set<Long>> mDevOnlineRecordMap = new ConcurrentHashMap<>();

    /**
     * Null until setAvailableChannels runs with DPS checking on, so availableChannels can return
     * null.
     */
    private List<Integer> orders;

    public List<Integer> availableChannels() {
        return orders;
    }

    private DpBuriedConfig mDpBuriedConfig;

    /**
     * The config is read once here; recordPublishDpEvent retries when it is null, but the LAN
     * methods use whatever is held.
     */
    DevControllerEventAnalysis() {
        mDpBuriedConfig = DpBuriedConfigManager.getInstance().getConfig();
    }


    private final Map<String, WifiSignalMonitor> mWifiSignalMonitors = new ConcurrentHashMap<>();


    public void checkWifiSignal(String devId, WifiSignalListener wifiSignalListener) {

        if (TextUtils.isEmpty(devId)) {
            L.e(TAG, "checkWifiSignal devId is empty. ");
            return;
        }

        // computeIfAbsent creates one monitor for a devId on its first call and reuses it on later
        // calls.
        mWifiSignalMonitors.computeIfAbsent(devId, WifiSignalMonitor::new).checkSignal(wifiSignalListener);
    }


    @Override
    public void recordPublishDpEvent(String devId, DPEventSrcEnum dpEventSrcEnum, String dps) {

        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(dps) || dpEventSrcEnum == null) {
            L.w(TAG, "recordPublishDpEvent , there is an illegal parameter.");
            return;
        }

        try {
            int src = dpEventSrcEnum.getEventSrc();
            L.i(TAG, "start recordPublishDpEvent- devId: " + devId + " src: " + src);
            // The event goes to the config manager before any repeat bookkeeping, even when DPS
            // checking is off.
            DpBuriedConfigManager.getInstance().recordDpEvent(devId, src, dps);

            // Retries the config load, so a config that becomes available after construction still
            // enables dpsIntervalRecord.
            if (mDpBuriedConfig == null) mDpBuriedConfig = DpBuriedConfigManager.getInstance().getConfig();

            dpsIntervalRecord(devId, src, dps);

        } catch (Throwable throwable) {
            // ignore
        }

    }

    public boolean repeatPublishDpsCheck(String devId) {
        if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckDps()) {
            return false;
        }

        if (TextUtils.isEmpty(devId)) {
            L.e(TAG, "repeatPublishDpsCheck devId is empty.");
            return false;
        }

        DpsRecord dpsRecord = mDpsRecordMap.get(devId);
        if (dpsRecord == null) {
            return false;
        }
        // Reads the mark that dpsIntervalRecord sets; nothing here clears it.
        boolean result = dpsRecord.isRepeated();
        L.i(TAG, "repeatPublishDpsCheck result: " + result);
        return result;
    }


    private void dpsIntervalRecord(String devId, int src, String dps) {
        if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckDps()) {
            return;
        }
        DpsRecord dpsRecord = mDpsRecordMap.get(devId);
        // The first publish for a device only stores a baseline with count 0; nothing can be
        // marked yet.
        if (dpsRecord == null) {
            L.d(TAG, "dpsIntervalRecord first control,devId " + devId + " dps: " + dps + " src: " + src);
            DpsRecord model = new DpsRecord();
            model.setDps(dps);
            model.setTimestamp(getCurrentTimestamp());
            model.setSrc(src);
            model.setCount(0);
            mDpsRecordMap.put(devId, model);
            return;
        }
        if (dpsRecord.getSrc() == src) {
            if (dps.equals(dpsRecord.getDps())) {
                long dpsRepeatTime = mDpBuriedConfig.getR_i_time();
                long dpsRepeatInterval = mDpBuriedConfig.getR_cnt();
                L.d(TAG, "dpsIntervalRecord Same source Same dps " + devId + " dps: " + dps + " src: " + src
                        + " dpsRepeatTime: " + dpsRepeatTime);
                // Example with r_i_time 5 and r_cnt 2, same dps and source at seconds 100, 101,
                // 102 and 103: 100 stores the baseline, 101 raises the count to 1, 102 raises it
                // to 2, and at 103 the previous publish is under 5 s old and the count is 2, so
                // the record is marked repeated and the count resets to 0.
                if (getCurrentTimestamp() - dpsRepeatTime < dpsRecord.getTimestamp()
                        && dpsRecord.getCount() >= dpsRepeatInterval) {
                    L.i(TAG, "dpsIntervalRecord record mark .");
                    dpsRecord.setRepeated(true);
                    dpsRecord.setCount(0);
                } else {
                    dpsRecord.setCount(dpsRecord.getCount() + 1);
                }
                dpsRecord.setDps(dps);
                // The timestamp moves on every publish, so the window is measured between
                // consecutive publishes, not from the first one.
                dpsRecord.setTimestamp(getCurrentTimestamp());
            } else {
                L.d(TAG, "dpsIntervalRecord Same source different dps " + devId + " dps: " + dps + " src: " + src);
                // A different dps or a different source resets the count and baseline but leaves
                // an earlier repeated mark as it was.
                dpsRecord.setDps(dps);
                dpsRecord.setTimestamp(getCurrentTimestamp());
                dpsRecord.setCount(0);
            }
        } else {
            L.d(TAG, "dpsIntervalRecord different sources " + devId + " dps: " + dps + " src: " + src);
            dpsRecord.setSrc(src);
            dpsRecord.setDps(dps);
            dpsRecord.setTimestamp(getCurrentTimestamp());
            dpsRecord.setCount(0);
        }
    }

    private long getCurrentTimestamp() {
        // Seconds, so every config time compared against this value is taken as seconds.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * A device with a non-empty communication id that differs from its dev id counts as subscribed
     * without asking MQTT; otherwise the topic built from devId is checked, and a missing plugin
     * gives false.
     */
    public boolean isSubscribe(String devId) {
        if (!TextUtils.isEmpty(devId)) {
            DeviceBean dev = DeviceCacheManager.getInstance().getDev(devId);
            if (dev != null) {
                if (!TextUtils.isEmpty(dev.getCommunicationId())) {
                    if (!TextUtils.equals(dev.getCommunicationId(), dev.getDevId())) {
                        return true;
                    }
                }
            }
        }
        IThingMqttPlugin iThingMqttPlugin = PluginManager.service(IThingMqttPlugin.class);
        if (iThingMqttPlugin == null) {
            return false;
        }
        return iThingMqttPlugin.getMqttServerInstance().isSubscribe("smart/mb/in/" + devId);
    }

    public boolean mqttIsRealConnect() {
        IThingMqttPlugin iThingMqttPlugin = PluginManager.service(IThingMqttPlugin.class);
        if (iThingMqttPlugin == null) {
            return false;
        }
        return iThingMqttPlugin.getMqttServerInstance().isRealConnect();
    }

    /**
     * Tracks online/offline transitions to detect an unstable LAN connection.
     *
     */
    public void monitorLanUnstable(String devId, boolean isOnline) {
        try {
            if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckLan()) {
                return;
            }

            if (TextUtils.isEmpty(devId)) {
                L.e(TAG, "recordOnOffline devId is empty. ");
                return;
            }

            if (isOnline) {
                devOnLine(devId);
            } else {
                devOffline(devId);
            }
        } catch (Throwable t) {
            L.w(TAG, "monitorLanUnstable- " + t);
        }
    }

    /**
     * device online
     *
     */
    private void devOnLine(String devId) {
        Long connect = mConnectRecordMap.get(devId);
        long currentTimeStamp = getCurrentTimestamp();
        // A first online event, or one after a zero record, only stores the connect time; nothing
        // is judged until a connect and then a disconnect have been recorded.
        if (connect == null || 0 == connect) {
            mConnectRecordMap.put(devId, currentTimeStamp);
            return;
        }

        Long disconnect = mDisconnectRecordMap.get(devId);
        if (disconnect == null || 0 == disconnect) {
            L.e(TAG, "No record of disconnection " + devId);
            return;
        }
        // Example with l_a_time 60 and l_w_time 30: connected at 1000, offline at 1040, back at
        // 1050 gives timeLess 40 and timeBG 10, so it is recorded; going offline at 1100 or coming
        // back at 1090 records nothing.
        long timeLess = disconnect - connect;
        long timeBG = getCurrentTimestamp() - disconnect;
        long lTime = mDpBuriedConfig.getL_a_time();
        long lETime = mDpBuriedConfig.getL_w_time();
        if (timeLess < lTime && timeBG < lETime) {
            record(devId);
        }
        // Each later online event refreshes the connect time, so the next cycle is measured from
        // this reconnect; the disconnect time is kept.
        mConnectRecordMap.put(devId, currentTimeStamp);
    }

    /**
     * device offline
     *
     */
    private void devOffline(String devId) {
        // Overwrites the previous disconnect time, so only the latest drop counts.
        mDisconnectRecordMap.put(devId, getCurrentTimestamp());
    }

    /**
     * add unstable record
     *
     */
    private void record(String devId) {
        Set<Long> unstableRecords = mDevOnlineRecordMap.get(devId);
        // Being a set, two records in the same second count once; above three entries one is
        // removed before adding, so at most four are held.
        if (unstableRecords == null || unstableRecords.isEmpty()) {
            unstableRecords = new ArraySet<>();
        } else if (unstableRecords.size() > 3) {
            // Drop the oldest record so the history stays small
            ((ArraySet<Long>) unstableRecords).removeAt(0);
        }
        unstableRecords.add(getCurrentTimestamp());
        // Stores the newly created set; an existing set is put back as the same instance.
        mDevOnlineRecordMap.put(devId, unstableRecords);
    }

    public boolean checkLanUnstable(String devId, long timeGap) {
        if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckLan()) {
            return false;
        }

        Set<Long> unstableRecords = mDevOnlineRecordMap.get(devId);
        if (unstableRecords == null || unstableRecords.size() <= 0) {
            return false;
        }
        for (Long time : unstableRecords) {
            // True when any record is newer than timeGap seconds ago; with now at 2000 and timeGap
            // 300, a record at 1750 counts but one at 1700 does not.
            if (getCurrentTimestamp() - timeGap < time) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears connect, disconnect and unstable history for every device at once.
     */
    public void resetRecordCacheLan() {
        mConnectRecordMap.clear();
        mDisconnectRecordMap.clear();
        mDevOnlineRecordMap.clear();
    }

    public void clearDpsRecordCacheData() {
        mDpsRecordMap.clear();
    }


    public void setAvailableChannels(List<DeviceRespBean.CommunicationModuleT> orders) {
        // With DPS checking off, the previously stored list is kept unchanged.
        if (mDpBuriedConfig == null || !mDpBuriedConfig.isCheckDps()) {
            return;
        }
        this.orders = new ArrayList<>();
        for (DeviceRespBean.CommunicationModuleT order : orders) {
            CommunicationEnum anEnum = CommunicationEnum.getEnum(order.getType());
            // Module types with no matching CommunicationEnum are skipped, so the stored list
            // keeps only known types, in the given order.
            if (anEnum == null) {
                continue;
            }
            this.orders.add(anEnum.getType());
        }
    }
}

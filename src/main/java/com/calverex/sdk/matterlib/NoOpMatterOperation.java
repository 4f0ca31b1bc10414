/*
 * Implements every IThingMatterOperation method as a no-op: each void method has an empty body and
 * each of the five boolean queries returns false. No callback or listener passed in is ever
 * invoked or stored, so callers waiting on a result receive neither success nor error. The class
 * can stand in wherever an operation object is needed but no Matter transport should act.
 */
package com.calverex.sdk.matterlib;

import com.alibaba.fastjson.JSONArray;
import com.calverex.smart.android.device.api.IGetDataPointStatCallback;
import com.calverex.smart.android.device.api.IPropertyCallback;
import com.calverex.smart.android.device.enums.DataPointTypeEnum;
import com.calverex.smart.android.device.enums.ThingSmartThingMessageType;
import com.calverex.smart.home.sdk.api.IWarningMsgListener;
import com.calverex.smart.home.sdk.callback.IThingDeviceUpgradeStatusCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IDeviceListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingLinkDeviceListener;
import com.calverex.smart.sdk.api.IThingMatterOperation;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.IsSupportOffLineBean;
import com.calverex.smart.sdk.bean.ThingMatterAttributeBasicInfo;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;
import com.calverex.smart.sdk.enums.ThingDevicePublishModeEnum;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NoOpMatterOperation implements IThingMatterOperation {
   @Override
   public void infraredPublishDps(String devId, String dps, String extra, IResultCallback callback) {
   }

   @Override
   public void publishCommands(Map<String, Object> commands, IResultCallback callback) {
   }

   /**
    * Reports the device as offline for Matter in every case.
    */
   @Override
   public boolean isMatterOnline() {
      return false;
   }

   @Override
   public boolean checkPipelineAvailable() {
      return false;
   }

   @Override
   public boolean isThingMatter() {
      return false;
   }

   @Override
   public boolean isMqttConnect() {
      return false;
   }

   @Override
   public boolean isSubscribe() {
      return false;
   }

   @Override
   public void publishDps(String dps, IResultCallback callback) {
   }

   @Override
   public void publishDps(String dps, ThingDevicePublishModeEnum mode, IResultCallback callback) {
   }

   @Override
   public void recordPublishDpEvent(DPEventSrcEnum source, String dps) {
   }

   @Override
   public void publishDps(String dps, String extra, IResultCallback callback) {
   }

   @Override
   public void requestWifiSignal(WifiSignalListener listener) {
   }

   @Override
   public void queryData(String dps, IResultCallback callback) {
   }

   /**
    * Query methods never deliver data, so any UI waiting on their callbacks gets no answer.
    */
   @Override
   public void queryAttributeBasicInfo(IThingDataCallback<ThingMatterAttributeBasicInfo> callback) {
   }

   @Override
   public void queryMatterAttributes(JSONArray attributes, IThingDataCallback<String> callback) {
   }

   @Override
   public void getDpList(List<String> dpIds, IResultCallback callback) {
   }

   @Override
   public void getDp(String dpId, IResultCallback callback) {
   }

   @Override
   public void registerThingLinkMessageListener(IThingLinkDeviceListener listener) {
   }

   @Override
   public void unRegisterThingLinkMessageListener() {
   }

   @Override
   public void publishThingMessageWithType(ThingSmartThingMessageType type, Object message, IResultCallback callback) {
   }

   @Override
   public void registerWarnMessageListener(IWarningMsgListener listener) {
   }

   @Override
   public void getDataPointStat(DataPointTypeEnum type, long time, int count, String dpId, IGetDataPointStatCallback callback) {
   }

   @Override
   public void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> dpIds, IResultCallback callback) {
   }

   @Override
   public void registerUpgradeStatusListener(IThingDeviceUpgradeStatusCallback callback) {
   }

   @Override
   public void getOfflineReminderSupportStatus(String devId, IThingResultCallback<IsSupportOffLineBean> callback) {
   }

   @Override
   public void getOfflineReminderStatus(String devId, IThingResultCallback<Boolean> callback) {
   }

   @Override
   public void setOfflineReminderStatus(String devId, boolean enabled, IResultCallback callback) {
   }

   @Override
   public void registerDeviceListener(IDeviceListener listener) {
   }

   @Override
   public void registerDevListener(IDevListener listener) {
   }

   @Override
   public void unRegisterDevListener() {
   }

   @Override
   public void getDeviceProperty(IPropertyCallback<Map> callback) {
   }

   @Override
   public void saveDeviceProperty(String key, String value, IResultCallback callback) {
   }

   @Override
   public void updateIcon(File file, IResultCallback callback) {
   }

   @Override
   public void renameDevice(String name, IResultCallback callback) {
   }

   @Override
   public void removeDevice(IResultCallback callback) {
   }

   @Override
   public void resetFactory(IResultCallback callback) {
   }

   @Override
   public void onDestroy() {
   }
}

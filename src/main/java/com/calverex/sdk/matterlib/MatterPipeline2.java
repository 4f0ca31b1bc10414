/*
 * Sends Matter commands through a chain of pipelines, where each subclass supplies one transport
 * through isAvailable and sendRequest. publishCommand2 skips unavailable pipelines along
 * nextPipeline. For the first available one it builds a {reqType, data} request, starts a timeout
 * and sends the request with a PipelineCallback. The callback and the timeout share one finished
 * flag, so only the first of them acts. A success is posted to the main thread, and for pipelines
 * other than THING_MATTER it is parsed by dealResultData; an error or timeout replays the same
 * request on the next pipeline, and the end of the chain reports a device-offline error.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matter.presenter.pipeline.MatterCommandUtils;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.NocChainInfo;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MatterPipeline2 {
   public static final String LOG_TAG = "matter ThingPipeline";
   /**
    * Ten seconds; publishCommand2 starts its timer with the same value written as a literal.
    */
   public static final long TIMEOUT_MILLIS = 10000L;
   /**
    * Looked up once at construction and may be null, as getMatterNodeId also allows for.
    */
   public final ThingMatterDeviceBean deviceBean;
   public String devId;
   /**
    * Fallback used when this pipeline is unavailable, fails or times out; null ends the chain.
    */
   public MatterPipeline2 nextPipeline;
   /**
    * Replaced on each available publishCommand2 call, so it holds only the latest request's
    * callback.
    */
   public IThingDataCallback<String> pendingCallback;

   /**
    * Formats the cached node id as 16 zero-padded lowercase hex digits, so node id 255 gives
    * "00000000000000ff"; returns null when the device is not cached.
    */
   public static String getMatterNodeId(String devId) {
      ThingMatterDeviceBean deviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
      return deviceBean != null ? String.format("%016x", deviceBean.getNodeId()) : null;
   }

   /**
    * Returns the node id string as stored in the device response bean, or null when ModuleBusiness
    * has no bean.
    */
   public static String getThingNodeId(String devId) {
      DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
      return deviceRespBean != null ? deviceRespBean.getNodeId() : null;
   }

   public MatterPipeline2(String devId) {
      this.devId = devId;
      this.deviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
   }

   /**
    * commands must be mutable because buildRequest writes into it, and the same map is handed on
    * unchanged to the next pipeline on fallback.
    */
   public void publishCommand2(final String reqType, final Map<String, Object> commands, final IThingDataCallback<String> callback) {
      if (!this.isAvailable()) {
         L.i(
            "matter ThingPipeline",
            "publishCommand: ["
               + this.getPipelineName()
               + "] not available, nextPipeLine = "
               + (this.nextPipeline != null ? this.nextPipeline.getPipelineName() : null)
         );

         label54: {
            if (this.nextPipeline != null) {
               this.nextPipeline.publishCommand2(reqType, commands, callback);
               break label54;
            }

            // With no next pipeline and a null callback, the call ends without any response.
            if (callback != null) {
               L.w("matter ThingPipeline", "The all pipeline unavailable. ");
               callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The all pipeline unavailable");
            }
         }
      } else {
         L.i("matter ThingPipeline", "publishCommand() called with: commands = [" + commands + "], pipeline = [" + this.getPipelineName() + "]");
         // Falls back to the next pipeline if this one does not answer in time
         final MatterTimeoutTimer timer = new MatterTimeoutTimer();
         // Keeps reqType, commands and callback so that an error can replay the request on
         // nextPipeline.
         final MatterPipeline2.PipelineCallback pipelineCallback = new MatterPipeline2.PipelineCallback(this, timer, reqType, commands, callback);
         timer.start(10000L);
         timer.setListener(
            new MatterTimeoutTimer.TimeoutListener() {
               @Override
               public void onTimeout() {
                  // When the timer fires, the fallback runs while this pipeline's request may
                  // still be in flight. Whichever of the timeout or PipelineCallback comes first
                  // handles the request; the other is ignored.
                  if (!pipelineCallback.finished.compareAndSet(false, true)) {
                     return;
                  }
                  if (MatterPipeline2.this.nextPipeline != null) {
                     MatterPipeline2.this.nextPipeline.publishCommand2(reqType, commands, callback);
                  } else if (callback != null) {
                     L.w("matter ThingPipeline", "The all pipeline unavailable");
                     callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The all pipeline unavailable.");
                  }
               }
            }
         );
         this.pendingCallback = pipelineCallback;
         JSONObject data = this.buildRequest(reqType, commands);
         L.i("matter ThingPipeline", "publishCommand: [" + this.getPipelineName() + "] data = " + data);
         this.sendRequest(reqType, data, this.pendingCallback);
      }
   }

   /**
    * Prefers the controller's own node id: it is used when no NocChainInfo is stored for devId,
    * when parsing yields null, or when the stored fabricId equals the controller's (stored 5, main
    * 5 gives mainNodeId). Only a different fabric returns the stored nodeId.
    */
   public final long getSpaceNodeId(String devId) {
      String result = MatterKvStore.getString(devId);
      long mainNodeId = ChipDeviceControllerManager.getInstance().getNodeId();
      if (!TextUtils.isEmpty(result)) {
         NocChainInfo nocChainInfo = JSON.parseObject(result, NocChainInfo.class);
         if (nocChainInfo == null) {
            L.w("matter ThingPipeline", "NocChainInfo is empty,devId is: " + devId);
            return mainNodeId;
         } else {
            long mainFabricId = ChipDeviceControllerManager.getInstance().getFabricId();
            L.i("matter ThingPipeline", "nocChainInfo.fabricId: " + nocChainInfo.fabricId + "  mainFabricId is: " + mainFabricId);
            return nocChainInfo.fabricId == mainFabricId ? mainNodeId : nocChainInfo.nodeId;
         }
      } else {
         L.i("matter ThingPipeline", "MatterKVUtils not contains " + devId);
         return mainNodeId;
      }
   }

   /**
    * Adds routing fields to the caller's map, then wraps it as {"reqType": authType, "data":
    * commands}; on fallback the keys are written again and overwrite the earlier values.
    */
   public final JSONObject buildRequest(String authType, Map<String, Object> commands) {
      // Only sub-devices carry both the hex Matter node id and the stored node id, and either may
      // be null.
      if (ModuleBusiness.INSTANCE.isSubDevice(this.devId)) {
         String matterNodeId = getMatterNodeId(this.devId);
         String thingNodeId = getThingNodeId(this.devId);
         commands.put("matterNodeId", matterNodeId);
         commands.put("nodeId", thingNodeId);
      }

      commands.put("seq", MatterCommandUtils.getSeqString(this.devId));
      commands.put("spaceNodeId", this.getSpaceNodeId(this.devId));
      commands.put("vendorId", ChipDeviceControllerManager.getCsaVendorId());
      JSONObject data = new JSONObject();
      data.put("reqType", authType);
      data.put("data", commands);
      return data;
   }

   /**
    * An empty result or a missing "data" object returns without calling callback at all.
    */
   public final void dealResultData(String result, IThingDataCallback<String> callback) {
      if (TextUtils.isEmpty(result)) {
         L.i("matter ThingPipeline", "dealResultData result is empty");
      } else {
         try {
            L.i("matter ThingPipeline", "dealResultData result: " + result);
            JSONObject data = JSON.parseObject(result);
            JSONObject dataJson = data.getJSONObject("data");
            if (dataJson == null) {
               L.d("matter ThingPipeline", "dealResultData dataJson is null");
            } else {
               String command = dataJson.getString("command");
               // A missing "success" key unboxes null, and the exception is caught below and
               // reported as a local error.
               if (dataJson.getBoolean("success")) {
                  DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(this.devId);
                  if (deviceRespBean != null) {
                     ModuleBusiness bean = ModuleBusiness.INSTANCE;
                     // Only Thing Wi-Fi Matter devices get their TLV attributes decoded; other
                     // results pass through unchanged.
                     if (bean.isThingWifiMatter(deviceRespBean)) {
                        result = this.convertAttributes(result);
                     }
                  }

                  if (callback != null) {
                     callback.onSuccess(result);
                  }
               } else if (callback != null) {
                  callback.onError(MatterErrorCode.ERROR_CODE_LOCAL_EXCEPTION, "command error: " + command);
               }
            }
         } catch (Throwable e) {
            L.w("matter ThingPipeline", "command error " + e);
            if (callback != null) {
               callback.onError(MatterErrorCode.ERROR_CODE_LOCAL_EXCEPTION, "command error " + e);
            }
         }
      }
   }

   /**
    * Rebuilds the "attributes" array with decoded payloads in the same order; without "attributes"
    * the JSON is only re-serialized.
    */
   public final String convertAttributes(String payLoadTLV) {
      JSONObject jsonObject = JSON.parseObject(payLoadTLV);
      JSONObject dataJson = jsonObject.getJSONObject("data");
      if (dataJson.containsKey("attributes")) {
         JSONArray attrArray = dataJson.getJSONArray("attributes");
         JSONArray newAttrArray = new JSONArray();

         for (int i = 0; i < attrArray.size(); i++) {
            JSONObject attrObj = attrArray.getJSONObject(i);
            // A single attribute without payloadTLV makes the whole input string come back
            // unchanged, and any conversions already done are discarded.
            if (!attrObj.containsKey("payloadTLV")) {
               return payLoadTLV;
            }

            this.convertTlvToPayload(attrObj);
            newAttrArray.add(attrObj);
         }

         dataJson.remove("attributes");
         dataJson.put("attributes", newAttrArray);
      }

      return jsonObject.toJSONString();
   }

   // Replaces "payloadTLV" with either an error "code" or the decoded "payload"
   public final void convertTlvToPayload(JSONObject attrObj) {
      // If decoding throws before the remove, payloadTLV is kept; if it throws after, neither code
      // nor payload is set.
      try {
         String payloadTLV = attrObj.getString("payloadTLV");
         String convertTLVToJson = ThingMatterController.INSTANCE.convertTLVToJson(payloadTLV);
         L.d("matter ThingPipeline", "convertTLVToJson: " + convertTLVToJson);
         JSONObject jsonObject = JSON.parseObject(convertTLVToJson);
         // Entries are read from value."1"; every later lookup expects this nesting.
         JSONArray jsonArray = jsonObject.getJSONObject("value").getJSONArray("1");
         attrObj.remove("payloadTLV");
         // A one-entry list holding key "0" is a device error, and its status is read from
         // "0"."1"."0"; otherwise the value "1"."2" becomes payload.
         if (jsonArray.size() == 1) {
            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
            if (jsonObject1.containsKey("0")) {
               JSONObject jsonObject2 = jsonObject1.getJSONObject("0");
               int errorDeviceCode = jsonObject2.getJSONObject("1").getIntValue("0");
               attrObj.put("code", errorDeviceCode);
            } else {
               JSONObject value1 = jsonObject1.getJSONObject("1");
               Object valueF2 = value1.get("2");
               attrObj.put("payload", valueF2);
            }
         } else {
            // Zero or several entries give an array payload, so an empty list yields an empty
            // array.
            JSONArray newJsonArray = new JSONArray();
            int index = 0;

            for (int i = 0; i < jsonArray.size(); i++) {
               JSONObject value1 = jsonArray.getJSONObject(i);
               JSONObject object1 = value1.getJSONObject("1");
               Object valueF2 = object1.get("2");

               // Null values and empty arrays are dropped, so entries [5, [], null] give payload
               // [5].
               if (valueF2 instanceof JSONArray && ((JSONArray)valueF2).size() == 0 || valueF2 == null) {
                  continue;
               }

               // index always equals newJsonArray.size(), so each value is appended.
               newJsonArray.add(index, valueF2);
               index++;
            }

            attrObj.put("payload", newJsonArray);
         }
      } catch (Throwable e) {
         L.e("matter ThingPipeline", "convertTLVtoPayload: " + e);
      }
   }

   /**
    * Used in logs and compared with CommunicationEnum.THING_MATTER.name() to decide whether
    * results skip dealResultData.
    */
   public abstract String getPipelineName();

   /**
    * False makes publishCommand2 forward immediately without a timer.
    */
   public abstract boolean isAvailable();

   /**
    * Must eventually call callback with onSuccess or onError; otherwise only the ten-second
    * timeout moves the request on.
    */
   public abstract void sendRequest(String auth, JSONObject data, IThingDataCallback<String> callback);

   public abstract int getPipelineType();

   /**
    * Shares its finished flag with the timeout listener, so onSuccess, onError and the timeout
    * each act only if they come first.
    */
   public static class PipelineCallback implements IThingDataCallback<String> {
      private final MatterPipeline2 pipeline;
      private final MatterTimeoutTimer timer;
      private final String reqType;
      private final Map commands;
      private final IThingDataCallback callback;
      private final AtomicBoolean finished = new AtomicBoolean(false);

      public PipelineCallback(MatterPipeline2 pipeline, MatterTimeoutTimer timer, String reqType, Map commands, IThingDataCallback callback) {
         this.pipeline = pipeline;
         this.timer = timer;
         this.reqType = reqType;
         this.commands = commands;
         this.callback = callback;
      }

      @Override
      public void onSuccess(String result) {
         if (!this.finished.compareAndSet(false, true)) {
            return;
         }
         this.timer.cancel();
         // Success is delivered on the main thread through SuccessRunnable.
         MainThreadPoster.INSTANCE.post(new MatterPipeline2.PipelineCallback.SuccessRunnable(this, result));
      }

      @Override
      public void onError(String errorCode, String errorMessage) {
         if (!this.finished.compareAndSet(false, true)) {
            return;
         }
         this.timer.cancel();
         // Fallback runs on the calling thread, and the failing pipeline's error code and message
         // are dropped; the caller sees only the next pipeline's outcome or the offline error.
         if (this.pipeline.nextPipeline != null) {
            this.pipeline.nextPipeline.publishCommand2(this.reqType, this.commands, this.callback);
         } else if (this.callback != null) {
            MainThreadPoster.INSTANCE.post(new MatterPipeline2.PipelineCallback.UnavailableRunnable(this));
         }
      }

      public static class SuccessRunnable implements Runnable {
         private final MatterPipeline2.PipelineCallback parent;
         private final String result;

         public SuccessRunnable(MatterPipeline2.PipelineCallback parent, String result) {
            this.parent = parent;
            this.result = result;
         }

         @Override
         public void run() {
            // THING_MATTER results go to the caller raw; other pipelines' results are parsed and
            // possibly converted first.
            if (TextUtils.equals(this.parent.pipeline.getPipelineName(), CommunicationEnum.THING_MATTER.name())) {
               if (this.parent.callback != null) {
                  this.parent.callback.onSuccess(this.result);
               }
            } else {
               this.parent.pipeline.dealResultData(this.result, this.parent.callback);
            }
         }
      }

      public static class UnavailableRunnable implements Runnable {
         private final MatterPipeline2.PipelineCallback parent;

         public UnavailableRunnable(MatterPipeline2.PipelineCallback parent) {
            this.parent = parent;
         }

         @Override
         public void run() {
            L.w("matter ThingPipeline", "The all pipeline unavailable");
            // callback is non-null here because onError posts this runnable only when it is.
            this.parent.callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "The all pipeline unavailable");
         }
      }
   }
}

/*
 * Sends Matter commands for one device over the CHIP device controller. sendRequest looks up the
 * cached device bean, gets a connected device pointer for its node id, and then dispatches
 * "matter_command" requests. These can revoke commissioning, remove a fabric, open a commissioning
 * window or read attributes. One IThingDataCallback adapter turns each result into a JSON envelope
 * and posts success to the main thread. Errors from the adapter and from the connection go to the
 * inherited pendingCallback. AdministratorCommissioning clusters are kept in a static map shared
 * by all instances, and opening a window runs a PairingWindowTask on ThingExecutor.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;
import android.util.Base64;

import chip.devicecontroller.ChipClusters;
import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ChipStructs;
import chip.devicecontroller.GetConnectedDeviceCallbackJni;
import chip.devicecontroller.NetworkLocation;
import chip.devicecontroller.model.AttributeState;
import chip.devicecontroller.model.ChipAttributePath;
import chip.devicecontroller.model.ClusterState;
import chip.devicecontroller.model.EndpointState;
import chip.devicecontroller.model.NodeState;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.clusters.MatterClustersOperate;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.discover.nsd.NsdResolver;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.sdk.matter.presenter.ClusterManager.ClusterCallback;
import com.calverex.sdk.matter.presenter.ClusterManager;
import com.calverex.sdk.matter.presenter.pipeline.MatterCommandUtils;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class MatterPipeline extends MatterPipeline2 {

  // fabricId#devId -> cluster，避免重复创建
  public static Map<String, ChipClusters.AdministratorCommissioningCluster> adminClusterCache = new ConcurrentHashMap<>();

  @Override
  public int getPipelineType() {
    return CommunicationEnum.THING_MATTER.getType();
  }

  @Override
  public boolean isAvailable() {
    // Devices without multi-fabric pipeline support count as always reachable; otherwise the
    // pipeline is usable only after ThingMatterDeviceConnectManager has discovered the device.
    if (!ModuleBusiness.INSTANCE.isSupportMultipleFabricPipelines(devId)) {
      return true;
    }
    return ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(devId);
  }

  @Override
  public String getPipelineName() {
    return CommunicationEnum.THING_MATTER.name();
  }

  public MatterPipeline(String devId) {
    super(devId);
  }

  @Override
  public void sendRequest(String reqType, JSONObject paramsJson, IThingDataCallback<String> callback) {
    // The default controller is used to connect here, while openCommissioningWindow later picks
    // the controller registered for the device's fabric.
    ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getController();
    ThingMatterDeviceBean bean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
    // Failures found before dispatch go to the inherited pendingCallback, not to the callback
    // argument, and nothing is reported when pendingCallback is null.
    if (bean == null) {
      if (pendingCallback != null) {
        L.w("matter ThingPipeline", "Device not exit.. " + devId);
        pendingCallback.onError(MatterErrorCode.ERROR_CODE_LOCAL_EXCEPTION, "Device not exit.");
      }
      return;
    }
    long nodeId = bean.getNodeId();
    if (controller != null) {
      // Only open_commissioning_window and read_attributes use the device pointer;
      // revoke_commissioning and remove_fabric fetch their clusters through ClusterManager by
      // fabric and node id instead.
      controller.getConnectedDevicePointer(nodeId, new GetConnectedDeviceCallbackJni.GetConnectedDeviceCallback() {

        @Override
        public void onDeviceConnected(long devicePointer) {
          // After connecting, any other request type falls through and no callback is invoked.
          if (TextUtils.equals("matter_command", reqType)) {
            JSONObject data = paramsJson.getJSONObject("data");
            String command = data.getString("command");
            // One adapter serves all four commands: errors are posted to the main thread for
            // pendingCallback, and successes are wrapped in a JSON envelope for callback.
            IThingDataCallback callback1 = new IThingDataCallback() {
              @Override
              public void onError(String code, String errorMessage) {
                MainThreadPoster.INSTANCE.post(new Runnable() {
                  @Override
                  public void run() {
                    if (pendingCallback != null) {
                      pendingCallback.onError(code, errorMessage);
                    }
                  }
                });
              }

              @Override
              public void onSuccess(Object response) {
                L.i("matter ThingPipeline", "matter pipeline sendCommand result: " + response.toString());
                // A read flattens the NodeState into one map per attribute; for example, endpoint
                // 1, cluster 6, attribute 0 with value true yields {endpointId:1, clusterId:6,
                // attributeId:0, payload:true}.
                if (TextUtils.equals("read_attributes", command)) {
                  NodeState nodeState1 = ((NodeState) response);
                  Map<Integer, EndpointState> endpointStateMap = nodeState1.getEndpointStates();
                  if (endpointStateMap.isEmpty() || endpointStateMap.size() == 0) {
                    L.w("matter ThingPipeline", "endpointStates.isEmpty() || endpointStates.size() == 0");
                    return;
                  }
                  List<Map<String, Object>> resultList = new ArrayList<>();
                  for (Integer endpointId : endpointStateMap.keySet()) {
                    EndpointState endpointState = endpointStateMap.get(endpointId);
                    Map<Long, ClusterState> clusterState = endpointState.getClusterStates();
                    for (Long clusterId : clusterState.keySet()) {
                      ClusterState clusterState1 = clusterState.get(clusterId);
                      Map<Long, AttributeState> attributeStateMap = clusterState1.getAttributeStates();
                      for (Long attributeId : attributeStateMap.keySet()) {
                        AttributeState attributeState = attributeStateMap.get(attributeId);
                        Object value = attributeState.getValue();
                        Map<String, Object> result = new HashMap<>();
                        result.put("endpointId", endpointId);
                        result.put("clusterId", clusterId);
                        result.put("attributeId", attributeId);
                        result.put("payload", convertAttributeValue(value));
                        resultList.add(result);
                      }
                    }
                    // response is replaced by the shared list after each endpoint, so it ends up
                    // holding the entries of every endpoint; other commands pass their response
                    // through unchanged.
                    response = resultList;
                  }
                }
                // Envelope shape is {reqType, data:{command, attributes, success:true, code:0,
                // seq}}; seq is read from MatterCommandUtils.currentSeqStr when the reply arrives,
                // not when the request was sent.
                JSONObject dataJson = new JSONObject();
                dataJson.put("command", command);
                dataJson.put("attributes", response);
                dataJson.put("success", true);
                dataJson.put("code", 0);
                dataJson.put("seq", MatterCommandUtils.currentSeqStr);
                JSONObject resultJson = new JSONObject();
                resultJson.put("reqType", reqType);
                resultJson.put("data", dataJson);
                MainThreadPoster.INSTANCE.post(new Runnable() {
                  @Override
                  public void run() {
                    callback.onSuccess(resultJson.toJSONString());
                  }
                });
              }
            };
            switch (command) {
              case "revoke_commissioning":
                revokeCommissioning(callback1);
                break;
              case "remove_fabric":
                // fastjson's getInteger returns null when "fabricIndex" is absent, and that value
                // is passed straight to removeFabric.
                Integer fabricId = data.getInteger("fabricIndex");
                removeFabric(fabricId, callback1);
                break;
              case "open_commissioning_window":
                // The whole data object is bound to MultipleFabricPasscode; iteration is then
                // filled from the "iterations" key, whose name differs from the field.
                IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode = paramsJson.getObject("data",
                        IThingMatterMultipleFabricDevice.MultipleFabricPasscode.class);
                passcode.iteration = data.getInteger("iterations");
                openCommissioningWindow(devicePointer, passcode, callback1);
                break;
              case "read_attributes":
                JSON attributeMapJson = data.getJSONArray("attributes");
                // Each entry needs endpointId, clusterId and attributeId; the Integer casts and
                // intValue calls require every key to be present and parsed by fastjson as
                // Integer, that is, within int range.
                List<Map> attributeMapList = JSON.parseArray(attributeMapJson.toJSONString(), Map.class);
                List<ChipAttributePath> attributeList = new ArrayList<>();
                for (Map attributeMap : attributeMapList) {
                  Integer endpointId = (Integer) attributeMap.get("endpointId");
                  Integer clusterId = (Integer) attributeMap.get("clusterId");
                  Integer attributeId = (Integer) attributeMap.get("attributeId");
                  ChipAttributePath attributePath = ChipAttributePath.newInstance(endpointId.intValue(),
                          clusterId.intValue(), attributeId.intValue());
                  attributeList.add(attributePath);
                }
                MatterClustersOperate.readAttributes(devicePointer, attributeList, false, callback1);
                break;
            }
          }
        }

        @Override
        public void onConnectionFailure(long nodeId, Exception error) {
          // A connection failure is reported as a local exception carrying the exception text.
          L.w("matter ThingPipeline", "onConnectionFailure " + error.toString());
          if (pendingCallback != null) {
            pendingCallback.onError(MatterErrorCode.ERROR_CODE_LOCAL_EXCEPTION, error.toString());
          }
        }
      });
    } else {
      if (pendingCallback != null) {
        L.w("matter ThingPipeline", "Device controller uninitialized.");
        pendingCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Device controller uninitialized.");
      }
    }
  }

  /**
   * Uses the cached AdministratorCommissioningCluster for this fabric and device when there is
   * one. Otherwise it asks ClusterManager for a cluster, caches a non-null result and then
   * revokes. A null cluster is reported as CONNECT_DEVICE_FAILED, and a device missing from the
   * cache as ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED.
   */
  public void revokeCommissioning(IThingDataCallback callback) {
    ThingMatterDeviceBean bean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
    if (bean != null) {
      ChipClusters.AdministratorCommissioningCluster adminCluster = adminClusterCache.get(bean.getFabricId() + "#" + devId);
      if (adminCluster == null) {
        ClusterManager.INSTANCE.getAdministratorCommissioningCluster(bean.getFabricId(), bean.getNodeId(),
                new ClusterCallback<ChipClusters.AdministratorCommissioningCluster>() {
                  @Override
                  public void onResult(long devicePointer, ChipClusters.AdministratorCommissioningCluster adminCluster) {
                    if (adminCluster != null) {
                      adminClusterCache.put(bean.getFabricId() + "#" + devId, adminCluster);
                      revokeCommissioningWithCluster(adminCluster, callback);
                    } else {
                      L.e("matter ThingPipeline", "revokeCommissioningCommand onConnectionFailure");
                      if (callback != null) {
                        callback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "Connect failed.");
                      }
                    }
                  }
                });
      } else {
        revokeCommissioningWithCluster(adminCluster, callback);
      }

    } else {
      if (callback != null) {
        callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
      }
    }
  }

  /**
   * Sends RevokeCommissioning with a timeout argument of 10000 ms, reports success as an empty
   * string and reports errors as ERROR_CODE_SEND_COMMAND_FAILED.
   */
  public final void revokeCommissioningWithCluster(ChipClusters.AdministratorCommissioningCluster adminCluster, IThingDataCallback callback) {
    adminCluster.revokeCommissioning(new ChipClusters.DefaultClusterCallback() {
      @Override
      public void onError(Exception ex) {
        L.e("matter ThingPipeline", "revokeCommissioningCommand onError: ", ex);
        if (callback != null) {
          callback.onError(MatterErrorCode.ERROR_CODE_SEND_COMMAND_FAILED, "revokeCommissioning: " + ex);
        }
      }

      @Override
      public void onSuccess() {
        L.i("matter ThingPipeline", "revokeCommissioningCommand onSuccess");
        if (callback != null) {
          callback.onSuccess("");
        }
      }
    }, 10000);
  }

  /**
   * Fetches the OperationalCredentialsCluster for the device's fabric and node and sends
   * RemoveFabric for fabricId; the NOCResponse status then decides the outcome.
   */
  public void removeFabric(Integer fabricId, IThingDataCallback callback) {
    ThingMatterDeviceBean bean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(this.devId);
    if (bean != null) {
      ClusterManager.INSTANCE.getOperationalCredentialsCluster(bean.getFabricId(), bean.getNodeId(),
              new ClusterCallback<ChipClusters.OperationalCredentialsCluster>() {
                @Override
                public void onResult(long devicePointer, ChipClusters.OperationalCredentialsCluster operationalCredentialsCluster) {
                  if (operationalCredentialsCluster != null) {
                    operationalCredentialsCluster.removeFabric(new ChipClusters.OperationalCredentialsCluster.NOCResponseCallback() {

                      @Override
                      public void onError(Exception ex) {
                        L.e("matter ThingPipeline", "removeFabric onError: ", ex);
                        if (callback != null) {
                          callback.onError(MatterErrorCode.REMOVE_FABRIC_FAILED, ex.toString());
                        }
                      }

                      @Override
                      public void onSuccess(Integer statusCode, Optional<Integer> fabricIndex, Optional<String> debugText) {
                        L.i("matter ThingPipeline", "removeFabric statusCode: " + statusCode + " fabricIndex = " + fabricIndex + " debugText=" + debugText);
                        if (callback != null) {
                          // Any non-zero NOCResponse status is reported as REMOVE_FABRIC_FAILED,
                          // while status 0 is passed to onSuccess as the Integer 0.
                          if (statusCode != 0) {
                            callback.onError(MatterErrorCode.REMOVE_FABRIC_FAILED, "FabricIndex not exit");
                          } else {
                            callback.onSuccess(statusCode);
                          }
                        }
                      }
                    }, fabricId);
                  } else {
                    L.e("matter ThingPipeline", "removeFabric onConnectionFailure");
                    if (callback != null) {
                      callback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, "Connect failed.");
                    }
                  }
                }
              });
    } else {
      if (callback != null) {
        callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device uninitialized or be removed");
      }
    }
  }

  /**
   * Precondition: the device bean must be cached, because getFabricId is called on it directly.
   * The window is opened by a PairingWindowTask on ThingExecutor, using the controller for the
   * device's fabric.
   */
  public void openCommissioningWindow(long devicePointer, IThingMatterMultipleFabricDevice.MultipleFabricPasscode passcode,
                                      IThingDataCallback callback) {
    ThingMatterDeviceBean bean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(this.devId);
    long fabricId = bean.getFabricId();
    ChipDeviceController controller = ChipDeviceControllerManager.getInstance().getControllerByFabricId(fabricId);
    if (controller != null) {
      Runnable task = new PairingWindowTask(this, bean, controller, devicePointer, passcode, callback);
      ThingExecutor.getInstance().excutorCallerRunsPolicy(task);
    } else {
      if (callback != null) {
        callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED, "Matter device controller uninitialized.");
      }
    }
  }

  /**
   * Builds the operational name from the compressed fabric id and the node id with
   * MatterCommonUtil.formatLongPair, then registers the controller's network location for that
   * node with NsdResolver under that name.
   */
  public static void resolveNetworkLocation(ThingMatterDeviceBean bean, ChipDeviceController controller) {
    long compressFabricId = ChipDeviceControllerManager.getInstance().getCompressedFabricId(bean.getFabricId());
    String operationalName = MatterCommonUtil.formatLongPair(compressFabricId, bean.getNodeId());
    NetworkLocation networkLocation = controller.getNetworkLocation(bean.getNodeId());
    NsdResolver.getInstance().addSharedDevice(operationalName, networkLocation);
  }

  /**
   * Values that are not an ArrayList pass through unchanged. Each list element becomes a JSON
   * object keyed by Matter struct field ids written as strings: NetworkInfoStruct fills "0" and
   * "1", and FabricDescriptorStruct fills "1" to "5" and "254". Elements of any other type become
   * empty objects, so the list keeps its length.
   */
  public final Object convertAttributeValue(Object value) {
    JSONArray valueJsonList = new JSONArray();
    if (value instanceof ArrayList) {
      for (Object valueJson : ((ArrayList) value)) {
        JSONObject valueJsonObj = new JSONObject();
        if (valueJson instanceof ChipStructs.NetworkCommissioningClusterNetworkInfoStruct) {
          ChipStructs.NetworkCommissioningClusterNetworkInfoStruct networkInfoStruct = (ChipStructs.NetworkCommissioningClusterNetworkInfoStruct) valueJson;
          // With Base64.DEFAULT the encoded text ends in a line break, which stays in the stored
          // string; the same holds for rootPublicKey below.
          String networkId = Base64.encodeToString(networkInfoStruct.networkID, Base64.DEFAULT);
          valueJsonObj.put("0", networkId);
          valueJsonObj.put("1", networkInfoStruct.connected);// 是否已成功配网
        }
        if (valueJson instanceof ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct) { // fabricList
          ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct fdStruct = (ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct) valueJson;
          String rootPublicKey = Base64.encodeToString(fdStruct.rootPublicKey, Base64.DEFAULT);
          valueJsonObj.put("1", rootPublicKey);
          valueJsonObj.put("2", fdStruct.vendorID);
          valueJsonObj.put("3", fdStruct.fabricID);
          valueJsonObj.put("4", fdStruct.nodeID);
          valueJsonObj.put("5", fdStruct.label);
          valueJsonObj.put("254", fdStruct.fabricIndex);
        }
        valueJsonList.add(valueJsonObj);
      }
      return valueJsonList;
    } else {
      return value;
    }
  }
}

/*
 * Wraps the cloud requests used for Matter commissioning. Each public method hands its arguments
 * to the shared MatterRequestBusiness instance and turns the Business.ResultListener reply into a
 * Thing callback. On failure, some methods pass on the server's own error code while others
 * replace it with a fixed MatterErrorCode; in both cases the server's message is kept. A few
 * methods reshape the reply: a null or empty result becomes an error, a list is cut to its first
 * item, or a JSON string is parsed for one field. Activating a discovered device runs in a fixed
 * order: fabric initialisation first, then node id allocation.
 */
package com.calverex.sdk.matterlib;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.model.bean.DeviceACLInfo;
import com.calverex.sdk.matter.model.bean.MatterNodeId;
import com.calverex.sdk.matter.model.bean.ProductResult;
import com.calverex.sdk.matter.presenter.FabricInfoManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.sdk.bean.DiscoveryResult;
import com.calverex.smart.sdk.bean.MatterProductInfoBean;
import com.calverex.smart.sdk.bean.OpenFabricInfo;
import com.calverex.smart.sdk.bean.ProductCloudFileBean;
import com.calverex.smart.sdk.bean.ThingMatterPairInfoBean;
import com.calverex.smart.sdk.bean.ThingMatterProductInfoBean;
import com.calverex.smart.sdk.bean.ThirdMatterActiveBean;
import com.calverex.smart.sdk.bean.ThreadBleActiveBean;
import com.calverex.smart.sdk.bean.UuidInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MatterModel {
    public static final String LOG_TAG = "thing_matter MatterModel";

    /**
     * Every method here sends its request through this one object. Because it is public and final,
     * outside callers can issue requests on it directly but cannot replace it.
     */
    public final MatterRequestBusiness request = new MatterRequestBusiness();

    /**
     * Fetches third-party product info by product id and serial number. On failure, the server's
     * code and message are logged as a warning even when the callback is null, and are then
     * forwarded unchanged.
     */
    public void checkProductInfo(String productId, String sn, String requestToken, String varietyLibVersion,
                                 IThingResultCallback<MatterProductInfoBean> callback) {
        request.getThirdProductInfo(productId, sn, requestToken, varietyLibVersion,
                new Business.ResultListener<MatterProductInfoBean>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, MatterProductInfoBean productInfoBean, String error) {
                        L.w(LOG_TAG, "check matter product info failed code is: " + businessResponse.getErrorCode()
                                + " error message is: " + businessResponse.getErrorMsg());
                        if (callback != null) {
                            callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, MatterProductInfoBean productInfoBean, String s) {
                        if (callback != null) {
                            callback.onSuccess(productInfoBean);
                        }
                    }
                });
    }

    /**
     * Fetches product info by product code for the given variety library version and forwards the
     * server's error code unchanged on failure.
     */
    public void getProductInfo(String productCode, String varietyLibVersion,
                               IThingDataCallback<ThingMatterProductInfoBean> callback) {
        request.getProductInfo(productCode, varietyLibVersion,
                new Business.ResultListener<ThingMatterProductInfoBean>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, ThingMatterProductInfoBean thingMatterProductInfoBean, String s) {
                        if (callback != null) {
                            callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, ThingMatterProductInfoBean thingMatterProductInfoBean, String s) {
                        if (callback != null) {
                            callback.onSuccess(thingMatterProductInfoBean);
                        }
                    }
                });
    }

    /**
     * Obtains fabric info through the issueNoc request for a token and extra string. Any failure
     * is reported as FETCH_FABRIC_FROM_CLOUD_FAILED whatever the server's code was, while the
     * server's message is kept.
     */
    public void getFabricInfo(String token, String extra, IThingDataCallback<FabricInfo> callback) {
        request.issueNoc(token, extra, new Business.ResultListener<FabricInfo>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, FabricInfo fabricInfo, String error) {
                if (callback != null) {
                    callback.onError(MatterErrorCode.FETCH_FABRIC_FROM_CLOUD_FAILED, businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, FabricInfo fabricInfo, String s) {
                if (callback != null) {
                    callback.onSuccess(fabricInfo);
                }
            }
        });
    }

    /**
     * Loads the ACL entries of one device. Failures map to ERROR_CODE_REQUEST_ACL_FAILED, and a
     * successful reply is handed over as is, even when the list is null.
     */
    public void getDeviceAclList(String deviceId, IThingDataCallback<ArrayList<DeviceACLInfo>> callback) {
        request.getDeviceAclList(deviceId, new Business.ResultListener<ArrayList<DeviceACLInfo>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<DeviceACLInfo> deviceACLInfos, String s) {
                if (callback != null) {
                    callback.onError(MatterErrorCode.ERROR_CODE_REQUEST_ACL_FAILED, businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<DeviceACLInfo> deviceACLInfos, String s) {
                if (callback != null) {
                    callback.onSuccess(deviceACLInfos);
                }
            }
        });
    }

    /**
     * Reads the creation result of a third-party product. Unlike most methods here, the callback
     * is called without a null check, so callers must pass one.
     */
    public void getProductResult(String productId, String varietyLibVersion, IThingDataCallback<ProductResult> callback) {
        request.getThirdProductCreateResult(productId, varietyLibVersion, new Business.ResultListener<ProductResult>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ProductResult productResult, String s) {
                // Every request failure is reported as CONNECT_DEVICE_FAILED, whatever the
                // server's code was.
                callback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, businessResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ProductResult productResult, String s) {
                // A successful reply with no result body is treated as an unknown product id and
                // reported as PID_NOT_EXIST.
                if (productResult != null) {
                    callback.onSuccess(productResult);
                } else {
                    callback.onError(MatterErrorCode.PID_NOT_EXIST, businessResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * Fetches pairing codes for a device name. The server answers with a list, but only one entry
     * ever reaches the caller.
     */
    public void getPairInfo(String deviceName, IThingDataCallback<ThingMatterPairInfoBean> callback) {
        request.getCodeBatch(deviceName, new Business.ResultListener<ArrayList<ThingMatterPairInfoBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<ThingMatterPairInfoBean> thingMatterPairInfoBeans, String s) {
                if(callback != null){
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<ThingMatterPairInfoBean> thingMatterPairInfoBeans, String s) {
                if (callback != null) {
                    // An empty or null list on success is reported as an error.
                    if (thingMatterPairInfoBeans == null || thingMatterPairInfoBeans.isEmpty()) {
                        callback.onError(MatterErrorCode.FETCH_PASSCODE_FROM_CLOUD_FAILED, businessResponse.getErrorMsg());
                    } else {
                        // Given a reply of two beans, only the one at index 0 is delivered and the
                        // second is dropped.
                        callback.onSuccess(thingMatterPairInfoBeans.get(0));
                    }
                }
            }
        });
    }

    /**
     * Fetches a product's cloud files through the DP convert configs request and passes the list
     * through unchanged. Errors keep the server's code.
     */
    public void getProductCloudFiles(String productId, IThingDataCallback<ArrayList<ProductCloudFileBean>> callback) {
        request.getDpConvertConfigs(productId, new Business.ResultListener<ArrayList<ProductCloudFileBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<ProductCloudFileBean> data, String s) {
                if(callback != null) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<ProductCloudFileBean> data, String s) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /**
     * Resolves a product id from the multi-fabric check request. Failures map to
     * CONNECT_DEVICE_FAILED, and the callback is called without a null check on both paths.
     */
    public void getProductId(String extra, IThingDataCallback<String> callback) {
        request.checkMultiFabric(extra, new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, String s, String s2) {
                callback.onError(MatterErrorCode.CONNECT_DEVICE_FAILED, businessResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, String s, String s2) {
                // The reply arrives as a JSON string and only its productId field is read; for
                // example, {"productId":"abc"} yields "abc". fastjson's getString returns null
                // when the key is absent.
                JSONObject object = JSON.parseObject(s);
                callback.onSuccess(object.getString("productId"));
            }
        });
    }

    public void checkProductSupport(String devId, String nodeId, String matterNodeId,
                                    String parentId, IThingDataCallback<Boolean> callback) {
        // Sends the bindThreadStatus request with the device, node, Matter node and parent ids and
        // reports the server's boolean answer. Errors keep the server's code.
        request.bindThreadStatus(devId, nodeId, matterNodeId, parentId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                if(callback != null) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                if(callback != null) {
                    callback.onSuccess(aBoolean);
                }
            }
        });
    }

    // 获取PinCode
    public void getMultipleFabricPasscode(String uuid, boolean flag,
                                          IThingDataCallback<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> callback) {
        // Requests a derived passcode for the uuid, passing flag through to the request unchanged.
        // Failures become FETCH_PASSCODE_FROM_CLOUD_FAILED.
        request.getDerivedPasscode(uuid, flag, new Business.ResultListener<IThingMatterMultipleFabricDevice.MultipleFabricPasscode>() {
            @Override
            public void onFailure(BusinessResponse businessResponse,
                                  IThingMatterMultipleFabricDevice.MultipleFabricPasscode multipleFabricPasscode, String s) {
                if (callback != null) {
                    callback.onError(MatterErrorCode.FETCH_PASSCODE_FROM_CLOUD_FAILED, businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse,
                                  IThingMatterMultipleFabricDevice.MultipleFabricPasscode multipleFabricPasscode, String s) {
                if (callback != null) {
                    callback.onSuccess(multipleFabricPasscode);
                }
            }
        });
    }

    // 获取指定fabricId对应的fabric信息
    public void getFabricInfoById(long fabricId, String token, IThingDataCallback<FabricInfo> callback) {
        // Uses the issueNocDefault request keyed by the fabric id. Failures get the same
        // FETCH_FABRIC_FROM_CLOUD_FAILED code as getFabricInfo, so callers cannot tell the two
        // requests apart by code.
        request.issueNocDefault(fabricId, token, new Business.ResultListener<FabricInfo>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, FabricInfo fabricInfo, String s) {
                if (callback != null) {
                    callback.onError(MatterErrorCode.FETCH_FABRIC_FROM_CLOUD_FAILED, businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, FabricInfo fabricInfo, String s) {
                if (callback != null) {
                    callback.onSuccess(fabricInfo);
                }
            }
        });
    }

    /**
     * Looks up node records for a whole set of device ids in a single request. Failures map to
     * ERROR_CODE_REQUEST_DEVICE_NODES_FAILED.
     */
    public void getDeviceNodes(Set<String> deviceIds, IThingDataCallback<ArrayList<DeviceNodeBean>> callback) {
        request.getDeviceNodes(deviceIds, new Business.ResultListener<ArrayList<DeviceNodeBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<DeviceNodeBean> list, String s) {
                if (callback != null) {
                    callback.onError(MatterErrorCode.ERROR_CODE_REQUEST_DEVICE_NODES_FAILED, businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<DeviceNodeBean> list, String s) {
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }
        });
    }

    /**
     * Reports ACL changes for the listed node ids of one device through reportDeviceAcl, passing
     * delete through as its flag. Failures map to ERROR_CODE_REQUEST_ACL_FAILED, the same code
     * that getDeviceAclList uses.
     */
    public void removeDevices(String deviceId, List<Long> nodeId, boolean delete, IThingDataCallback<Boolean> callback) {
        request.reportDeviceAcl(deviceId, nodeId, delete, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                if (callback != null) {
                    callback.onError(MatterErrorCode.ERROR_CODE_REQUEST_ACL_FAILED, businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                if (callback != null) {
                    callback.onSuccess(aBoolean);
                }
            }
        });
    }

    /**
     * Collects the uuid, counter and encrypted data of an mDNS discovery and hands them to
     * activateNode. For any other discovery type, a missing uuidInfo, or the fixed encryptedData
     * value checked below, all three stay null and the reuse flag stays false.
     */
    public void activateDiscoveredDevice(DiscoveryResult deviceInfo, long homeId,
                                         IThingDataCallback<MatterNodeId> callback) {
        String deviceUuid = null;
        String deviceInstanceId = null;
        String encryptedData = null;
        boolean nodeIdReuseFlag = false;
        if (deviceInfo.discoveryType == DiscoveryResult.DiscoveryType.MDNS) {
            UuidInfo uuidInfo = deviceInfo.mdnsResult.uuidInfo;
            // When encryptedData equals this fixed value, the whole uuidInfo is ignored, so not
            // even its reuse flag is sent.
            if (uuidInfo != null && (!"66663134303631363134303631366666".equals(uuidInfo.encryptedData))) {
                nodeIdReuseFlag = uuidInfo.nodeIdReuseFlag;
                deviceUuid = uuidInfo.uuid;
                deviceInstanceId = uuidInfo.counter;
                encryptedData = uuidInfo.encryptedData;
            }
        }
        // The reuse flag travels as a one-key JSON object; for example, a false flag gives
        // {"nodeRecovery":false}.
        HashMap map = new HashMap();
        map.put("nodeRecovery", nodeIdReuseFlag);
        String nodeRecovery = JSON.toJSONString(map);
        L.d(LOG_TAG, "nodeRecovery: " + nodeRecovery);
        activateNode(homeId, deviceUuid, deviceInstanceId, encryptedData, nodeRecovery, callback);
    }

    public final void activateNode(long homeId, String deviceUuid, String deviceInstanceId,
                                   String encryptedData, String nodeRecovery, IThingDataCallback<MatterNodeId> callback) {
        // Activation takes two steps in a fixed order: the fabric for homeId is initialised first,
        // and allocNodeId runs only inside that success callback, so no node id is requested if
        // fabric setup fails. Because the method is final, subclasses cannot change this order.
        FabricInfoManager.getInstance().initFabric(ThingSmartSdk.getApplication(), homeId, new IThingDataCallback<OpenFabricInfo>() {
            @Override
            public void onSuccess(OpenFabricInfo openFabricInfo) {
                L.i(LOG_TAG, " init fabric success " + openFabricInfo);
                // 调用后台接口
                long currentHome = homeId;
                // A homeId of 0 sends isCurHome as 1; for example, activateNode(0, ...) requests
                // with currentHome 0 and isCurHome 1, while any other homeId sends isCurHome 0.
                int isCurHome = 0;
                // 判断homeId是否有效
                if (currentHome == 0) {
                    isCurHome = 1;
                }
                // This is the only call site of allocNodeId here, and its sixth argument is always
                // passed as null.
                request.allocNodeId(currentHome, deviceUuid, deviceInstanceId, encryptedData,
                        isCurHome, null, nodeRecovery, new Business.ResultListener<MatterNodeId>() {
                            @Override
                            public void onFailure(BusinessResponse businessResponse, MatterNodeId nodeId, String s) {
                                if (callback != null) {
                                    callback.onError(MatterErrorCode.FETCH_NODE_ID_FROM_CLOUD_FAILED, businessResponse.getErrorMsg());
                                }
                            }

                            @Override
                            public void onSuccess(BusinessResponse businessResponse, MatterNodeId nodeId, String s) {
                                // A success without a node id is reported like an allocation
                                // failure.
                                if (nodeId != null) {
                                    callback.onSuccess(nodeId);
                                } else {
                                    callback.onError(MatterErrorCode.FETCH_NODE_ID_FROM_CLOUD_FAILED, businessResponse.getErrorMsg());
                                }
                            }
                        });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                L.w(LOG_TAG, " init fabric failed " + errorMessage);
                // Errors from fabric initialisation keep their own code and message, whereas
                // allocation errors are reported as FETCH_NODE_ID_FROM_CLOUD_FAILED.
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    public void activateThirdMatterDevice(long gid, int protocolType, String name, String softVersion,
                                          int source, String productId, String vendorId,
                                          String matterPid, int discriminator, long nodeId,
                                          String options, IThingDataCallback<ThirdMatterActiveBean> callback) {
        // Registers a third-party Matter device with the cloud, passing every argument through
        // unchanged. Any failure becomes THING_DEVICE_ACTIVE_TO_CLOUD_FAILED.
        request.activateThirdDevice(gid, protocolType, name, softVersion, source,
                productId, vendorId, matterPid, discriminator, nodeId, options,
                new Business.ResultListener<ThirdMatterActiveBean>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, ThirdMatterActiveBean activeBean,
                                          String s) {
                        if (callback != null) {
                            callback.onError(MatterErrorCode.THING_DEVICE_ACTIVE_TO_CLOUD_FAILED, businessResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, ThirdMatterActiveBean activeBean,
                                          String s) {
                        if (callback != null) {
                            callback.onSuccess(activeBean);
                        }
                    }
                });
    }

    public void activateThreadBleDevice(String uuid, String productId, String gid,
                                        String sv, IThingDataCallback<ThreadBleActiveBean> callback) {
        // Activates a device over BLE by uuid, product id, gid and sv. Unlike
        // activateThirdMatterDevice, it forwards the server's own error code.
        request.activateBle(uuid, productId, gid, sv,
                new Business.ResultListener<ThreadBleActiveBean>() {
                    @Override
                    public void onFailure(BusinessResponse businessResponse, ThreadBleActiveBean activeBean, String s) {
                        if (callback != null) {
                            callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, ThreadBleActiveBean activeBean, String s) {
                        if (callback != null) {
                            callback.onSuccess(activeBean);
                        }
                    }
                });
    }
}

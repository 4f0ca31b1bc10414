/*
 * Fetches the local device list of one home and makes it available through get(). run() asks the
 * HomeDetailApi for the devices of homeId. On success it fills in missing meta, data point and
 * communication data on each device and stores the response in a volatile field. On every path it
 * calls complete() from HomeRequestTask. get() returns null until a successful fetch has been
 * stored, and it stays null after a failed fetch.
 */
package com.calverex.sdk.home;

import androidx.core.util.Supplier;

import com.calverex.sdk.home.bean.DeviceRespBeanEx;
import com.calverex.sdk.home.bean.ThingLocalDeviceListDataBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.device.bean.DeviceRespBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeLocalDeviceInfoTask extends HomeRequestTask implements Runnable, Supplier<ThingLocalDeviceListDataBean> {
    public HomeDetailApi localDeviceApi;
    public final long homeId;
    /**
     * The field is volatile so that a value written in the success callback is visible to
     * whichever thread calls get().
     */
    public volatile ThingLocalDeviceListDataBean deviceListData;
    public static final Object CACHE_KEY = "s_home_local_devicelist_data";
    public static final String TAG = "HomeLocalDeviceInfoRequest";

    public HomeLocalDeviceInfoTask(HomeDetailApi detailApi,long homeId) {
        this.localDeviceApi = detailApi;
        this.homeId = homeId;
    }
    @Override
    public ThingLocalDeviceListDataBean get() {
        return deviceListData;
    }
    @Override
    public void run() {
        // run() returns nothing itself. The result arrives later through the callback and is read
        // with get().
        L.i(TAG," run");
        // Both callbacks call complete() in finally, so the request is finished on every
        // path: success, an exception while handling, or a failed fetch.
        localDeviceApi.fetchLocalDevices(homeId, new HomeCallback2<ThingLocalDeviceListDataBean>() {
            @Override
            public void onSuccess(ThingLocalDeviceListDataBean response) {
                try {
                    L.d(TAG, "getHomeLocalDeviceList Success.");
                    // A null response throws here. The catch below absorbs it, nothing is stored,
                    // and complete still runs.
                    List<DeviceRespBeanEx> deviceList = response.getDeviceList();

                    // A null or empty list skips the loop, and the response is stored as it was
                    // received.
                    if (deviceList != null && deviceList.size() > 0) {
                        for(DeviceRespBeanEx deviceRespBeanEx :deviceList){
                            Map<String, Object> map = deviceRespBeanEx.getMeta();
                            if (map == null) {
                                // A device without meta gets a fresh map, so updateMeta always has
                                // a map to fill.
                                map = new HashMap<>();
                            }
                            // updateMeta receives the whole response, not just this device. The
                            // map is then set back on the device, since it may have been newly
                            // created.
                            deviceRespBeanEx.updateMeta(map,response);
                            deviceRespBeanEx.setMeta(map);
                            // fill in empty defaults for devices that come without data point info
                            if(deviceRespBeanEx.getDataPointInfo()==null){
                                DeviceRespBean.DataPointModule dataPointModule = new DeviceRespBean.DataPointModule();
                                // A zero max time and empty maps give readers non-null data point
                                // fields.
                                dataPointModule.setDpMaxTime(0L);
                                dataPointModule.setDpName(new HashMap<>());
                                dataPointModule.setDps(new HashMap<>());
                                dataPointModule.setDpsTime(new HashMap<>());
                                deviceRespBeanEx.setDataPointInfo(dataPointModule);
                            }
                            // default communication: a single mode of type 0 on the device itself
                            if(deviceRespBeanEx.getCommunication()==null){
                                DeviceRespBean.CommunicationModule communicationModule = new DeviceRespBean.CommunicationModule();
                                DeviceRespBean.CommunicationModuleT communicationModuleT = new DeviceRespBean.CommunicationModuleT();
                                communicationModuleT.setType(0);
                                communicationModuleT.setPv("5");
                                List<DeviceRespBean.CommunicationModuleT> communicationModuleTList = new ArrayList<>();
                                communicationModuleTList.add(communicationModuleT);
                                // The communication node is the device's own id, and pv is set to
                                // the string "5".
                                communicationModule.setCommunicationNode(deviceRespBeanEx.getDevId());
                                communicationModule.setCommunicationModes(communicationModuleTList);
                                deviceRespBeanEx.setCommunication(communicationModule);
                            }
                        }
                        // The devices were changed in place, so this sets back the same list
                        // instance.
                        response.setDeviceList(deviceList);
                    }
                    HomeLocalDeviceInfoTask.storeDeviceListData(HomeLocalDeviceInfoTask.this, response);
                } catch (Throwable e) {
                    L.e(TAG, e.getMessage(), e);
                } finally {
                    complete();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                try {
                    L.e(TAG, String.format("getHomeLocalDeviceList error. errCode: %s, errMsg: %s", errorCode, errorMsg));
                } catch (Throwable e) {
                    L.e(TAG, e.getMessage(), e);
                } finally {
                    complete();
                }
            }
        });
    }
    /**
     * Static helper that writes the volatile field on the given task and returns the same data.
     */
    public static ThingLocalDeviceListDataBean storeDeviceListData(HomeLocalDeviceInfoTask task, ThingLocalDeviceListDataBean deviceListData) {
        task.deviceListData = deviceListData;
        return deviceListData;
    }
}

package com.calverex.smart.sdk.api;

import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.interior.device.IDeviceHardwareResponseListener;
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener;
import com.calverex.smart.interior.device.IThingHardwareOnlineStatusListener;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductPanelInfoBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.List;
import java.util.Map;

/**
 * The devices and products the app knows, as the home loader puts them in.
 */
public interface IThingDeviceListManager {
    /**
     * Looks up the device by id among those the home loader has put in.
     */
    DeviceBean getDev(String devId);

    List<DeviceBean> getDevList();

    ProductBean getProductBeanByVer(String productId, String productVer);

    /**
     * Looks up by product id alone; no version is involved, unlike getProductBeanByVer.
     */
    ProductStandardConfig getStandardProductConfig(String productId);

    ProductRefBean getProductRefBean(String productId);

    /**
     * Takes the cloud's device response beans, while getDev and getDevList hand out DeviceBean.
     */
    void addDevList(List<DeviceRespBean> devices);

    void addProductList(List<ProductBean> products);

    void putProductRefList(List<ProductRefBean> productRefs);

    void putStandardProductConfig(List<ProductStandardConfig> configs);

    /**
     * Messages of the protocol the class is named for (MQ_&lt;protocol&gt;_...) reach the listener as
     * that class; MQ_CommDataReceived hears every protocol.
     */
    List<ProductRefBean> getAllProductRefListFromLocal();

    /**
     * Reads the standard product configs from the local store rather than from memory.
     */
    List<ProductStandardConfig> getAllStandardProductConfigsFromLocal();

    /**
     * Looks up by product id, the same key putDeviceProductPanelInfoBean stores under.
     */
    ProductPanelInfoBean getDeviceProductPanelInfoBean(String productId);

    /** Keeps the panel info under the product id given, or under its own when that is null. */
    void putDeviceProductPanelInfoBean(String productId, ProductPanelInfoBean bean);

    /**
     * Drops the panel info of every product, not of one.
     */
    void clearAllDeviceProductPanelInfo();

    /**
     * Hands out the manager that keeps the business properties by device id.
     */
    IThingDeviceBizPropBeanListManager getThingDeviceBizPropBeanListManager();

    /** Loads the product's thing model from the cloud into the product cache. */
    void getThingModelWithProductId(String productId, String productVer, IThingDataCallback<String> callback);

    <T> void registerDeviceMqttListener(Class<T> clazz, IDeviceMqttProtocolListener<T> listener);

    <T> void unRegisterDeviceMqttListener(Class<T> clazz, IDeviceMqttProtocolListener<T> listener);

    /** The data-point schema, by dp id, of the device with that id, else of the product with that id. */
    Map<String, SchemaBean> getSchema(String id);

    /** Asks the cloud for a device and puts it in the cache. */
    void queryDev(String devId, IThingDataCallback<DeviceBean> callback);

    /** Asks the cloud for a device of a home (relateId) and puts it in the cache. */
    void queryDev(long relateId, String devId, IThingDataCallback<DeviceBean> callback);

    /**
     * frameType picks which hardware response frames reach this listener.
     */
    void registerDeviceHardwareResponseListener(int frameType, IDeviceHardwareResponseListener listener);

    /**
     * Told each time a device comes online or goes offline on the LAN.
     */
    void registerThingHardwareOnlineStatusListener(IThingHardwareOnlineStatusListener listener);
}

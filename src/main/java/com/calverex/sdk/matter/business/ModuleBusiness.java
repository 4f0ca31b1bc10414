/*
 * A singleton facade over the device and hardware plugins that PluginManager supplies. The lookup
 * methods fetch the plugin afresh on each call and read its caches: device beans, response beans,
 * bridged Matter devices, products, schemas and gateway records. They return null or false when
 * the plugin is absent. The predicates combine cached response-bean fields (isThingMatter,
 * protocolAttribute and the communication node) to tell directly connected Wi-Fi Matter devices,
 * gateways and sub-devices apart. isSupportMultipleFabricPipelines chains isSubDevice,
 * getDeviceRespBean and isThingGateway, while isMatterOnline defers to
 * ThingMatterDeviceConnectManager; nothing is kept between calls.
 */
package com.calverex.sdk.matter.business;

import android.text.TextUtils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.home.sdk.api.IDevModel;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.enums.ActiveEnum;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.api.IThingDeviceListManager;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ProductBean;

import java.util.List;
import java.util.Map;

public enum ModuleBusiness {

    /**
     * This is the only constant and the enum holds no fields, so every method works only from
     * plugin caches and its arguments.
     */
    INSTANCE;

    /**
     * Like every cache getter below, this returns null both when PluginManager has no device
     * plugin and when the id is unknown, so callers must handle null without being able to tell
     * which case occurred.
     */
    public DeviceBean getDeviceBean(String devId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getDevListCacheManager().getDev(devId);
        }
        return null;
    }

    public List<DeviceBean> getDeviceBeanList() {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getDevListCacheManager().getDevList();
        }
        return null;
    }

    public DeviceRespBean getDeviceRespBean(String devId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getDevListCacheManager().getDevRespBean(devId);
        }
        return null;
    }

    public Map<String, Map<String, DeviceRespBean>> getBridgedMatterDevices() {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getDevListCacheManager().getBridgedMatterDevices();
        }
        return null;
    }

    /**
     * This is a two-level lookup: the outer map is keyed by gateway device id and the inner map
     * holds that gateway's bridged devices. It returns null if the plugin is missing or the
     * gateway has no entry.
     */
    public Map<String, DeviceRespBean> getSubBridgedMatterDevices(String gatewayDevId) {
        Map<String, Map<String, DeviceRespBean>> allBridgedDevices = getBridgedMatterDevices();
        if (allBridgedDevices != null) {
            return allBridgedDevices.get(gatewayDevId);
        }
        return null;
    }

    public DeviceRespBean getDeviceRespBeanByUuid(String uuid) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getDevListCacheManager().getDevByUuid(uuid);
        }
        return null;
    }
    
    public List<DeviceRespBean> getDeviceRespBeanList() {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getDevListCacheManager().getDevRespBeanList();
        }
        return null;
    }

    public List<DeviceRespBean> getSubDeviceRespBeanList(String devId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getDevListCacheManager().getSubDevRespList(devId);
        }
        return null;
    }

    public ProductBean getProductBean(String productId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getThingDeviceDataInstance().getProductBean(productId);
        }
        return null;
    }

    /**
     * This reads the hardware plugin rather than the device plugin; isLocalOnline repeats the same
     * lookup inline.
     */
    public HgwBean getCacheHgwBeanByDevId(String devId) {
        IThingHardwarePlugin hardwarePlugin = PluginManager.service(IThingHardwarePlugin.class);
        if (hardwarePlugin != null) {
            return hardwarePlugin.getHardwareInstance().getDevId(devId);
        }
        return null;
    }

    public IThingDevice newWiFiDeviceIntance(String devId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.newWiFiDeviceInstance(devId);
        }
        return null;
    }

    public IDevModel getDevModel(String devId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getDevModel(ThingBaseSdk.getApplication(), devId);
        }
        return null;
    }

    public ProductRefBean getProductRefBean(String productId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getThingSmartDeviceInstance().getProductRefBean(productId);
        }
        return null;
    }

    public Map<String, SchemaBean> getSchema(String productId) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getThingSmartDeviceInstance().getSchema(productId);
        }
        return null;
    }

    public IThingDeviceListManager getThingDeviceInstance() {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin == null) {
            return null;
        }
        return devicePlugin.getThingSmartDeviceInstance();
    }

    /**
     * This is true only when the bean is Matter, its communication node equals its own devId (it
     * is not reached through another node), and protocolAttribute is exactly 0. A null
     * communication leaves gid null, which matches only a null devId, so such beans normally fail.
     * A null bean throws NullPointerException.
     */
    public boolean isThingWifiMatter(DeviceRespBean deviceRespBean) {
        String gid = null;
        if (deviceRespBean.getCommunication() != null) {
            gid = deviceRespBean.getCommunication().getCommunicationNode();
        }
        return deviceRespBean.isThingMatter() && TextUtils.equals(gid, deviceRespBean.getDevId()) && deviceRespBean.getProtocolAttribute() == 0L;
    }
    
    /**
     * Any positive protocolAttribute marks a gateway, so 0x200 alone counts.
     * isSupportMultipleFabricPipelines later tests a single bit of the same value.
     */
    public boolean isThingGateway(DeviceRespBean deviceRespBean) {
        return deviceRespBean.isThingMatter() && deviceRespBean.getProtocolAttribute() > 0L;
    }


    public boolean isThingGateway(DeviceBean deviceBean) {
        return deviceBean.isThingMatter() && deviceBean.getProtocolAttribute() > 0L;
    }

    /**
     * This is true only for a device routed through a different node whose DeviceBean is cached
     * and online. An empty communication id, or one equal to the device's own id, yields false.
     */
    public boolean isThreadUnderAvailableGw(DeviceBean device) {
        String communicationNode = device.getCommunicationId();
        if (!TextUtils.isEmpty(communicationNode) && !TextUtils.equals(communicationNode, device.getDevId())) {
            DeviceBean subDevice = INSTANCE.getDeviceBean(communicationNode);
            return subDevice != null && subDevice.getIsOnline();
        } else {
            return false;
        }
    }
    
    public boolean isServiceConnect() {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getServerInstance().isServerConnect();
        }
        return false;
    }

    /**
     * String.valueOf lets both an Integer 1 and a String "1" match. A missing key becomes "null"
     * and gives false, as does a missing product or a null configMetas.
     */
    public boolean isLowPower(String productId) {
        ProductRefBean productRefBean = getProductRefBean(productId);
        if (productRefBean == null || productRefBean.getConfigMetas() == null) {
            return false;
        }
        Object value = productRefBean.getConfigMetas().get("low_power_sub_device");
        return TextUtils.equals(String.valueOf(value), "1");
    }

    /**
     * An uncached device is not a sub-device. A cached bean with no communication object gets gid
     * null, which differs from its non-null devId, so it does count as a sub-device.
     */
    public boolean isSubDevice(String devId) {
        DeviceRespBean deviceRespBean = INSTANCE.getDeviceRespBean(devId);
        if (deviceRespBean == null) return false;
        String gid = null;
        if (deviceRespBean.getCommunication() != null) {
            gid = deviceRespBean.getCommunication().getCommunicationNode();
        }
        return !TextUtils.equals(gid, deviceRespBean.getDevId());
    }
    
    public boolean isMatterOnline(String devId) {
        return ThingMatterDeviceConnectManager.INSTANCE.isOnline(devId);
    }

    /**
     * The method first resolves the device to the node it talks through. For a sub-device, the
     * communication node becomes gid. If no bean exists for gid the result is false, a bean that
     * is not a Thing gateway returns true, and a gateway passes only when its multiple-fabric bit
     * is set.
     */
    public boolean isSupportMultipleFabricPipelines(String devId) {
        boolean isSubDev = INSTANCE.isSubDevice(devId);
        String gid = devId;
        if (isSubDev) {
            // This is the device's own bean, fetched again to read its communication node; if the
            // bean or its communication is null, gid stays devId.
            DeviceRespBean gatewayBean = INSTANCE.getDeviceRespBean(devId);
            if (gatewayBean != null && gatewayBean.getCommunication() != null) {
                gid = gatewayBean.getCommunication().getCommunicationNode();
            }
        }
        DeviceRespBean deviceRespBean = INSTANCE.getDeviceRespBean(gid);
        boolean isGw = false;
        if (deviceRespBean != null) {
            isGw = INSTANCE.isThingGateway(deviceRespBean);
            if (isGw) {
                int flag = 0x200;
                // gateway flag for multiple fabric support
                isGw = (deviceRespBean.getProtocolAttribute() & flag) > 0;
            } else {
                return true;
            }
        }
        return isGw;
    }

    /**
     * Local reachability comes from the hardware cache: the result is true when the HgwBean exists
     * and its active state equals any of the three listed ActiveEnum types.
     */
    public boolean isLocalOnline(String devId) {
        IThingHardwarePlugin hardwarePlugin = PluginManager.service(IThingHardwarePlugin.class);
        HgwBean hgwBean = null;
        if (hardwarePlugin != null) {
            hgwBean = hardwarePlugin.getHardwareInstance().getDevId(devId);
        }
        return hgwBean != null && (ActiveEnum.ACTIVED.getType() == hgwBean.getActive()
                || ActiveEnum.LOCAL_ACTIVED.getType() == hgwBean.getActive()
                || ActiveEnum.LOCAL_UNACTIVE.getType() == hgwBean.getActive());

    }

    /**
     * Each byte is joined as unpadded lowercase hex separated by colons. For example, {0x0A, 0xFF,
     * 0x05} builds ":a:ff:5", and substring(1) drops the leading colon to give "a:ff:5". Masking
     * with 0xFF keeps negative bytes positive, so 0xFF prints "ff". An empty array leaves the
     * builder empty, and substring(1) then throws StringIndexOutOfBoundsException.
     */
    public String getNacString(byte[] nacRaw) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < nacRaw.length; i++) {
            builder.append(":");
            builder.append(Integer.toHexString(nacRaw[i] & 0xFF));
        }
        String nac = builder.substring(1);
        return nac;
    }

    /**
     * Removal is delegated to a fresh device instance. With no plugin, the callback receives an
     * error synchronously on the calling thread, so resultCallback must be non-null.
     */
    public void removeDevice(String devId, IResultCallback resultCallback) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            IThingDevice wifiDeviceInstance = devicePlugin.newWiFiDeviceInstance(devId);
            wifiDeviceInstance.removeDevice(resultCallback);
        } else {
            resultCallback.onError("error", "something wrong");
        }
    }
}

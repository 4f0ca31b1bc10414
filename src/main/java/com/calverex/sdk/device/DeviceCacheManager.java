/*
 * One process-wide instance holds the device map, the per-device listeners and the per-frame-type
 * hardware listeners, and all three are guarded by its own lock. Product reads and writes are
 * forwarded to ProductCacheManager. Each DeviceBean is built fresh on read by joining the stored
 * DeviceRespBean with the product found by product id and version. MQTT messages arrive through
 * onMessageReceived, which updates the cached dps before any listener hears them. Every listener
 * and callback is called after the lock is released, using list references taken while it was
 * held.
 */
package com.calverex.sdk.device;

import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.analysis.ConnectStatusManager;
import com.calverex.sdk.device.bean.GwOtaTypeEventBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.IDeviceHardwareResponseListener;
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener;
import com.calverex.smart.interior.device.IThingDevListCacheManager;
import com.calverex.smart.interior.device.IThingDeviceDataCacheManager;
import com.calverex.smart.interior.device.IThingHardwareOnlineStatusListener;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.confusebean.MQ_CommDataReceived;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingDeviceBizPropBeanListManager;
import com.calverex.smart.sdk.api.IThingDeviceListManager;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductPanelInfoBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The devices the app knows, kept as the cloud described them (in the order they came) and seen
 * joined with their product. Each device's MQTT topic is subscribed when it comes in; its
 * data-point reports (protocol 4) update its dps and reach its listeners, and a gateway's answer
 * about a sub-device's upgrade (protocol 64, "subdevCommType") is posted on the event bus. A device
 * that comes again is handed with its cached bean to ConnectStatusManager, which may keep the
 * cached cloud online state and data points when they are newer.
 */
public final class DeviceCacheManager implements IThingDeviceListManager, IThingDevListCacheManager,
        IThingDeviceDataCacheManager, IThingMqttRetainChannelListener {

    /**
     * Cloud API called by queryDev, at version 1.0.
     */
    static final String API_DEVICE_GET = "m.thing.device.get";

    /**
     * Checked by onMessageReceived. A protocol-4 message carries devId and dps; a protocol-64
     * message carries devId, reqType and a nested data object.
     */
    static final int PROTOCOL_DP_REPORT = 4;
    static final int PROTOCOL_GATEWAY_REQUEST = 64;
    /**
     * The device id is appended to this prefix, so device abc is subscribed on smart/mb/in/abc.
     */
    static final String DEVICE_IN_TOPIC = "smart/mb/in/";
    /**
     * Captures the digits after MQ_ in a listener class's simple name; for example, a class named
     * MQ_4_Report would match protocol 4.
     */
    private static final Pattern PROTOCOL_CLASS = Pattern.compile("^MQ_(\\d+)_");
    private static final DeviceCacheManager INSTANCE = new DeviceCacheManager();

    /** A product's thing model; the SDK does not give this API's name, it is named here. */
    static final String THING_MODEL_API = "m.life.product.thing.model.get";

    /**
     * LinkedHashMap keeps the order in which ids first arrived. Putting an existing id again
     * replaces the bean but keeps its position. The map itself is not thread-safe, so every access
     * holds this instance's lock.
     */
    private final Map<String, DeviceRespBean> devices = new LinkedHashMap<>();
    /**
     * Owned by this cache and handed out as it is by getThingDeviceBizPropBeanListManager.
     */
    private final IThingDeviceBizPropBeanListManager bizProps = new DeviceBizPropBeanListManager();
    /**
     * Shared by getThingModelWithProductId only; queryDev builds a new Business for each call.
     */
    private final Business business = new Business();
    /**
     * Each list is a CopyOnWriteArrayList, so it can be iterated outside the lock while listeners
     * are added or removed.
     */
    private final Map<String, List<IDevListener>> devListeners = new HashMap<>();
    /**
     * Copy-on-write, so onMessageReceived can iterate without the lock while registrations change
     * the list.
     */
    private final List<ProtocolListener<?>> protocolListeners = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<IDeviceHardwareResponseListener>> hardwareResponseListeners = new HashMap<>();

    /**
     * Pairs a registered class with its listener and decides, for each message, whether the
     * listener hears it and in what form.
     */
    private static final class ProtocolListener<T> {
        final Class<T> clazz;
        final IDeviceMqttProtocolListener<T> listener;

        ProtocolListener(Class<T> clazz, IDeviceMqttProtocolListener<T> listener) {
            this.clazz = clazz;
            this.listener = listener;
        }

        void hear(MqttMessageBean message) {
            // A message without data still reaches MQ_CommDataReceived listeners, with a null
            // devId and "{}" as the data text.
            JSONObject data = message.getData() == null ? new JSONObject() : message.getData();
            // MQ_CommDataReceived listeners hear every protocol. They get the protocol number and
            // the raw data text, and must filter for themselves.
            if (clazz == MQ_CommDataReceived.class) {
                MQ_CommDataReceived received = new MQ_CommDataReceived();
                received.setDevId(data.getString("devId"));
                received.setProtocol(message.getProtocol());
                received.setData(data.toJSONString());
                listener.onResult(clazz.cast(received));
                return;
            }
            // Any other class is matched by name: its simple name must start with MQ_ followed by
            // digits and an underscore, and the digits must equal the message's protocol, or the
            // message is skipped. On a match, fastjson binds the data to the class by its fields.
            Matcher matcher = PROTOCOL_CLASS.matcher(clazz.getSimpleName());
            if (matcher.find() && Integer.parseInt(matcher.group(1)) == message.getProtocol()) {
                listener.onResult(data.toJavaObject(clazz));
            }
        }
    }

    private DeviceCacheManager() {
    }

    public static DeviceCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null response gives null instead of a bean.
     */
    private DeviceBean toBean(DeviceRespBean resp) {
        return resp == null ? null : new DeviceBean(resp,
                ProductCacheManager.getInstance().getProductBean(ProductCacheManager.getProductKey(resp.getProductId(), resp.getProductVer())));
    }

    @Override
    public synchronized DeviceBean getDev(String devId) {
        return toBean(devices.get(devId));
    }

    public DeviceBean getDeviceBean(String devId) {
        // Same result as getDev(devId).
        return getDev(devId);
    }

    @Override
    public synchronized List<DeviceBean> getDevList() {
        List<DeviceBean> list = new ArrayList<>();
        for (DeviceRespBean resp : devices.values()) {
            list.add(toBean(resp));
        }
        return list;
    }

    @Override
    public synchronized DeviceRespBean getDevRespBean(String devId) {
        return devices.get(devId);
    }

    @Override
    public synchronized List<DeviceRespBean> getDevRespBeanList() {
        // The list is new, but the beans in it are the cached objects themselves, so changing one
        // changes the cache.
        return new ArrayList<>(devices.values());
    }

    @Override
    public synchronized List<DeviceRespBean> getSubDevRespList(String parentDevId) {
        List<DeviceRespBean> list = new ArrayList<>();
        for (DeviceRespBean resp : devices.values()) {
            // Only devices that have a topology are considered. Objects.equals lets a null
            // parentDevId match devices whose parent id is also null.
            if (resp.getDeviceTopo() != null && Objects.equals(parentDevId, resp.getDeviceTopo().getParentDevId())) {
                list.add(resp);
            }
        }
        return list;
    }

    @Override
    public synchronized List<DeviceBean> getSubDevList(String parentDevId) {
        List<DeviceBean> list = new ArrayList<>();
        for (DeviceRespBean resp : getSubDevRespList(parentDevId)) {
            list.add(toBean(resp));
        }
        return list;
    }

    @Override
    public synchronized DeviceRespBean getSubDev(String parentDevId, String nodeId) {
        for (DeviceRespBean resp : getSubDevRespList(parentDevId)) {
            if (Objects.equals(nodeId, resp.getNodeId())) {
                return resp;
            }
        }
        // Falls back to treating parentDevId as a mesh id. There, node ids are compared ignoring
        // case, whereas the topology match above compares them exactly.
        return meshNode(parentDevId, nodeId);
    }

    @Override
    public synchronized DeviceBean getDev(String meshId, String nodeId) {
        return toBean(meshNode(meshId, nodeId));
    }

    /** The node of that mesh with that node id. */
    private DeviceRespBean meshNode(String meshId, String nodeId) {
        for (DeviceRespBean resp : devices.values()) {
            // A null mesh id or node id never matches, and the first match in cache order wins.
            if (meshId != null && meshId.equals(resp.getMeshId()) && nodeId != null && nodeId.equalsIgnoreCase(resp.getNodeId())) {
                return resp;
            }
        }
        return null;
    }

    @Override
    public void addDevList(List<DeviceRespBean> list) {
        // Collects ids that were new to the cache, so their added events can fire after the lock
        // is released.
        List<String> added = new ArrayList<>();
        synchronized (this) {
            for (DeviceRespBean resp : list) {
                DeviceRespBean cached = devices.get(resp.getDevId());
                // For a device already cached, ConnectStatusManager receives the incoming and
                // cached beans before the incoming one replaces the cached one, so it must run
                // before the put.
                if (cached != null) {
                    ConnectStatusManager.INSTANCE.updateDevCloudOnline(resp, cached);
                    ConnectStatusManager.INSTANCE.mergeDeviceRespBeanDps(resp, cached);
                }
                // put returns the previous bean; null means the id was new, so refreshing a known
                // device raises no added event.
                if (devices.put(resp.getDevId(), resp) == null) {
                    added.add(resp.getDevId());
                }
            }
        }
        // Every device in the list is subscribed outside the lock, including ones that were
        // already cached.
        IThingMqttPlugin mqtt = PluginManager.service(IThingMqttPlugin.class);
        for (DeviceRespBean resp : list) {
            mqtt.getMqttServerInstance().subscribe(DEVICE_IN_TOPIC + resp.getDevId(), null);
        }
        for (String devId : added) {
            DeviceEventCenter.getInstance().added(devId);
        }
    }

    /**
     * Forgets the device; its listeners hear onRemoved.
     */
    void removeDev(String devId) {
        // The device's listeners are taken out of the map along with the device, so they hear
        // onRemoved once, and any later registration for that id starts a new list.
        List<IDevListener> listeners;
        synchronized (this) {
            devices.remove(devId);
            listeners = devListeners.remove(devId);
        }
        if (listeners != null) {
            for (IDevListener listener : listeners) {
                listener.onRemoved(devId);
            }
        }
        // The global removed event fires even when the id was not in the cache.
        DeviceEventCenter.getInstance().removed(devId);
    }

    @Override
    public ProductBean getProductBeanByVer(String productId, String productVer) {
        return ProductCacheManager.getInstance().getProductBean(ProductCacheManager.getProductKey(productId, productVer));
    }

    @Override
    public ProductStandardConfig getStandardProductConfig(String productId) {
        return ProductCacheManager.getInstance().getStandardProductConfig(productId);
    }

    @Override
    public ProductRefBean getProductRefBean(String productId) {
        return ProductCacheManager.getInstance().getProductRefBean(productId);
    }

    @Override
    public void addProductList(List<ProductBean> products) {
        ProductCacheManager.getInstance().addProductList(products);
    }

    @Override
    public void putProductRefList(List<ProductRefBean> productRefs) {
        ProductCacheManager.getInstance().putProductRefList(productRefs);
    }

    @Override
    public void putStandardProductConfig(List<ProductStandardConfig> configs) {
        ProductCacheManager.getInstance().putStandardProductConfig(configs);
    }

    @Override
    public List<ProductRefBean> getAllProductRefListFromLocal() {
        return ProductCacheManager.getInstance().getProductRefList();
    }

    @Override
    public List<ProductStandardConfig> getAllStandardProductConfigsFromLocal() {
        return ProductCacheManager.getInstance().getStandardProductConfigList();
    }

    @Override
    public ProductPanelInfoBean getDeviceProductPanelInfoBean(String productId) {
        return ProductCacheManager.getInstance().getPanelInfo(productId);
    }

    @Override
    public void putDeviceProductPanelInfoBean(String productId, ProductPanelInfoBean bean) {
        // A null productId makes the bean's own product id the key.
        ProductCacheManager.getInstance().putPanelInfo(productId != null ? productId : bean.getProductId(), bean);
    }

    @Override
    public void clearAllDeviceProductPanelInfo() {
        ProductCacheManager.getInstance().clearPanelInfos();
    }

    @Override
    public IThingDeviceBizPropBeanListManager getThingDeviceBizPropBeanListManager() {
        return bizProps;
    }

    @Override
    public void getThingModelWithProductId(String productId, String productVer, IThingDataCallback<String> callback) {
        // Sent with the session, posting pid and productVersion.
        ApiParams params = new ApiParams(THING_MODEL_API, "1.0");
        params.setSessionRequire(true);
        params.putPostData("pid", productId);
        params.putPostData("productVersion", productVer);
        business.asyncRequest(params, String.class, new Business.ResultListener<String>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                // The callback is optional, and failures pass on the response's error code and
                // message.
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, String model, String apiName) {
                // The model text is cached under product id and version before the caller hears
                // it, even when no callback was given.
                ProductCacheManager.getInstance().putThingModel(productId, productVer, model);
                if (callback != null) {
                    callback.onSuccess(model);
                }
            }
        });
    }

    synchronized void addDevListener(String devId, IDevListener listener) {
        // Creates the device's list on first use. Adding the same listener twice keeps both
        // entries, so it hears each event twice.
        devListeners.computeIfAbsent(devId, id -> new CopyOnWriteArrayList<>()).add(listener);
    }

    synchronized void removeDevListener(String devId, IDevListener listener) {
        // Removes one occurrence, and a list left empty stays in the map.
        List<IDevListener> listeners = devListeners.get(devId);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void registerThingHardwareOnlineStatusListener(IThingHardwareOnlineStatusListener listener) {
        // Does nothing when the hardware plug-in is not available.
        IThingHardwarePlugin hardware = PluginManager.service(IThingHardwarePlugin.class);
        if (hardware != null) {
            hardware.getHardwareInstance().registerOnlineStatusListener(listener);
        }
    }

    @Override
    public <T> void registerDeviceMqttListener(Class<T> clazz, IDeviceMqttProtocolListener<T> listener) {
        // Duplicates are not checked, so each registration gets its own wrapper.
        protocolListeners.add(new ProtocolListener<>(clazz, listener));
    }

    @Override
    public <T> void unRegisterDeviceMqttListener(Class<T> clazz, IDeviceMqttProtocolListener<T> listener) {
        // Removes every wrapper with the same class and the same listener instance, compared by
        // identity rather than equals.
        protocolListeners.removeIf(registered -> registered.clazz == clazz && registered.listener == listener);
    }

    @Override
    public void onMessageReceived(MqttMessageBean message) {
        // One message can go through several steps in turn: protocol 4 updates the cache, protocol
        // 64 with the OTA reqType posts a bus event, and then every protocol listener hears it.
        if (message.getProtocol() == PROTOCOL_DP_REPORT && message.getData() != null) {
            // isFromCloud chooses the source that global listeners receive, FROM_CLOUD or
            // FROM_LOCAL.
            onDpReport(message.getData().getString("devId"), message.getData().getJSONObject("dps"),
                    message.isFromCloud() ? DeviceEventCenter.FROM_CLOUD : DeviceEventCenter.FROM_LOCAL);
        }
        if (message.getProtocol() == PROTOCOL_GATEWAY_REQUEST && message.getData() != null
                && GwOtaTypeEventBean.REQ_TYPE.equals(message.getData().getString("reqType"))) {
            JSONObject answer = message.getData().getJSONObject("data");
            if (answer != null) {
                // Posts the device id with the answer's cid and type; fastjson's getIntValue gives
                // 0 when type is absent.
                ThingBaseSdk.getEventBus().post(new GwOtaTypeEventBean(message.getData().getString("devId"),
                        answer.getString("cid"), answer.getIntValue("type")));
            }
        }
        for (ProtocolListener<?> listener : protocolListeners) {
            listener.hear(message);
        }
    }

    /**
     * Merges the reported dps into copies of the cached dps and time maps, then stores the copies
     * in the bean.
     */
    private void onDpReport(String devId, JSONObject dps, int from) {
        List<IDevListener> listeners;
        Map<String, Long> updated = new HashMap<>();
        synchronized (this) {
            DeviceRespBean resp = devices.get(devId);
            // Reports for devices not in the cache, or reports without dps, are dropped and raise
            // no event.
            if (resp == null || dps == null) {
                return;
            }
            Map<String, Object> current = resp.getDps() == null ? new HashMap<>() : new HashMap<>(resp.getDps());
            Map<String, Long> times = resp.getDpsTime() == null ? new HashMap<>() : new HashMap<>(resp.getDpsTime());
            // All dps in one report share one timestamp. For example, a report with dp 1 and dp 2
            // at time t sets both of their times to t and leaves every other dp and its time
            // unchanged.
            long now = System.currentTimeMillis();
            for (String dpId : dps.keySet()) {
                current.put(dpId, dps.get(dpId));
                times.put(dpId, now);
                updated.put(dpId, now);
            }
            resp.setDps(current);
            resp.setDpsTime(times);
            listeners = devListeners.get(devId);
        }
        if (listeners != null) {
            for (IDevListener listener : listeners) {
                // Device listeners receive only the reported dps as JSON text, not the merged map.
                listener.onDpUpdate(devId, dps.toJSONString());
            }
        }
        // Global listeners additionally receive the time of each updated dp and the source.
        DeviceEventCenter.getInstance().dpUpdate(devId, dps.toJSONString(), updated, from);
    }

    /**
     * Returns the cached map itself, not a copy, and creates an empty one when it is missing.
     * Because onDpReport stores new maps, a map returned earlier does not show later reports.
     */
    @Override
    public synchronized Map<String, Object> getDps(String devId) {
        DeviceRespBean resp = devices.get(devId);
        if (resp == null) {
            return null;
        }
        if (resp.getDps() == null) {
            resp.setDps(new HashMap<>());
        }
        return resp.getDps();
    }

    @Override
    public ProductBean getProductBean(String productId) {
        return ProductCacheManager.getInstance().getProductBeanById(productId);
    }

    /**
     * The id is tried first as a cached device id, which uses that device's joined schema, and
     * then as a product id. The result is null when neither gives a schema.
     */
    @Override
    public Map<String, SchemaBean> getSchema(String id) {
        DeviceBean device = getDev(id);
        if (device != null) {
            return device.getSchemaMap();
        }
        ProductBean product = getProductBean(id);
        return product == null || product.getSchemaInfo() == null ? null : product.getSchemaInfo().getSchemaMap();
    }

    @Override
    public void queryDev(String devId, IThingDataCallback<DeviceBean> callback) {
        queryDev(0, devId, callback);
    }

    /**
     * Asks the cloud for the device (with the home id when given), caches it and answers it joined
     * with its product.
     */
    @Override
    public void queryDev(long relateId, String devId, IThingDataCallback<DeviceBean> callback) {
        ApiParams params = new ApiParams(API_DEVICE_GET, "1.0");
        params.setSessionRequire(true);
        params.putPostData("devId", devId);
        // A relateId of 0 means no home id is sent.
        if (relateId != 0) {
            params.setGid(relateId);
        }
        new Business().asyncRequest(params, DeviceRespBean.class, new Business.ResultListener<DeviceRespBean>() {
            @Override
            public void onFailure(BusinessResponse response, DeviceRespBean result, String apiName) {
                // The callback is called with no null check, so callers must pass one.
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, DeviceRespBean result, String apiName) {
                // Going through addDevList subscribes the device, hands any cached copy to
                // ConnectStatusManager and raises added if the id is new. The answer is then read
                // back from the cache, joined with its product.
                addDevList(java.util.Collections.singletonList(result));
                callback.onSuccess(getDev(result.getDevId()));
            }
        });
    }

    @Override
    public synchronized void registerDeviceHardwareResponseListener(int frameType, IDeviceHardwareResponseListener listener) {
        // Listeners are kept per frame type, and duplicates are kept.
        hardwareResponseListeners.computeIfAbsent(frameType, t -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** Hands a LAN frame a device sent back to the listeners of its type. */
    public void dispatchHardwareResponse(String callId, int type, boolean success, byte[] buf) {
        List<IDeviceHardwareResponseListener> listeners;
        synchronized (this) {
            // Only the list reference is taken under the lock, and the calls happen outside it.
            listeners = hardwareResponseListeners.get(type);
        }
        if (listeners != null) {
            for (IDeviceHardwareResponseListener l : listeners) {
                l.onResponse(callId, type, success, buf);
            }
        }
    }

    /**
     * Groups Matter-bridged sub-devices by the parent id read from each one's topology, then by
     * device id.
     */
    @Override
    public synchronized Map<String, Map<String, DeviceRespBean>> getBridgedMatterDevices() {
        Map<String, Map<String, DeviceRespBean>> bridged = new HashMap<>();
        for (DeviceRespBean resp : devices.values()) {
            if (resp.isMatterBridgeSubDevice()) {
                bridged.computeIfAbsent(resp.getDeviceTopo().getParentDevId(), k -> new HashMap<>())
                        .put(resp.getDevId(), resp);
            }
        }
        return bridged;
    }

    @Override
    public synchronized DeviceRespBean getDevByUuid(String uuid) {
        // A linear scan in cache order that returns the first device with that uuid; a null uuid
        // finds nothing.
        for (DeviceRespBean resp : devices.values()) {
            if (uuid != null && uuid.equals(resp.getUuid())) {
                return resp;
            }
        }
        return null;
    }
}

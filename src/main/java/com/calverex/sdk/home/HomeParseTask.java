package com.calverex.sdk.home;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.bean.ProductBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The steps that keep one home's detail in the local store and bring it back into the caches.
 * The store holds the home data under HomeCacheKeys.HOME_DETAIL, its devices under HOME_DEV_LIST
 * and its products under HOME_PRODUCT_LIST (each with the home id appended). The steps may run
 * on several threads at once; each takes the data under the task's own lock.
 */
public class HomeParseTask {

    /**
     * This is 0 when the task is built from data without a home response bean. The store keys then
     * end in 0.
     */
    public final long homeId;
    private final Object lock = new Object();
    private ThingListDataBean data;
    private boolean secondary;
    /**
     * Set once parseHomeData has run, so later parse calls only make sure the devices are loaded.
     */
    private boolean parsed;

    public HomeParseTask(long homeId) {
        this.homeId = homeId;
    }

    /** A task for data loaded from the cloud, with or without its secondary data. */
    public HomeParseTask(ThingListDataBean data, boolean secondary) {
        // Each store key is the prefix plus this id. For example, gid 42 gives HOME_DETAIL + "42".
        this(data.getHomeResponseBean() != null ? data.getHomeResponseBean().getGid() : 0);
        this.data = data;
        this.secondary = secondary;
    }

    /** Reads the stored home data (devices and products apart); throws when none is stored. */
    private ThingListDataBean data() {
        // parse and save hold this lock while loadDevices and data() take it again. Java monitors
        // are reentrant, so this nesting does not deadlock.
        synchronized (lock) {
            if (data == null) {
                String json = PreferencesUtil.getString(HomeCacheKeys.HOME_DETAIL + homeId);
                if (TextUtils.isEmpty(json)) {
                    // The exception reaches whoever runs the step. For example, AsyncHomeParseTask
                    // reports it through onError.
                    throw new IllegalStateException("no local home " + homeId);
                }
                data = JSON.parseObject(json, ThingListDataBean.class);
            }
            return data;
        }
    }

    /** Reads the stored devices and products into the data. */
    private void loadDevices() {
        synchronized (lock) {
            ThingListDataBean bean = data();
            // A null device list means the devices are not loaded yet. A stored empty list counts
            // as loaded. Products are loaded with the devices, keyed on the devices alone.
            if (bean.getDeviceRespBeen() == null) {
                bean.setDeviceRespBeen(parseList(HomeCacheKeys.HOME_DEV_LIST, DeviceRespBean.class));
                bean.setProductBeen(parseList(HomeCacheKeys.HOME_PRODUCT_LIST, ProductBean.class));
            }
        }
    }

    private <T> List<T> parseList(String key, Class<T> type) {
        String json = PreferencesUtil.getString(key + homeId);
        // A missing or empty entry gives an empty list, never null, so loadDevices does not read
        // the store again.
        return TextUtils.isEmpty(json) ? new ArrayList<>() : JSON.parseArray(json, type);
    }

    /** Fills the device, group, product and mesh caches and the relation cache, once. */
    private void parse() {
        synchronized (lock) {
            loadDevices();
            if (!parsed) {
                // data is not null here, because loadDevices went through data(). Secondary data
                // is passed as an empty bean, or as null when not wanted.
                new DeviceBizPropLoader(ThingBaseSdk.getApplication())
                        .parseHomeData(data, secondary ? new ThingSecondaryListDataBean() : null, null);
                parsed = true;
            }
        }
    }

    /** Writes the data to the local store. */
    private void save() {
        synchronized (lock) {
            loadDevices();
            // Devices and products go under their own keys. They are cleared from the data before
            // the detail is written, so the detail entry holds the home without them.
            List<DeviceRespBean> devices = data.getDeviceRespBeen();
            List<ProductBean> products = data.getProductBeen();
            // This keeps fastjson from writing repeated references as "$ref" entries, so the
            // stored JSON parses back as plain copies.
            PreferencesUtil.set(HomeCacheKeys.HOME_DEV_LIST + homeId, JSON.toJSONString(devices, SerializerFeature.DisableCircularReferenceDetect));
            PreferencesUtil.set(HomeCacheKeys.HOME_PRODUCT_LIST + homeId, JSON.toJSONString(products, SerializerFeature.DisableCircularReferenceDetect));
            data.setDeviceRespBeen(null);
            data.setProductBeen(null);
            try {
                PreferencesUtil.set(HomeCacheKeys.HOME_DETAIL + homeId, JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect));
            } finally {
                // Restored even if the write throws, so the data in memory keeps its devices and
                // products.
                data.setDeviceRespBeen(devices);
                data.setProductBeen(products);
            }
        }
    }

    /**
     * Only reads the stored detail. The device and relation tasks load it themselves when needed.
     */
    public Runnable homeInfoTask() {
        return this::data;
    }

    public Runnable deviceInfoTask() {
        return this::loadDevices;
    }

    public Runnable relationTask() {
        return this::parse;
    }

    /**
     * The same step as deviceInfoTask. createParseTask is the same step as relationTask.
     */
    public Runnable createCacheTask() {
        return this::loadDevices;
    }

    public Runnable createParseTask() {
        return this::parse;
    }

    public Runnable createSaveTask() {
        return this::save;
    }
}

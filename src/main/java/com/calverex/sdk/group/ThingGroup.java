/*
 * Works only from the member list the group cache holds when a call is made, and makes a new
 * device instance for each member. publishDps counts down one success per member and answers once.
 * registerGroupListener keeps the instances it listened on in heard so that
 * unRegisterGroupListener can detach them.
 */
package com.calverex.sdk.group;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.interior.mqtt.MqttErrorCode;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IGroupListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.api.IThingGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One group: its data points go to each member device. The callback hears success once every
 * device took them, or the first error.
 */
public class ThingGroup implements IThingGroup {

    private final long groupId;
    private final GroupCacheManager cache;
    /**
     * The devices the last registerGroupListener call listened on, emptied by
     * unRegisterGroupListener.
     */
    private final List<IThingDevice> heard = new ArrayList<>();

    ThingGroup(long groupId, GroupCacheManager cache) {
        this.groupId = groupId;
        this.cache = cache;
    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {
        GroupRespBean group = cache.getGroupRespBean(groupId);
        List<String> devIds = group == null ? null : group.getDevIds();
        // A missing group or an empty member list fails at once with DEV_PUBLISH_ERROR, and
        // nothing is sent.
        if (devIds == null || devIds.isEmpty()) {
            callback.onError(MqttErrorCode.DEV_PUBLISH_ERROR, "no devices in group " + groupId);
            return;
        }
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        // waiting counts the successes still outstanding; failed lets only the first error through
        // and blocks any success after it.
        AtomicInteger waiting = new AtomicInteger(devIds.size());
        AtomicBoolean failed = new AtomicBoolean();
        for (String devId : devIds) {
            devices.newDeviceInstance(devId).publishDps(dps, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    // compareAndSet lets one error through: if two of three members fail,
                    // callback.onError still runs once.
                    if (failed.compareAndSet(false, true)) {
                        callback.onError(code, error);
                    }
                }

                @Override
                public void onSuccess() {
                    // Only the success that brings the count to 0 with no error seen answers: with
                    // three members the count goes 3, 2, 1, 0, and the third success calls
                    // onSuccess. A member that fails never counts down, so after an error the
                    // count cannot reach 0.
                    if (waiting.decrementAndGet() == 0 && !failed.get()) {
                        callback.onSuccess();
                    }
                }
            });
        }
    }

    /**
     * The listener hears the data points each device of the group reports, as the group's.
     */
    @Override
    public void registerGroupListener(IGroupListener listener) {
        // Detaching the devices of the previous call first keeps repeated calls from stacking
        // listeners; for an unknown group this leaves nothing registered.
        unRegisterGroupListener();
        GroupRespBean group = cache.getGroupRespBean(groupId);
        if (group == null || group.getDevIds() == null) {
            return;
        }
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        for (String devId : group.getDevIds()) {
            IThingDevice device = devices.newDeviceInstance(devId);
            device.registerDevListener(new IDevListener() {
                @Override
                public void onDpUpdate(String devId, String dpStr) {
                    // The report is passed on under the group's id instead of the device's; the
                    // other device events are dropped.
                    listener.onDpUpdate(groupId, dpStr);
                }

                @Override
                public void onRemoved(String devId) {
                }

                @Override
                public void onStatusChanged(String devId, boolean online) {
                }

                @Override
                public void onNetworkStatusChanged(String devId, boolean status) {
                }

                @Override
                public void onDevInfoUpdate(String devId) {
                }
            });
            heard.add(device);
        }
    }

    @Override
    public void unRegisterGroupListener() {
        for (IThingDevice device : heard) {
            device.unRegisterDevListener();
        }
        heard.clear();
    }
}

package com.calverex.sdk.matterlib;

import com.calverex.sdk.blescan.ScanLeBean;
import com.calverex.sdk.matter.activator.IDynamicDiscoveryListener;
import com.calverex.sdk.matter.activator.IMatterDiscoveryActivator;
import com.calverex.sdk.matter.discover.DiscoveryDeviceManager;
import com.calverex.sdk.matter.discover.bean.DiscoveryBean;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;
import com.calverex.smart.sdk.bean.ThingMatterDiscovery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds commissionable Matter devices nearby (BLE and DNS-SD, open-ended) and tells the listener of
 * each one once (by its BLE address or its network address), keeping the list found so far.
 */
public class MatterDiscoveryActivator implements IMatterDiscoveryActivator, DiscoveryCallback {
    private final List<ThingMatterDiscovery> found = new CopyOnWriteArrayList<>();
    private final Set<String> seen = ConcurrentHashMap.newKeySet();
    private volatile IDynamicDiscoveryListener listener;

    @Override
    public void startDiscovery(IDynamicDiscoveryListener listener) {
        this.listener = listener;
        found.clear();
        seen.clear();
        DiscoveryDeviceManager.INSTANCE.registerSearchListener(this);
        DiscoveryDeviceManager.INSTANCE.autoSearchDevice();
    }

    @Override
    public void stopDiscovery() {
        DiscoveryDeviceManager.INSTANCE.unregisterSearchListener(this);
        DiscoveryDeviceManager.INSTANCE.stopDiscovery();
    }

    @Override
    public List<ThingMatterDiscovery> getDiscoveryList() {
        return new ArrayList<>(found);
    }

    @Override
    public void onDestroy() {
        stopDiscovery();
        listener = null;
        found.clear();
    }

    @Override
    public void onDiscovered(DiscoveryBean bean) {
        Object o = bean.getParseObject();
        String key = o instanceof ScanLeBean ? ((ScanLeBean) o).address : o instanceof MatterDiscoveryInfo
                ? ((MatterDiscoveryInfo) o).ipAddress + ":" + ((MatterDiscoveryInfo) o).port : null;
        if (key != null && !seen.add(key)) {
            return; // the scan reports each advert, the browse each resolution
        }
        ThingMatterDiscovery discovery = new ThingMatterDiscovery();
        discovery.setDeviceType(bean.getDeviceType());
        discovery.setThingMatter(bean.isThingMatter());
        discovery.featureInfo = bean.featureInfo;
        found.add(discovery);
        IDynamicDiscoveryListener l = listener;
        if (l != null) {
            l.onFound(discovery);
        }
    }

    @Override
    public void onError(String code, String error) {
        IDynamicDiscoveryListener l = listener;
        if (l != null) {
            l.onError(code, error);
        }
    }
}

package com.calverex.sdk.matter.activator;

import com.calverex.smart.sdk.bean.ThingMatterDiscovery;
import java.util.List;

public interface IMatterDiscoveryActivator {
    void startDiscovery(IDynamicDiscoveryListener listener);

    void stopDiscovery();

    List<ThingMatterDiscovery> getDiscoveryList();

    void onDestroy();
}

package com.calverex.sdk.matter.activator;

import com.calverex.smart.sdk.bean.ThingMatterDiscovery;
import java.util.List;

/**
 * Finds commissionable Matter devices nearby while it runs.
 */
public interface IMatterDiscoveryActivator {
    /**
     * The listener hears every device found until stopDiscovery.
     */
    void startDiscovery(IDynamicDiscoveryListener listener);

    void stopDiscovery();

    List<ThingMatterDiscovery> getDiscoveryList();

    void onDestroy();
}

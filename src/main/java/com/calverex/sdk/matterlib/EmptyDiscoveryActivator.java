/*
 * Implements Matter discovery as a no-op: starting, stopping and destroying do nothing and the
 * listener passed in is never called. As a result, getDiscoveryList always returns an empty list.
 */
package com.calverex.sdk.matterlib;

import com.calverex.sdk.matter.activator.IDynamicDiscoveryListener;
import com.calverex.sdk.matter.activator.IMatterDiscoveryActivator;
import com.calverex.smart.sdk.bean.ThingMatterDiscovery;

import java.util.Collections;
import java.util.List;

/**
 *  Discovery activator that does nothing and discovers no devices.
 */
public class EmptyDiscoveryActivator implements IMatterDiscoveryActivator {
    @Override
    public void startDiscovery(IDynamicDiscoveryListener listener) {

    }

    @Override
    public void stopDiscovery() {

    }

    @Override
    public List<ThingMatterDiscovery> getDiscoveryList() {
        // Collections.emptyList is immutable, so callers cannot add entries to the returned list.
        return Collections.emptyList();
    }

    @Override
    public void onDestroy() {

    }
}

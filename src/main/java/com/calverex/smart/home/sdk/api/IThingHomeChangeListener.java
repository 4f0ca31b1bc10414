package com.calverex.smart.home.sdk.api;

/**
 * Hears that a home was added, removed, or had its information changed.
 */
public interface IThingHomeChangeListener {
    /**
     * Each callback gives only the home id. Query the home for its details.
     */
    void onHomeAdded(long homeId);

    void onHomeRemoved(long homeId);

    void onHomeInfoChanged(long homeId);
}

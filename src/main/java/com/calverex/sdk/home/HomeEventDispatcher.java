/*
 * Fans each home add, remove or info change out to every registered listener, through one shared
 * instance.
 */
package com.calverex.sdk.home;

import com.calverex.smart.home.sdk.api.IThingHomeChangeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered home-change listeners and tells each of a home added, removed or changed.
 */
public final class HomeEventDispatcher {

    private static final HomeEventDispatcher INSTANCE = new HomeEventDispatcher();

    /**
     * Copy-on-write, so each loop below walks a snapshot: a listener may register or unregister
     * while it is being told without breaking the loop, and the change shows from the next event.
     */
    private final List<IThingHomeChangeListener> listeners = new CopyOnWriteArrayList<>();

    private HomeEventDispatcher() {
    }

    public static HomeEventDispatcher getInstance() {
        return INSTANCE;
    }

    public void registerListener(IThingHomeChangeListener listener) {
        // Null and an already-present listener (by equals) are ignored, so a listener is told once
        // per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(IThingHomeChangeListener listener) {
        listeners.remove(listener);
    }

    public void onHomeAdded(long homeId) {
        for (IThingHomeChangeListener listener : listeners) {
            listener.onHomeAdded(homeId);
        }
    }

    public void onHomeRemoved(long homeId) {
        for (IThingHomeChangeListener listener : listeners) {
            listener.onHomeRemoved(homeId);
        }
    }

    public void onHomeInfoChanged(long homeId) {
        for (IThingHomeChangeListener listener : listeners) {
            listener.onHomeInfoChanged(homeId);
        }
    }
}

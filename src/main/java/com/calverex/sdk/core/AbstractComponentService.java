package com.calverex.sdk.core;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * A component of the SDK. PluginManager calls dependencies() first, then init(app) once every
 * component named through dependsOn has been inited.
 */
public abstract class AbstractComponentService {

    /**
     * Filled only by dependsOn while dependencies() runs; PluginManager reads it to init those
     * components first.
     */
    final List<Class<?>> dependencies = new ArrayList<>();

    public abstract void init(Application application);

    public abstract void dependencies();

    protected void dependsOn(Class<?> service) {
        dependencies.add(service);
    }
}

/*
 * Stand-in for the closed "optimus" service framework: the base of a manager, and the registry
 * that creates one, inits it and keeps it under the interface its @ThingOptimusService names.
 */
package com.calverex.smart.optimus.sdk;

import android.content.Context;

import com.calverex.smart.optimus.annotation.ThingOptimusService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractOptimusManager {

    private static final Map<Class<?>, AbstractOptimusManager> MANAGERS = new ConcurrentHashMap<>();

    public abstract void init(Context context);

    public static void register(Context context, Class<? extends AbstractOptimusManager> managerClass) {
        Class<?> api = managerClass.getAnnotation(ThingOptimusService.class).value();
        if (MANAGERS.containsKey(api)) {
            return;
        }
        try {
            AbstractOptimusManager manager = managerClass.getDeclaredConstructor().newInstance();
            manager.init(context);
            MANAGERS.put(api, manager);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("optimus manager " + managerClass.getName(), e);
        }
    }

    public static <T> T service(Class<T> api) {
        return api.cast(MANAGERS.get(api));
    }
}

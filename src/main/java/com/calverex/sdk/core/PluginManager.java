/*
 * Holds the SDK's components as a static registry. start builds each named class through its
 * no-argument constructor and registers it under the interface named by its ThingComponentsService
 * annotation. It then runs every component's dependencies() and inits them depth-first so that
 * registered dependencies init before their dependents. service looks a component up by that
 * interface.
 */
package com.calverex.sdk.core;

import android.app.Application;

import com.calverex.smart.components.annotation.ThingComponentsService;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the SDK's components by the interface their {@link ThingComponentsService} names.
 */
public final class PluginManager {

    private static final Map<Class<?>, AbstractComponentService> SERVICES = new ConcurrentHashMap<>();
    /**
     * An identity set, so each component instance is inited once, whatever its equals does.
     */
    private static final Set<AbstractComponentService> INITED =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private PluginManager() {
    }

    /**
     * The component registered for that interface, null for none.
     */
    public static <T> T service(Class<T> service) {
        return service.cast(SERVICES.get(service));
    }

    /**
     * Creates each named component once, registers it, then inits all, dependencies first. Later
     * calls find them started and do nothing.
     */
    public static synchronized void start(Application application, String... components) {
        // A filled registry means start already ran; later calls return without creating anything.
        if (!SERVICES.isEmpty()) {
            return;
        }
        for (String name : components) {
            try {
                Constructor<?> constructor = Class.forName(name).getDeclaredConstructor();
                // setAccessible lets components with non-public constructors be created.
                constructor.setAccessible(true);
                AbstractComponentService component = (AbstractComponentService) constructor.newInstance();
                // Components naming the same interface overwrite each other; the last one
                // registered is kept.
                SERVICES.put(component.getClass().getAnnotation(ThingComponentsService.class).value(), component);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("component " + name, e);
            }
        }
        // All dependency lists are filled before any init, so init sees every dependsOn.
        for (AbstractComponentService component : SERVICES.values()) {
            component.dependencies();
        }
        for (AbstractComponentService component : SERVICES.values()) {
            init(component, application);
        }
    }

    private static void init(AbstractComponentService component, Application application) {
        // Marking before recursing stops cycles. With A and B depending on each other, starting
        // from A, B inits first and A after it.
        if (!INITED.add(component)) {
            return;
        }
        for (Class<?> dependency : component.dependencies) {
            AbstractComponentService other = SERVICES.get(dependency);
            // A dependency that was never registered is skipped and does not block init.
            if (other != null) {
                init(other, application);
            }
        }
        component.init(application);
    }
}

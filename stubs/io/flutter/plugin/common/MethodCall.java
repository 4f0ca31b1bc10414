/*
 * Stand-in for Flutter's embedding (no registry serves it): a method call from Dart, its arguments
 * a map.
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {

    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // Non-map arguments give null here; Flutter throws ClassCastException.
        return arguments instanceof Map ? (T) ((Map<String, Object>) arguments).get(key) : null;
    }
}

/*
 * Stand-in for Flutter's embedding (no registry serves it): the Dart side of the channels. It keeps
 * the handlers that plug-ins register, and lets a host call a method or listen to a stream.
 */
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class DartMessenger implements BinaryMessenger {

    private final Map<String, Object> handlers = new ConcurrentHashMap<>();

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public boolean hasHandler(String channel) {
        return handlers.containsKey(channel);
    }

    /**
     * Calls the handler on this thread and passes objects; Flutter's messenger passes encoded
     * bytes.
     */
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        ((MethodChannel.MethodCallHandler) handlers.get(channel)).onMethodCall(call, result);
    }

    public void listen(String channel, Object arguments, EventChannel.EventSink events) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onListen(arguments, events);
    }

    public void cancel(String channel, Object arguments) {
        ((EventChannel.StreamHandler) handlers.get(channel)).onCancel(arguments);
    }
}

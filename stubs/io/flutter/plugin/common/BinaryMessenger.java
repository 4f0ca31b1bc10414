/*
 * Stand-in for Flutter's embedding (no registry serves it): channels register their handlers with
 * the messenger by channel name; null clears one.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /**
     * Takes any handler; Flutter's takes a BinaryMessageHandler and also offers send.
     */
    void setMessageHandler(String channel, Object handler);
}

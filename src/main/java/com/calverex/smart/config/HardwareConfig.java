/*
 * Fixed TCP and UDP port numbers, plus the 3.3 and 3.4 protocol versions that frame versions are
 * compared against.
 */
package com.calverex.smart.config;

public class HardwareConfig {
    public static final int TCP_PORT = 6668;
    public static final int TCP_NEW_PORT = 7001;

    public static final int UDP_DISCOVER_PORT = 7000;

    public static final int UDP_SERVER_PORT = 6669;

    public static final int UDP_CLIENT_PORT = 6670;

    public static final float VERSION_3_3 = 3.3f;

    public static final float VERSION_3_4 = 3.4f;
}

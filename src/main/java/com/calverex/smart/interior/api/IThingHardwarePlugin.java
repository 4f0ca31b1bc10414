package com.calverex.smart.interior.api;

import com.calverex.smart.config.IThingAPDirectlyConfig;
import com.calverex.smart.interior.hardware.IThingHardware;
import com.calverex.smart.interior.hardware.IThingHardwareBusiness;

/**
 * The hardware plug-in: devices on the LAN (discovery, control, online state) and AP pairing.
 */
public interface IThingHardwarePlugin {
    /**
     * LAN discovery, control and online state; requests that await a device reply use the business
     * instance.
     */
    IThingHardware getHardwareInstance();

    IThingAPDirectlyConfig getApDirectlyConfig();

    /** LAN requests that wait for the device's reply. */
    IThingHardwareBusiness getHardwareBusinessInstance();
}

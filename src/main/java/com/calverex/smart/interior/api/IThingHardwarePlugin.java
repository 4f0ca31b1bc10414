package com.calverex.smart.interior.api;

import com.calverex.smart.interior.hardware.IThingHardware;
import com.calverex.smart.interior.hardware.IThingHardwareBusiness;

/**
 * The LAN plug-in.
 */
public interface IThingHardwarePlugin {
    IThingHardware getHardwareInstance();

    IThingHardwareBusiness getHardwareBusinessInstance();
}

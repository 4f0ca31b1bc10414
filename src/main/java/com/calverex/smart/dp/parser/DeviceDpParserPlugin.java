/*
 * Exposes the device data-point parser registry as the IAppDpParserPlugin component. It is
 * registered through @ThingComponentsService and hands every parser operation to the
 * AppDpParserPlugin.INSTANCE singleton, which holds the parsers keyed by device or group ID. The
 * plugin itself holds no state.
 */
package com.calverex.smart.dp.parser;

import device.dp.AppDpParserPlugin;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.dp.parser.api.IDeviceDpParser;
import com.calverex.smart.interior.api.IAppDpParserPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;

import java.util.List;

/**
 * IAppDpParserPlugin implementation class
 */
@ThingComponentsService(IAppDpParserPlugin.class)
public class DeviceDpParserPlugin extends AbstractComponentService implements IAppDpParserPlugin {
    /**
     * Left empty because the delegate singleton needs no setup from this component.
     */
    @Override
    public void init(Application context) {

    }

    @Override
    public IDeviceDpParser getParser(String id) {
        return AppDpParserPlugin.INSTANCE.getParser(id);
    }

    /**
     * Device and group overloads both refresh the parser in the shared singleton and return the
     * parser the singleton gives back.
     */
    @Override
    public IDeviceDpParser update(DeviceBean bean) {
        return AppDpParserPlugin.INSTANCE.update(bean);
    }

    @Override
    public IDeviceDpParser update(GroupBean bean) {
        return AppDpParserPlugin.INSTANCE.update(bean);
    }

    @Override
    public void remove(String id) {
        AppDpParserPlugin.INSTANCE.remove(id);
    }

    @Override
    public void removeAll(List<String> idList) {
        AppDpParserPlugin.INSTANCE.removeAll(idList);
    }

    @Override
    public void dependencies() {
        // Declares that IThingDevicePlugin must be available, since parsers are built from device
        // and group beans.
        dependsOn(IThingDevicePlugin.class);
    }
}

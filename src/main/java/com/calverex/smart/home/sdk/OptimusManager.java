package com.calverex.smart.home.sdk;

import android.content.Context;

import com.calverex.smart.optimus.annotation.ThingOptimusService;
import com.calverex.smart.optimus.sdk.AbstractOptimusManager;

@ThingOptimusService(IOptimus.class)
public class OptimusManager extends AbstractOptimusManager implements IOptimus {
    @Override
    public void init(Context context) {

    }

    @Override
    public Object identifier() {
        // Both identifier and version return fixed strings. The identifier is the string "0", not
        // a number.
        return "0";
    }

    @Override
    public String version() {
        return "6.7.0";
    }
}

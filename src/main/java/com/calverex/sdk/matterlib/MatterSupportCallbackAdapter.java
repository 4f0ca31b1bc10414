/*
 * Implements both callback methods with empty bodies, so a subclass overrides only onFail or
 * onFinish when it needs them.
 */
package com.calverex.sdk.matterlib;

import com.calverex.sdk.matter.api.IMatterSupportCallback;

public abstract class MatterSupportCallbackAdapter implements IMatterSupportCallback {
    @Override
    public void onFail(String err, String errMsg) {
    }

    @Override
    public void onFinish() {
    }
}

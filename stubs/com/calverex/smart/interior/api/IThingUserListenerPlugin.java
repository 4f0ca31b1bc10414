/*
 * Sign-in stand-in (sign-in services are not rebuilt here): where the SDK's parts register to hear sign-in and sign-out.
 */
package com.calverex.smart.interior.api;

import com.calverex.smart.interior.callback.ICancelAccountListener;
import com.calverex.smart.interior.callback.ILoginSuccessListener;
import com.calverex.smart.interior.callback.ILogoutSuccessListener;

public interface IThingUserListenerPlugin {

    void registerLoginSuccessListener(ILoginSuccessListener listener);

    void registerLogoutListener(ILogoutSuccessListener listener);

    void registerCancelAccountListener(ICancelAccountListener listener);
}

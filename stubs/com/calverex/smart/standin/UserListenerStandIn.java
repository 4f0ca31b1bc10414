/*
 * Sign-in stand-in (sign-in services are not rebuilt here): the user-listener plug-in, registered at the
 * SDK's start. SignInStandIn tells it of each sign-in, sign-out and closed account.
 */
package com.calverex.smart.standin;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingUserListenerPlugin;
import com.calverex.smart.interior.callback.ICancelAccountListener;
import com.calverex.smart.interior.callback.ILoginSuccessListener;
import com.calverex.smart.interior.callback.ILogoutSuccessListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@ThingComponentsService(IThingUserListenerPlugin.class)
public class UserListenerStandIn extends AbstractComponentService implements IThingUserListenerPlugin {

    private final List<ILoginSuccessListener> loginListeners = new CopyOnWriteArrayList<>();
    private final List<ILogoutSuccessListener> logoutListeners = new CopyOnWriteArrayList<>();
    private final List<ICancelAccountListener> cancelListeners = new CopyOnWriteArrayList<>();

    @Override
    public void init(Application application) {
    }

    @Override
    public void dependencies() {
    }

    @Override
    public void registerLoginSuccessListener(ILoginSuccessListener listener) {
        loginListeners.add(listener);
    }

    @Override
    public void registerLogoutListener(ILogoutSuccessListener listener) {
        logoutListeners.add(listener);
    }

    @Override
    public void registerCancelAccountListener(ICancelAccountListener listener) {
        cancelListeners.add(listener);
    }

    void loggedIn() {
        for (ILoginSuccessListener listener : loginListeners) {
            listener.loginSuccess();
        }
    }

    void loggedOut() {
        for (ILogoutSuccessListener listener : logoutListeners) {
            listener.logoutSuccess();
        }
    }

    void accountCancelled() {
        for (ICancelAccountListener listener : cancelListeners) {
            listener.onCancelAccountSuccess();
        }
    }
}

/*
 * Sign-in stand-in (sign-in services are not rebuilt here): the signed-in user, registered at the SDK's
 * start as IBaseUser. A test or the example signs a user in and out with login and logout.
 */
package com.calverex.smart.standin;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.user.api.IBaseUser;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingUserListenerPlugin;

@ThingComponentsService(IBaseUser.class)
public class SignInStandIn extends AbstractComponentService implements IBaseUser {

    private volatile String sid;
    private volatile String phoneCode;
    private volatile String uid;

    @Override
    public void init(Application application) {
    }

    @Override
    public void dependencies() {
        dependsOn(IThingUserListenerPlugin.class);
    }

    public static SignInStandIn get() {
        return (SignInStandIn) PluginManager.service(IBaseUser.class);
    }

    private static UserListenerStandIn listeners() {
        return (UserListenerStandIn) PluginManager.service(IThingUserListenerPlugin.class);
    }

    public void login(String sid, String phoneCode) {
        login(sid, phoneCode, null);
    }

    public void login(String sid, String phoneCode, String uid) {
        this.uid = uid;
        this.sid = sid;
        this.phoneCode = phoneCode;
        listeners().loggedIn();
    }

    public void logout() {
        sid = null;
        phoneCode = null;
        uid = null;
        listeners().loggedOut();
    }

    public void cancelAccount() {
        sid = null;
        phoneCode = null;
        uid = null;
        listeners().accountCancelled();
    }

    @Override
    public String getSid() {
        return sid;
    }

    @Override
    public String phoneCode() {
        return phoneCode;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public boolean isLogin() {
        return sid != null;
    }
}

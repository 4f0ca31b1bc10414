/*
 * Sign-in stand-in (sign-in services are not rebuilt here): the signed-in user, as the SDK reads it.
 */
package com.calverex.smart.android.user.api;

public interface IBaseUser {

    /**
     * The session the cloud gave at sign-in, null when nobody is signed in.
     */
    String getSid();

    /**
     * The country calling code of the user's phone number, e.g. "86".
     */
    String phoneCode();

    /**
     * The signed-in user's id, null when nobody is signed in.
     */
    String getUid();

    boolean isLogin();
}

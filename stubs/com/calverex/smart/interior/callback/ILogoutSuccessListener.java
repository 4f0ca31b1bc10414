/*
 * Sign-in stand-in (sign-in services are not rebuilt here): hears a sign-out.
 */
package com.calverex.smart.interior.callback;

public interface ILogoutSuccessListener {
    void logoutSuccess();
}

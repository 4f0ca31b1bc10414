/*
 * Sign-in stand-in (sign-in services are not rebuilt here): hears a sign-in.
 */
package com.calverex.smart.interior.callback;

public interface ILoginSuccessListener {
    void loginSuccess();
}

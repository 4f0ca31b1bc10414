/*
 * Sign-in stand-in (sign-in services are not rebuilt here): hears that the account was closed.
 */
package com.calverex.smart.interior.callback;

public interface ICancelAccountListener {
    void onCancelAccountSuccess();
}

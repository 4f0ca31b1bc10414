/*
 * Receives a success flag and the Intent returned by the launched request.
 */
package com.calverex.smart.sdk.api;

import android.content.Intent;

public interface IThingMatterSupportIntentCallback {
    void onResult(boolean result,Intent intent);
}

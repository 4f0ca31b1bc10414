/*
 * Implementations launch the given IntentSender and report the outcome to the callback.
 */
package com.calverex.smart.sdk.api;

import android.content.IntentSender;

public interface IThingMatterSupportIntent {

    void intentSenderRequest(
        IntentSender intent,
        IThingMatterSupportIntentCallback callback
    );
}

package com.calverex.sdk.home;

/**
 * A HomeCallback2 that also hears whether the secondary data (biz props, product refs) arrived.
 * DeviceBizPropLoader.dispatchResult calls onResult; by default that hands on to
 * onSuccess(result, isSecondarySuccess), so a subclass overrides either.
 */
public abstract class HomeChangeCallback<T> implements HomeCallback2<T> {

    /**
     * A subclass that overrides this must not call the one-argument onSuccess from it, or the two
     * call each other without end.
     */
    public void onResult(T result, boolean isSecondarySuccess) {
        onSuccess(result, isSecondarySuccess);
    }

    public void onSuccess(T result, boolean isSecondarySuccess) {
    }

    @Override
    public void onSuccess(T result) {
        // The one-argument form counts as no secondary data and passes false.
        onResult(result, false);
    }
}

package com.calverex.sdk.home;

/**
 * Hears the end of a home parse task: its result or exception, then completion.
 */
public interface HomeCallback<T> {
    void onSuccess(T data);

    /**
     * AsyncHomeParseTask calls this or onSuccess, and then always onComplete.
     */
    void onError(Exception e);

    void onComplete();
}

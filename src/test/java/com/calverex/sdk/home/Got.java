/*
 * Captures the outcome of one asynchronous SDK callback so a test can block on it. Each static
 * factory wraps a Got in one callback interface, sending success to ok and failure to fail, which
 * keeps only the error code. await and awaitError then poll through Heard.until until done is set.
 */
package com.calverex.sdk.home;

import static org.junit.Assert.assertNull;

import com.calverex.smart.android.user.api.IBooleanCallback;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.testing.Heard;

/**
 * What one callback heard: a value or an error code. await() runs the main looper until it heard.
 */
public final class Got<T> {
    /**
     * The fields are volatile because callbacks may set them on another thread while the test
     * polls done.
     */
    volatile T value;
    volatile String error;
    volatile boolean done;

    void ok(T v) {
        // value is written before done, so a reader that sees done also sees the value.
        value = v;
        done = true;
    }

    void fail(String code) {
        error = code;
        done = true;
    }

    public T await() {
        Heard.until(() -> done);
        // Fails with the error code in the message if a failure was heard; a success leaves error
        // null.
        assertNull("error " + error, error);
        return value;
    }

    /**
     * Returns the error code without asserting, or null if the callback succeeded.
     */
    String awaitError() {
        Heard.until(() -> done);
        return error;
    }

    /**
     * Callbacks that carry no result value record true on success.
     */
    static IResultCallback result(Got<Boolean> got) {
        return new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                got.fail(code);
            }

            @Override
            public void onSuccess() {
                got.ok(true);
            }
        };
    }

    static IBooleanCallback bool(Got<Boolean> got) {
        return new IBooleanCallback() {
            @Override
            public void onSuccess() {
                got.ok(true);
            }

            @Override
            public void onError(String code, String error) {
                got.fail(code);
            }
        };
    }

    static <T> IThingResultCallback<T> res(Got<T> got) {
        return new IThingResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                got.ok(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                got.fail(errorCode);
            }
        };
    }

    static <T> IThingDataCallback<T> data(Got<T> got) {
        return new IThingDataCallback<T>() {
            @Override
            public void onSuccess(T result) {
                got.ok(result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                got.fail(errorCode);
            }
        };
    }

    public static IThingHomeResultCallback home(Got<HomeBean> got) {
        return new IThingHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                got.ok(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                got.fail(errorCode);
            }
        };
    }
}

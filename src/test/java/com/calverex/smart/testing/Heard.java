package com.calverex.smart.testing;

import static org.junit.Assert.assertTrue;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * A Business listener that keeps what it heard; await() runs the main looper until it heard.
 */
public class Heard<T> implements Business.ResultListener<T> {

    public volatile Boolean success;
    public volatile BusinessResponse response;
    public volatile T result;
    public volatile String apiName;

    @Override
    public void onFailure(BusinessResponse bizResponse, T bizResult, String apiName) {
        heard(false, bizResponse, bizResult, apiName);
    }

    @Override
    public void onSuccess(BusinessResponse bizResponse, T bizResult, String apiName) {
        heard(true, bizResponse, bizResult, apiName);
    }

    private void heard(boolean ok, BusinessResponse bizResponse, T bizResult, String api) {
        response = bizResponse;
        result = bizResult;
        apiName = api;
        // success is written last because await polls it. Once it is non-null, the other volatile
        // fields already hold this answer.
        success = ok;
    }

    public Heard<T> await() {
        until(() -> success != null);
        return this;
    }

    /** Runs the main looper until the condition holds, fifteen seconds at most (CI machines may be loaded). */
    public static void until(BooleanSupplier condition) {
        // Uses a wall-clock deadline of 15 seconds, measured from the first check.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Under Robolectric, callbacks posted to the main looper run only when it is idled.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. Polling continues until the condition holds or the
                // deadline passes.
                Thread.currentThread().interrupt();
            }
        }
        // A final check after the deadline, so a late true still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}

/*
 * Runs a primary and a secondary device-list request for one home, waits on a shared latch for
 * them within a timeout, then reports the outcome. A missing primary result becomes a failure
 * callback posted to the main thread. Otherwise both results go to the DeviceBizPropLoader on a
 * single-thread executor. Builder hands its latch to each request and picks the requests out of
 * its task list.
 */
package com.calverex.sdk.home;

import android.os.Handler;
import android.os.Looper;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceListComposeRequest implements Runnable{

    public static final String TAG = "HomeDeviceListComposeRequest";

    public final Handler handler;
    public final long homeId;
    public final long timeoutMillis;

    public DeviceBizPropLoader listener;

    public PrimaryListRequest primaryRequest;

    public SecondaryListRequest secondaryRequest;

    public CountDownLatch latch;

    public HomeChangeCallback<Boolean> callback;

    public DeviceListComposeRequest(CountDownLatch latch, long homeId, long millis) {
        this.latch = latch;
        this.homeId = homeId;
        this.timeoutMillis = millis;

        // Both branches bind the handler to the main looper, so failure callbacks run on the main
        // thread whichever thread builds the request.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            handler = new Handler();
        } else {

            handler = new Handler(Looper.getMainLooper());
        }
    }

    public void setCallback(HomeChangeCallback<Boolean> callback) {
        this.callback = callback;
    }

    public void setListener(DeviceBizPropLoader listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            // Each request runs on the calling thread inside its own try, so a throwing primary
            // request still lets the secondary one run.
            primaryRequest.run();
        } catch (Exception e) {
            L.e(TAG, e.getMessage(), e);
        }
        try {
            secondaryRequest.run();
        } catch (Exception e) {
            L.e(TAG, e.getMessage(), e);
        }

        try {
            // Wait for both requests to count down the latch, bounded by the timeout.
            boolean result = latch.await(timeoutMillis, TimeUnit.MILLISECONDS);

            // A false await result means the timeout passed first; execution still continues with
            // whatever results exist by then.
            L.i(TAG, "await result: " + result + ", continue running...");

            ThingListDataBean primary = primaryRequest.get();
            ThingSecondaryListDataBean secondary = secondaryRequest.get();
            // Only the primary result decides success; a null secondary result is still passed on
            // to the listener.
            if (primary == null) {
                if (callback != null) {
                    PrimaryListRequest.Failure failure = primaryRequest.getError();
                    // The failure object is captured now and delivered to the callback on the main
                    // thread.
                    handler.post(() -> notifyFailure(failure));
                }
            } else {

                ThingExecutor.getInstance().executeSingleThread(() -> {
                    notifySuccess(secondary, primary);
                });
            }
        } catch (InterruptedException e) {
            L.e(TAG, e.getMessage(), e);
        }

    }

    private void notifyFailure(PrimaryListRequest.Failure failure) {

        // When the primary request recorded no failure, a fixed fallback code and message are sent
        // instead.
        callback.onFailure(
                failure != null ? failure.errCode : "10011",
                failure != null ? failure.errMsg : "get device list failure");
    }

    private void notifySuccess(ThingSecondaryListDataBean secondary, ThingListDataBean primary) {
        // Without a listener the secondary data is not saved and the callback hears no success.
        if (listener != null) {
            listener.saveSecondaryDataCompat(homeId, secondary);

            listener.handleHomeDataResult(primary, secondary, callback);
        }
    }

    public static class Builder {
        public static final long DEFAULT_TIMEOUT_MS = 30 * 1000L;
        public CountDownLatch latch;
        public List<Runnable> tasks;
        public long timeout = DEFAULT_TIMEOUT_MS;

        public Builder(CountDownLatch latch) {
            this.latch = latch;
            this.tasks = new CopyOnWriteArrayList<>();
        }

        public Builder addTask(Runnable task) {
            if (task != null) {
                tasks.add(task);
                // Each primary or secondary request added receives this builder's latch, so all
                // requests of one build share it; other Runnables are kept but get no latch.
                if (task instanceof PrimaryListRequest) {
                    ((PrimaryListRequest) task).setLatch(latch);
                } else if (task instanceof SecondaryListRequest) {
                    ((SecondaryListRequest) task).setLatch(latch);
                }
            }
            return this;
        }

        public Builder setTimeout(long millis) {
            // Zero or negative timeouts fall back to the default; e.g. setTimeout(0) leaves the
            // timeout at 30000 ms.
            this.timeout = millis > 0 ? millis : DEFAULT_TIMEOUT_MS;
            return this;
        }

        public DeviceListComposeRequest build(long homeId) {
            DeviceListComposeRequest request = new DeviceListComposeRequest(latch, homeId, timeout);
            // If several requests of one kind were added, the last one wins; a kind never added
            // leaves its field null.
            for (Runnable task : tasks) {
                if (task instanceof PrimaryListRequest) {
                    request.primaryRequest = (PrimaryListRequest) task;
                } else if (task instanceof SecondaryListRequest) {
                    request.secondaryRequest = (SecondaryListRequest) task;
                }

            }
            return request;
        }
    }

}

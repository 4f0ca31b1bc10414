/*
 * Keeps a PASE session with a device under commissioning alive by reading its vendor id on a
 * timer. startKeeper stores the device pointer and posts the first message, after 10 s, to a
 * Handler on the main looper. Each handled message reads the vid and, on success or error alike,
 * posts the next message 7.5 s after the callback. The count field caps a run at two reads, and
 * then stopKeeper clears the pointer, removes pending messages and drops the Handler. init
 * recreates the Handler on the next start.
 */
package com.calverex.sdk.matter.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calverex.sdk.matter.clusters.MatterClustersOperate;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public enum PaseConnectionKeeper {
    INSTANCE;
    
    private static final int READ_DELAY = 10000;
    private static final int READ_INTERVAL = 7500;
    private static final String TAG = "thing_matter  PaseConnectionKeeper";
    /**
     * Message code used for every keep-alive message (13).
     */
    private static final int WHAT = 13;
    /**
     * Messages handled since the last startKeeper; the third one stops the keeper instead of
     * reading.
     */
    private int count;
    /**
     * Zero means no device; a message that arrives while it is zero is ignored and posts nothing
     * further, which ends the chain.
     */
    private long deviceBeingCommissionedPointer;
    private Handler handler;
    private volatile boolean isStart;

    private PaseConnectionKeeper() {
        this.handler = null;
        this.deviceBeingCommissionedPointer = 0;
        this.count = 0;
        this.isStart = false;
        init();
    }

    private void init() {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper()) {

                public void handleMessage(Message msg) {
                    PaseConnectionKeeper paseConnectionKeeper = PaseConnectionKeeper.this;
                    paseConnectionKeeper.count++;
                    // Trace: start resets count to 0; the message at 10 s makes it 1 and reads,
                    // the next makes it 2 and reads, the third makes it 3 and stops, so each run
                    // does at most two reads.
                    if (PaseConnectionKeeper.this.count > 2) {
                        PaseConnectionKeeper.this.count = 0;
                        L.d(PaseConnectionKeeper.TAG, "Running times is more than 2, stop the handler");
                        PaseConnectionKeeper.this.stopKeeper();
                    } else if (msg.what != 13 || PaseConnectionKeeper.this.deviceBeingCommissionedPointer == 0) {
                        L.d(PaseConnectionKeeper.TAG, "the handler was stop, do nothing.");
                    } else {
                        L.d(PaseConnectionKeeper.TAG, "Read vid and pid, keep the PASE connection.");
                        MatterClustersOperate.readVid(ChipDeviceControllerManager.getInstance().getFabricId(), PaseConnectionKeeper.this.deviceBeingCommissionedPointer, new IThingResultCallback<Integer>() {

                            public void onSuccess(Integer result) {
                                // The field is read again here, so if the keeper was stopped
                                // during the read the handler is null and no further message is
                                // posted.
                                Handler handler = PaseConnectionKeeper.this.handler;
                                if (handler != null) {
                                    handler.sendEmptyMessageDelayed(13, 7500);
                                }
                            }

                            public void onError(String errorCode, String errorMessage) {
                                Handler handler = PaseConnectionKeeper.this.handler;
                                if (handler != null) {
                                    handler.sendEmptyMessageDelayed(13, 7500);
                                }
                            }
                        });
                    }
                }
            };
        }
    }

    public synchronized void startKeeper(long deviceBeingCommissionedPointer2) {
        this.isStart = true;
        // Rebuilds the Handler if an earlier stopKeeper dropped it.
        init();
        L.d(TAG, "startKeeper() called.");
        this.deviceBeingCommissionedPointer = deviceBeingCommissionedPointer2;
        Handler handler2 = this.handler;
        if (handler2 != null) {
            // count is reset here, so a run stopped early through stopKeeper() does not reduce
            // the reads on the next start.
            this.count = 0;
            handler2.sendEmptyMessageDelayed(13, 10000);
        }
    }

    public synchronized void stopKeeper() {
        this.deviceBeingCommissionedPointer = 0;
        // When the keeper was never started, only the pointer is cleared and pending messages are
        // left in place.
        if (this.isStart) {
            this.isStart = false;
            L.d(TAG, "stopKeeper() called.");
            Handler handler2 = this.handler;
            if (handler2 != null) {
                handler2.removeMessages(13);
                // Dropping the handler makes in-flight read callbacks skip rescheduling, and init
                // builds a fresh one on the next startKeeper.
                this.handler = null;
            }
        } else {
            L.d(TAG, "stopKeeper not start, no need to stop.");
        }
    }
}

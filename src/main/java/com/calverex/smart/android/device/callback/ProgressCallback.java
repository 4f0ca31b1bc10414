/*
 * Receives start, progress and end notifications, each carrying a step, a string and numeric
 * values.
 */
package com.calverex.smart.android.device.callback;

public interface ProgressCallback {
    void onStart(int step, String from, long to);

    void onProgress(String from, int to, long step, long total);

    void onEnd(int step, String from, int to);

}

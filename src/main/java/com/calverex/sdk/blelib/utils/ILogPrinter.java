/*
 * Receives library log lines by level, each with a tag; BluetoothLog only forwards debug lines,
 * through level_d.
 */
package com.calverex.sdk.blelib.utils;

/**
 * Where the BLE library's log goes.
 */
public interface ILogPrinter {
    void level_d(String tag, String content);

    void level_e(String tag, String content);

    void level_i(String tag, String content);

    void level_v(String tag, String content);

    void level_w(String tag, String content);
}

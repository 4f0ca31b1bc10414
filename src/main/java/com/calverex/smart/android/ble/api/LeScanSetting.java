/*
 * Scan options made through Builder: the scan types, the timeout and the repeat-filter flag.
 */
package com.calverex.smart.android.ble.api;

import java.util.ArrayList;
import java.util.List;

/**
 * What a scan looks for and how long it runs.
 */
public class LeScanSetting {
    private final List<ScanType> scanTypeList = new ArrayList<>();
    /**
     * These defaults apply unless the builder sets them: 40_000 and true.
     */
    private long timeout = 40_000;
    private boolean repeatFilter = true;

    /**
     * Returns the live list, so changes made by the caller change the setting.
     */
    public List<ScanType> getScanTypeList() {
        return scanTypeList;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isRepeatFilter() {
        return repeatFilter;
    }

    public static class Builder {
        /**
         * build returns this same object, so builder calls made after build still change it.
         */
        private final LeScanSetting setting = new LeScanSetting();

        public Builder addScanType(ScanType type) {
            // Types are kept in order, and duplicates are not dropped.
            setting.scanTypeList.add(type);
            return this;
        }

        public Builder setTimeout(long timeout) {
            setting.timeout = timeout;
            return this;
        }

        public Builder setRepeatFilter(boolean repeatFilter) {
            setting.repeatFilter = repeatFilter;
            return this;
        }

        public LeScanSetting build() {
            return setting;
        }
    }
}

/*
 * Describes one scan for ThingBleScanner and is built through the nested Builder. The request
 * object itself is the key of its running scan, so the same instance must be passed to cancel it.
 */
package com.calverex.sdk.blescan;

/**
 * A scan wanted: its filter type, tag, how long it runs (ms) and who hears it.
 */
public class ScanRequest {
    public final FilterTypeEnum type;
    public final String tag;
    public long duration;
    public final LeScanResponse response;

    /**
     * The only field that can change after build. The scanner reads it when the request is added,
     * so changing it later does not move an already scheduled stop.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    private ScanRequest(Builder b) {
        type = b.type;
        tag = b.tag;
        duration = b.duration;
        response = b.response;
    }

    public static class Builder {
        /**
         * ADD unless setType is called.
         */
        private FilterTypeEnum type = FilterTypeEnum.ADD;
        private String tag;
        /**
         * Zero unless set. ThingBleScanner schedules no stop for a duration of zero or less, so
         * such a scan runs until it is removed or fails.
         */
        private long duration;
        private LeScanResponse response;

        public Builder setType(FilterTypeEnum type) {
            this.type = type;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setResponse(LeScanResponse response) {
            this.response = response;
            return this;
        }

        public ScanRequest build() {
            return new ScanRequest(this);
        }
    }
}

package com.calverex.sdk.blescan;

/**
 * One caller's scan: how long it runs and who hears it.
 */
public class ScanRequest {
    private FilterTypeEnum type;
    private long duration;
    private String tag;
    private LeScanResponse response;
    final Runnable timeout = () -> ThingBleScanner.stopRequest(this);

    public FilterTypeEnum getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTag() {
        return tag;
    }

    public LeScanResponse getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "ScanRequest{tag=" + tag + ", duration=" + duration + "}";
    }

    public static class Builder {
        private final ScanRequest request = new ScanRequest();

        public Builder setType(FilterTypeEnum type) {
            request.type = type;
            return this;
        }

        public Builder setDuration(long duration) {
            request.duration = duration;
            return this;
        }

        public Builder setTag(String tag) {
            request.tag = tag;
            return this;
        }

        public Builder setResponse(LeScanResponse response) {
            request.response = response;
            return this;
        }

        public ScanRequest build() {
            return request;
        }
    }
}

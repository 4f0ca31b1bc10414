/*
 * One analytics record in the form it is serialized to JSON: CfgEventAnalysisImpl fills a fresh
 * instance per event, wraps it in a one-element list and turns that list into the upload string.
 * Fastjson reads it through the getters, so each getter name becomes a JSON key. The nested Info
 * class lists device-info fields and environment constants. The event path stores device info as a
 * plain map in infos, whose keys such as env, utc, disk and fps match Info's field names, and
 * takes only the two env constants from Info.
 */
package com.calverex.sdk.log.cfgLog;

import java.util.Map;

/**
 * 统计包含参数
 */

public class CfgBigData {

    private String eventTag;
    private String event;
    /**
     * Set per event to a random UUID with its dashes removed, which leaves 32 hex characters.
     */
    private String eventID;
    /**
     * Epoch milliseconds as a decimal string, taken either from the caller's cfg_timestamp
     * attribute or from the current clock.
     */
    private String timestamp;
    /**
     * Business attributes from the caller; when filled by the event path this is never null,
     * though it may be an empty map.
     */
    private Map<String, Object> attributes;
    /**
     * Device and environment entries, plus the sessionID that the event path adds to every record.
     */
    private Map<String, Object> infos;

    public static class Info {

        public static final String BLOCK_ANR = "ANR";
        public static final String CRASH_RN = "ReactNative";
        /**
         * CfgPhoneInfo writes one of these two values to the env entry, depending on
         * ThingSmartSdk.isDebug().
         */
        public static final String EVN_DEBUG = "Debug";
        public static final String EVN_RELEASE = "Release";

        /**
         * The matching map key is filled by CfgPhoneInfo from the calling thread's CPU time in
         * milliseconds, not from wall-clock time since launch.
         */
        private String appStartTimeConsuming;

        private String category;
        private String dataTraffic;
        private String disk;
        private String memoryUsage;
        private String cpuArch;
        private String cpuUsage;
        private String env;
        private String utc;
        private String launchDate;
        private String fps;

        public String getAppStartTimeConsuming() {
            return appStartTimeConsuming;
        }

        public String getCategory() {
            return category;
        }

        public String getCpuArch() {
            return cpuArch;
        }

        public String getCpuUsage() {
            return cpuUsage;
        }

        public String getDataTraffic() {
            return dataTraffic;
        }

        public String getDisk() {
            return disk;
        }

        public String getEnv() {
            return env;
        }

        public String getFps() {
            return fps;
        }

        public String getLaunchDate() {
            return launchDate;
        }

        public String getMemoryUsage() {
            return memoryUsage;
        }

        public String getUtc(){
            return utc;
        }

        public void setAppStartTimeConsuming(String appStartTimeConsuming) {
            this.appStartTimeConsuming = appStartTimeConsuming;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCpuArch(String cpuArch) {
            this.cpuArch = cpuArch;
        }

        public void setCpuUsage(String cpuUsage) {
            this.cpuUsage = cpuUsage;
        }

        public void setDataTraffic(String dataTraffic) {
            this.dataTraffic = dataTraffic;
        }

        public void setDisk(String disk) {
            this.disk = disk;
        }

        public void setEnv(String env) {
            this.env = env;
        }

        public void setFps(String fps) {
            this.fps = fps;
        }

        public void setLaunchDate(String launchDate) {
            this.launchDate = launchDate;
        }

        public void setMemoryUsage(String memoryUsage) {
            this.memoryUsage = memoryUsage;
        }

        public void setUtc(String utc){
            this.utc = utc;
        }
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public String getEvent() {
        return event;
    }

    public String getEventID() {
        return eventID;
    }

    public String getEventTag() {
        return eventTag;
    }

    public Map<String, Object> getInfos() {
        return infos;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public void setEventTag(String eventTag) {
        this.eventTag = eventTag;
    }

    public void setInfos(Map<String, Object> infos) {
        this.infos = infos;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}

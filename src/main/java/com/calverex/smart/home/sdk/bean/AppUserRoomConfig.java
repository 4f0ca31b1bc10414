/*
 * Wraps one per-room display setting so it can be passed as a Serializable value with other room
 * data. The outer class only holds a UserRoomConfig, and the inner class derives a boolean from
 * its show string.
 */
package com.calverex.smart.home.sdk.bean;

import java.io.Serializable;

public class AppUserRoomConfig implements Serializable {
    private UserRoomConfig roomConfig;

    public UserRoomConfig getRoomConfig() {
        return roomConfig;
    }

    public void setRoomConfig(UserRoomConfig roomConfig) {
        this.roomConfig = roomConfig;
    }

    public static class UserRoomConfig implements Serializable {
        private String room_video_dev;
        /**
         * Defaults to "1", so a config whose show value is never set reports video as shown.
         */
        private String room_video_show = "1";

        public String getRoom_video_dev() {
            return room_video_dev;
        }

        public String getRoom_video_show() {
            return room_video_show;
        }

        /**
         * Only the exact string "1" gives true; null, "0" or "true" all give false. The boxed
         * result is never null.
         */
        public Boolean isShowVideo() {
            return "1".equals(room_video_show);
        }

        public void setRoom_video_dev(String room_video_dev) {
            this.room_video_dev = room_video_dev;
        }

        public void setRoom_video_show(String room_video_show) {
            this.room_video_show = room_video_show;
        }
    }
}

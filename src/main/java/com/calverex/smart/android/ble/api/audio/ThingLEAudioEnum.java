/*
 * Groups the enums used with IThingAudioManager: speech states passed to publishAudioSpeechState,
 * audio encodings keyed by an integer code, and result codes passed to publishAudioStopSpeech.
 */
package com.calverex.smart.android.ble.api.audio;

public class ThingLEAudioEnum {

    public enum LEAudioState {
        AVS_STATE_IDLE, /* idle state */
        AVS_STATE_LISTENING, /* listening user speech */
        AVS_STATE_PROCESSING, /* thinking */
        AVS_STATE_SPEAKING /* speaking */
    }

    /**
     * Each constant stores its own integer code; UNKNOWN alone uses -1.
     */
    public enum LEAudioFormat {
        PCM_L16_16KHZ_MONO (0x00),
        OPUS_16KHZ_32KBPS_CBR_0_20MS (0x01),
        OPUS_16KHZ_16KBPS_CBR_0_20MS (0x02),
        MSBC (0x03),
        SBC (0x04),
        UNKNOWN (-1);

        private final int value;

        LEAudioFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans values() in order and returns the first constant whose code matches. Any unlisted
         * code, such as 5 or -2, yields UNKNOWN rather than an exception. This int overload sits
         * beside the built-in valueOf(String), which throws on unknown names.
         */
        public static LEAudioFormat valueOf(int value) {
            for (LEAudioFormat format : values()) {
                if (format.value == value) {
                    return format;
                }
            }
            return UNKNOWN;
        }
    }

    public enum LEAudioCode {
        ERROR_CODE_SUCCESS, /* success */
        ERROR_CODE_UNKNOW, /* unknown */
        ERROR_CODE_INTERNAL, /* internal error */
        ERROR_CODE_UNSUPPORTED, /* unsupported instruction or codec */
        ERROR_CODE_USERCANCELLED, /* user interrupt */
        ERROR_CODE_NOTFOUND, /* parameter not found */
        ERROR_CODE_INVALID, /* invalid parameter value */
        ERROR_CODE_BUSY /* device busy */
    }

}
